/*
 * Keeps the app's settings and rectangular geofences in memory, backed by a SQLite file that the
 * process shares through static fields. getGGDConfig builds the one instance, starts it as a
 * HandlerThread and blocks until onLooperPrepared has created its Handler. The first construction
 * creates the tables and loads the single settings row, writing defaults when the row count is not
 * one. When geofences are enabled, it also loads the stored fences and calls GGD.getGeoFences,
 * whose success handler replaces the stored rows. updateGGDSettingsFromServer overwrites the row
 * from server values and reloads the fields, and inAnyGeofence tests a Location against the loaded
 * boxes.
 */
package com.galvora.FRUtilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyrolio.framework.Communications;
import com.cyrolio.framework.communications.GGD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  This class holds the settings for the app. They are cached in a SQLite database and can be
 *  overridden by settings retrieved from the server. It also keeps the geofences.
 */
public class GGDConfig extends HandlerThread {
	private static final String LOG_TAG = "CYROLIO";
	/**
	 * Initial value of vehicleReg, and the value written into the default row.
	 */
	private final String DEFAULTVEHICLEREG = "default";
	/**
	 * Default settings, used by the field initializers below and by the default row that
	 * retrieveConfigSettings saves.
	 */
	private final int MINIMUMSPEED = 5;
	private final int TRIPTIMEOUT = 5;
	 private final int UNITS = 0;
	private final int SAMPLINGRATE = 1;
	private final int MAXSPEEDLIMIT = 75;
	private final int  FNOLMAGNITUDE = 15;
	private final int FNOLDURATIONBEFORE = 10;
	private final int FNOLDURATIONAFTER = 10;
	private final double HARSHBRAKINGTHRESHOLD = -4.00;
	private final double HARSHACCTHRESHOLD = 3.00;
	private final double RATEMYDRIVELIMIT = 0.00;
	private final double PRESCOREMILEAGE=200;
	private final int PRETRIPMODE = 1;
	private final int GPSACCURACY = 1;
	private final int GPSTRIGGERDISTANCE = 5;
	private final double GPSFREQUENCY = 30;
	// Internal variables
	private static GGDConfig _ggdconfig = null;
	/**
	 * Static, so the helper, the open database and the context are shared by every instance; the
	 * constructor sets up the database only while sqlite is still null.
	 */
	private static SQLiteOpenHelper sqlite = null;
	private static SQLiteDatabase db;
	private static Context context = null;

	// App configuration variables
	private boolean tripCaptureDesc = false;
	private boolean tripCaptureOdometer = false;
	private int units = UNITS;
	private boolean autoStart = true;
	private int samplingRate = SAMPLINGRATE;
	private boolean wifiOnly = true;
	private boolean vehicleRequired = false;
	private String alarmNumber = "";
	private String alarmNumberCountryCode = "";
	private boolean useGeoFences = false;
	private String vehicleReg = DEFAULTVEHICLEREG;
	private int minimumSpeed = MINIMUMSPEED;
	private int maxspeedlimit = MAXSPEEDLIMIT;
	private boolean useMinSpeedTrigger = true;
	private int tripTimeOut = TRIPTIMEOUT;
	private int fnolMagnitude = FNOLMAGNITUDE;
	private int fnolDurationBefore = FNOLDURATIONBEFORE;
	private int fnolDurationAfter = FNOLDURATIONAFTER;
	private double harshBrakingThreshold = HARSHBRAKINGTHRESHOLD;
	private double harshAccThreshold = HARSHACCTHRESHOLD;
	private double rateMyDriveLimit = RATEMYDRIVELIMIT;
	private double preScoreMileage = PRESCOREMILEAGE;
	private int preTripMode = PRETRIPMODE;
	private int gpsAccuracy = GPSACCURACY;
	private int gpsTriggerDistance = GPSTRIGGERDISTANCE;
	private double gpsFrequency = GPSFREQUENCY;
	//Thread Variables
	private Handler handler;
	/**
	 * Created by loadGeofences when the first stored row is read; it stays null when no rows are
	 * stored, and inAnyGeofence treats that as outside every fence.
	 */
	private ArrayList<geofence> geofences;

	public int getPreTripMode() {
		return preTripMode;
	}
	public int getGpsAccuracy() {
		return gpsAccuracy;
	}
	public int getGpsTriggerDistance() {
		return gpsTriggerDistance;
	}
	public double getGpsFrequency() {
		return gpsFrequency;
	}
	public int getFNOLMagnitude() {
		return fnolMagnitude;
	}
	public int getFNOLDurationBefore() {
		return fnolDurationBefore;
	}
	public int getFNOLDurationAfter() {
		return fnolDurationAfter;
	}
	/**
	 * Column names quoted in backticks and used as ContentValues keys on insert; unesc strips the
	 * quotes before Cursor.getColumnIndex, because the cursor reports bare names such as
	 * alarmNumber.
	 */
	private final static class GGDConfigColumn {
		private final static String tripCaptureDesc = "`tripCaptureDesc`";
		private final static String tripCaptureOdometer = "`tripCaptureOdometer`";
		private final static String units = "`units`";
		private final static String autoStart = "`autoStart`";
		private final static String samplingRate = "`samplingRate`";
		private final static String wifiOnly = "`wifiOnly`";
		private final static String vehicleRequired = "`vehicleRequired`";
		private final static String alarmNumber = "`alarmNumber`";
		private final static String alarmNumberCountryCode = "`alarmNumberCountryCode`";
		private final static String vehicleReg = "`vehicleReg`";
		private final static String useGeoFences = "`useGeoFences`";
		private final static String minimumSpeed = "`minimumSpeed`";
		private final static String useMinSpeedTrigger = "`useMinSpeedTrigger`";
		private final static String tripTimeOut = "`tripTimeOut`";
		/**
		 * The field name is lowercase, but the column is maxSpeedLimit, matching the CREATE TABLE
		 * statement.
		 */
		private final static String maxspeedlimit = "`maxSpeedLimit`";
		private final static String fnolmagnitude = "`fnolMagnitude`";
		private final static String fnoldurationbefore = "`fnolDurationBefore`";
		private final static String fnoldurationafter = "`fnolDurationAfter`";
		private final static String harshBrakingThreshold = "`harshBrakingThreshold`";
		private final static String harshAccThreshold = "`harshAccThreshold`";
		private final static String rateMyDriveLimit = "`rateMyDriveLimit`";
		private final static String preScoreMileage = "`preScoreMileage`";
		private final static String preTripMode = "`preTripMode`";
		private final static String gpsAccuracy = "`gpsAccuracy`";
		private final static String gpsTriggerDistance = "`gpsTriggerDistance`";
		private final static String gpsFrequency = "`gpsFrequency`";
	}

	/**
	 * Columns of the geofences table; each row holds two corners of a longitude/latitude box plus
	 * a type, all stored as text.
	 */
	private final static class GGDGeoFenceColumn {

		private final static String gfname="`gfname`";
		private final static String lng1="`lng1`";
		private final static String lat1="`lat1`";
		private final static String lng2="`lng2`";
		private final static String lat2="`lat2`";
		private final static String type="`type`";
	}

	/**
	 * Every call names the thread and replaces the shared context, but only the first call in the
	 * process opens the database and loads settings and fences; later instances keep the field
	 * defaults and a null fence list.
	 */
	public GGDConfig(final Context ctx) {

		super("GGD.GGDConfig");
		context=ctx;
		//Database is only set up once per process
		if(sqlite==null){
			// Database version 1; onCreate runs when getWritableDatabase first opens a missing
			// file, and it creates both tables.
			sqlite = new SQLiteOpenHelper(ctx, "ggdConfig.db", null, 1) {
				@Override
				public void onUpgrade(SQLiteDatabase _db, int oldVersion,
						int newVersion) {

				}

				@Override
				public void onCreate(SQLiteDatabase _db) {
					// Every column has TEXT affinity, so ints and doubles written through
					// ContentValues are stored as text and read back with Cursor.getInt or
					// getDouble; booleans are stored as the words true and false.
					String sql = "CREATE TABLE GGDConfig ("
							+ "`tripCaptureDesc` TEXT, "
							+ "`tripCaptureOdometer` TEXT, " + "`units` TEXT, "
							+ "`autoStart` TEXT, " + "`samplingRate` TEXT, "
							+ "`wifiOnly` TEXT, " + "`vehicleRequired` TEXT, "
							+ "`alarmNumber` TEXT, "
							+ "`alarmNumberCountryCode` TEXT, "	+ "`vehicleReg` TEXT,"
							+ "`useGeoFences` TEXT,"
							+ "`minimumSpeed` TEXT,"
							+ "`useMinSpeedTrigger` TEXT,"
							+ "`tripTimeOut` TEXT,"						
							+ "`maxSpeedLimit` TEXT,"
							+ "`fnolMagnitude` TEXT,"
							+ "`fnolDurationBefore` TEXT,"
							+ "`fnolDurationAfter` TEXT,"
							+ "`harshBrakingThreshold` TEXT,"
							+ "`harshAccThreshold` TEXT,"
							+ "`rateMyDriveLimit` TEXT,"
							+ "`preTripMode` TEXT,"
							+ "`gpsAccuracy` TEXT,"
							+ "`gpsTriggerDistance` TEXT,"
							+ "`gpsFrequency` TEXT,"
							+ "`preScoreMileage` TEXT)";
					_db.execSQL(sql);
					sql = "CREATE TABLE geofences ("
							+ "`gfname` TEXT, "
							+ "`lng1` TEXT, "
							+ "`lat1` TEXT, "
							+ "`lng2` TEXT, "
							+ "`lat2` TEXT, "
							+ "`type` TEXT )";
					_db.execSQL(sql);
				}
			};
			// Opening the database here runs onCreate if needed, so both tables exist before the
			// settings query; loadGeofences then runs before the download and reads the fences
			// stored on an earlier run.
			db = sqlite.getWritableDatabase();
			//Load settings from permanent storage
			retrieveConfigSettings();
			//load geofences
			if(useGeoFences)
				loadGeofences();

			//Get geofences from server
			if(useGeoFences) //Download Geofences
				GGD.getGeoFences(new Communications.CyrolioResponseHandler(){
					// Takes the first element of the response as the fence array, empties the
					// table, then inserts each object; only the database changes here, because the
					// in-memory list is filled by loadGeofences alone.
					@Override
					public void onSuccess(JSONArray response) {
						JSONArray array = response.optJSONArray(0);
						// The delete runs before the length check, so an empty server list clears
						// every stored fence.
						db.execSQL("delete from geofences"); //Deleting all rows and issuing command
						if(array.length()!=0)
						{
							for(int i=0;i<array.length();i++){
								JSONObject o = array.optJSONObject(i);
								// A JSONException for one object, such as a missing key, skips
								// only that fence; the remaining objects are still inserted.
								try {
									insertGeofence(o.getString("gfname"), o.getString("lng1"),o.getString("lat1"),o.getString("lng2"),o.getString("lat2"),o.getString("type"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					// A failed download leaves the stored fences as they were, since rows are
					// deleted only in onSuccess.
					@Override
					public void onFailure(Throwable e, String message) {

					}

				});

		}
	}

	/**
	 *
	 * @return boolean - true if trip description should be captured
	 */
	public boolean getTripCaptureDesc() {
		return tripCaptureDesc;
	}

	/**
	 *
	 * @return boolean - true if trip odometer should be captured
	 */
	public boolean getTripCaptureOdometer() {
		return tripCaptureOdometer;
	}

	/**
	 *
	 * @return boolean - true if trips should start automatically
	 */
	public boolean getAutoStart() {
		return autoStart;
	}

	/**
	 *
	 * @return boolean - true if only WIFI will be used for data synchronization
	 */
	public boolean getWifiOnly() {
		return wifiOnly;
	}

	/**
	 *
	 * @return boolean - true if speed must be greater than minimum threshold for speed monitoring to begin
	 */
	public boolean getUseMinSpeedTrigger() {
		return useMinSpeedTrigger;
	}

	/**
	 *
	 * @return boolean - true if a vehicle must be selected
	 */
	public boolean getVehicleRequired() {
		return vehicleRequired;
	}

	/**
	 *
	 * @return boolean - true if geofences should be used
	 */
	public boolean getUseGeoFences() {
		return useGeoFences;
	}

	/**
	 *
	 * @return int - distance units setting
	 */
	public int getUnits() {
		return units;
	}

	/**
	 *
	 * @return int - sampling rate
	 */
	public int getSamplingRate() {
		return samplingRate;
	}

	/**
	 *
	 * @return int - speed threshold
	 */
	public int getMinimumSpeed() {
		return minimumSpeed;
	}

	/**
	 *
	 * @return int - trip timeout
	 */
	public int getTripTimeOut() {
		return tripTimeOut;
	}

	/**
	 *
	 * @return - String - the alarm phone number
	 */
	public String getAlarmNumber() {
		return alarmNumber;
	}

	/**
	 *
	 * @return String - the country code of the alarm phone number
	 */
	public String getAlarmNumberCountryCode() {
		return alarmNumberCountryCode;
	}

	/**
	 *
	 * @return String - intended vehicle
	 */
	public String getVehicleReg() {
		return vehicleReg;
	}

	/**
	 *
	 * @return int - speed which is considered excessive
	 */
	public int getMaxSpeedThreshold() {
		return maxspeedlimit;
	}

	public double getHarshAccelerationThreshold(){
		return harshAccThreshold;
	}

	public double getHarshBrakingThreshold() {
		return harshBrakingThreshold;
	}

	public double getRateMyDriveLimit() {
		return rateMyDriveLimit;
	}
	public double getPreScoreMileage() {
		return preScoreMileage;
	}

	/**
	 * Builds a new list on each call holding one fixed period, which runs from 22:01 across
	 * midnight to 05:59.
	 */
	public ArrayList<String> getTimeofDayThresholds(){
		String period1= "22:01-05:59";
		ArrayList<String> timesofday= new ArrayList<String>() ;
		timesofday.add(period1);
		return timesofday;

	}

	/*
	 * This method will determine whether or not a string value should be interpreted as true or false
	 */
	private boolean convertToBoolean(final String value) {
		// Case-insensitive match against 1, yes, true and on, so "Yes" gives true; anything else,
		// including "0" or null, gives false.
		boolean returnValue = false;
		if ("1".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value)) returnValue = true;
		return returnValue;
	}
	public void updateGGDSettingsFromServer()
	{
		GGD.getSettings(new Communications.CyrolioResponseHandler() {
			@Override
			public void onSuccess(JSONArray arr) {
				// Takes the first element of the response as an array and acts only when it holds
				// exactly one settings object.
				JSONArray array = arr.optJSONArray(0);
				if(array.length()==1)
				{
					JSONObject o = array.optJSONObject(0);
					try
					{
						// Server values replace the local ones only when overrideclient reads as
						// true; otherwise nothing is written.
						if(convertToBoolean(o.getString("overrideclient")))
						{
							// Java evaluates every argument before saveConfigSettings runs, so a
							// missing key throws JSONException before the row is deleted, and the
							// stored settings stay intact. Arguments must follow the
							// saveConfigSettings parameter order, not the column order. Boolean
							// flags pass through convertToBoolean and are then written as true or
							// false, which retrieveConfigSettings can parse.
							saveConfigSettings(o.getString("an"),o.getString("ancc"),convertToBoolean(o.getString("autostart")),
									Integer.parseInt(o.getString("minspeed")),Integer.parseInt(o.getString("srate")),
									convertToBoolean(o.getString("tripcapturedesc")),convertToBoolean(o.getString("tripcaptureodometer")),
									Integer.parseInt(o.getString("triptimeout")),Integer.parseInt(o.getString("units")),
									convertToBoolean(o.getString("usegeofence")),o.getString("vreg"),convertToBoolean(o.getString("vehrequired")),
									convertToBoolean(o.getString("wifionly")),convertToBoolean(o.getString("usespeedtrig")), Integer.parseInt(o.getString("maxspeedlimit")),
									Integer.parseInt(o.getString("fnolmagnitude")),Integer.parseInt(o.getString("fnoldurationbefore")),
									Integer.parseInt(o.getString("fnoldurationafter")),Double.parseDouble(o.getString("harshbrakingthreshold")),
									Double.parseDouble(o.getString("harshaccthreshold")),Double.parseDouble(o.getString("ratemydrivelimit")),
									Double.parseDouble(o.getString("prescoremileage")),
									Integer.parseInt(o.getString("preTripMode")),Integer.parseInt(o.getString("gpsAccuracy")),
									Integer.parseInt(o.getString("gpsTriggerDistance")),Double.parseDouble(o.getString("gpsFrequency"))
									);
							retrieveConfigSettings(); //Reloading setting in memory after saving to permanent storage
						}
					}

					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}

			}
			@Override
			public void onFailure(Throwable e, String message) {

			}
		});

	}
	/**
	 * Writes one fence row; the values stay as the server's strings and are parsed only when
	 * loadGeofences builds geofence objects.
	 */
	private void insertGeofence(String gfname, String lng1, String lat1, String lng2, String lat2, String type){

		ContentValues cv = new ContentValues();
		cv.put(GGDGeoFenceColumn.gfname, gfname);
		cv.put(GGDGeoFenceColumn.lng1, lng1);
		cv.put(GGDGeoFenceColumn.lat1, lat1);
		cv.put(GGDGeoFenceColumn.lng2, lng2);
		cv.put(GGDGeoFenceColumn.lat2, lat2);
		cv.put(GGDGeoFenceColumn.type, type);
		db.insert("geofences", null, cv);
	}
	private void loadGeofences(){
		// The selected names carry no backticks, which is why each lookup below passes the column
		// constant through unesc.
		Cursor c = db.rawQuery("select gfname,lng1,lat1,lng2,lat2,type from geofences",null);
		if(c.moveToFirst()){
			do{
				geofence gf = new geofence(c.getString(c.getColumnIndex(unesc(GGDGeoFenceColumn.gfname))),
						c.getString(c.getColumnIndex(unesc(GGDGeoFenceColumn.lng1))),
						c.getString(c.getColumnIndex(unesc(GGDGeoFenceColumn.lat1))),
						c.getString(c.getColumnIndex(unesc(GGDGeoFenceColumn.lng2))),
						c.getString(c.getColumnIndex(unesc(GGDGeoFenceColumn.lat2))),
						c.getString(c.getColumnIndex(unesc(GGDGeoFenceColumn.type))),
						context
						);
				// The list is created at the first row, so an empty table leaves geofences null.
				if(geofences==null) geofences = new ArrayList<geofence>();
				geofences.add(gf);
			}
			while(c.moveToNext());
		}
		c.close();
	}
	/**
	 * Returns true at the first box that contains the location, and false when no fences are
	 * loaded.
	 */
	public boolean inAnyGeofence(Location location){
		boolean retValue = false;
		if(geofences!=null){
			for(geofence gf : geofences){
				if(gf.insideGeofence(location)){
					retValue = true;
					break;
				}
			}
		}
		return retValue;
	}
	/**
	 * Drops the first and last character, turning "`lat1`" into "lat1"; the name must be wrapped
	 * in exactly one backtick on each side.
	 */
	private final static String unesc(final String s) {
		return s.substring(1, s.length()-1);
	}

	/**
	 * Loads the settings from the database, or saves the defaults if there is not exactly one row.
	 * @return 0 if the settings were loaded, otherwise the row ID of the saved defaults
	 */
	public long retrieveConfigSettings() {
		// Stays 0 when the row is loaded; it is set to the insert result when defaults are
		// written.
		long rowID = 0L;
		Cursor c = db.rawQuery("select * from GGDConfig", null);
		// Exactly one row is the expected state, since saveConfigSettings deletes before it
		// inserts.
		if(c.getCount()==1){ //Good
			if (c.moveToFirst()) {
				alarmNumber = c.getString(c
						.getColumnIndex(unesc(GGDConfigColumn.alarmNumber)));
				alarmNumberCountryCode = c
						.getString(c
								.getColumnIndex(unesc(GGDConfigColumn.alarmNumberCountryCode)));
				// Boolean.parseBoolean gives true only for the text true in any case, which
				// matches what saveConfigSettings writes; null gives false.
				autoStart = Boolean.parseBoolean(c.getString(c
						.getColumnIndex(unesc(GGDConfigColumn.autoStart))));
				// getInt converts the stored text back to a number.
				minimumSpeed = c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.minimumSpeed)));
				samplingRate = c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.samplingRate)));
				tripCaptureDesc = Boolean.parseBoolean(c.getString(c
						.getColumnIndex(unesc(GGDConfigColumn.tripCaptureDesc))));
				tripCaptureOdometer = Boolean.parseBoolean(c.getString(c
						.getColumnIndex(unesc(GGDConfigColumn.tripCaptureOdometer))));
				tripTimeOut = c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.tripTimeOut)));
		
				units = c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.units)));
				useGeoFences = Boolean.parseBoolean(c.getString(c
						.getColumnIndex(unesc(GGDConfigColumn.useGeoFences))));
				vehicleReg = c.getString(c
						.getColumnIndex(unesc(GGDConfigColumn.vehicleReg)));
				vehicleRequired = Boolean.parseBoolean(c.getString(c
						.getColumnIndex(unesc(GGDConfigColumn.vehicleRequired))));
				wifiOnly = Boolean.parseBoolean(c.getString(c
						.getColumnIndex(unesc(GGDConfigColumn.wifiOnly))));
				useMinSpeedTrigger = Boolean.parseBoolean(c.getString(c
						.getColumnIndex(unesc(GGDConfigColumn.useMinSpeedTrigger))));
				maxspeedlimit = c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.maxspeedlimit)));
				fnolMagnitude = c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.fnolmagnitude)));
				fnolDurationBefore = c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.fnoldurationbefore)));
				fnolDurationAfter = c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.fnoldurationafter)));
				harshBrakingThreshold = c.getDouble(c
						.getColumnIndex(unesc(GGDConfigColumn.harshBrakingThreshold)));
				harshAccThreshold = c.getDouble(c
						.getColumnIndex(unesc(GGDConfigColumn.harshAccThreshold)));
				rateMyDriveLimit = c.getDouble(c
						.getColumnIndex(unesc(GGDConfigColumn.rateMyDriveLimit)));
				preScoreMileage = c.getDouble(c
						.getColumnIndex(unesc(GGDConfigColumn.preScoreMileage)));
				preTripMode=c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.preTripMode)));
				gpsAccuracy=c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.gpsAccuracy)));
				gpsTriggerDistance=c.getInt(c
						.getColumnIndex(unesc(GGDConfigColumn.gpsTriggerDistance)));
				gpsFrequency=c.getDouble(c
						.getColumnIndex(unesc(GGDConfigColumn.gpsFrequency)));
				

			}
			c.close();
		} else { //Abnormal
			// With zero rows nothing needs deleting here, and saveConfigSettings clears the table
			// anyway before inserting.
			if(c.getCount()>1) { //multiple rows, delete everything
				db.execSQL("delete from GGDConfig");
			}

			// Defaults are written to the database only; the fields keep their current values
			// until the next load.
			c.close();
			//Save default settings
			rowID = saveConfigSettings("", "", true, MINIMUMSPEED, SAMPLINGRATE, false, false, TRIPTIMEOUT, UNITS, false, DEFAULTVEHICLEREG, false, true, true, MAXSPEEDLIMIT, FNOLMAGNITUDE, FNOLDURATIONBEFORE, FNOLDURATIONAFTER, HARSHBRAKINGTHRESHOLD, HARSHACCTHRESHOLD, RATEMYDRIVELIMIT, PRESCOREMILEAGE, PRETRIPMODE, GPSACCURACY, GPSTRIGGERDISTANCE, GPSFREQUENCY);
			
		}
		return rowID;
	}

	/**
	 * Replaces the whole table with one row built from the arguments and returns
	 * SQLiteDatabase.insert's result, which is the new row ID or -1 on error. The fields are left
	 * unchanged, so callers reload with retrieveConfigSettings to see the new values.
	 */
	public long saveConfigSettings(final String alarmNumber,
			final String alarmNumberCountryCode, final boolean autoStart,
			final int minimumSpeed,  final int samplingRate,
			final boolean tripCaptureDesc,
			final boolean tripCaptureOdometer, final int tripTimeOut, final int units,
			final boolean useGeoFences, final String vehicleReg,
			final boolean vehicleRequired, final boolean wifiOnly,
			final boolean useMinSpeedTrigger,final int maxspeedlimit, final int fnolmagnitude,
			final int fnoldurationbefore,final int fnoldurationafter,
			final double harshBrakingThreshold,final double harshAccThreshold,
			final double ratemydrivelimit,final double prescoremileage, final int preTripMode,
			final int gpsAccuracy, final int gpsTriggerDistance, final double gpsFrequency) {

		// Deleting first keeps the single-row state that retrieveConfigSettings checks for.
		db.execSQL("delete from GGDConfig");
		ContentValues cv = new ContentValues();
		cv.put(GGDConfigColumn.alarmNumber, alarmNumber);
		cv.put(GGDConfigColumn.alarmNumberCountryCode, alarmNumberCountryCode);
		// Booleans are written as the words true and false so that Boolean.parseBoolean can read
		// them back; the other values go in as numbers or strings.
		cv.put(GGDConfigColumn.autoStart, autoStart ? "true" : "false");
		cv.put(GGDConfigColumn.minimumSpeed, minimumSpeed);
		cv.put(GGDConfigColumn.samplingRate, samplingRate);
		cv.put(GGDConfigColumn.tripCaptureDesc, tripCaptureDesc ? "true"
				: "false");
		cv.put(GGDConfigColumn.tripCaptureOdometer,
				tripCaptureOdometer ? "true" : "false");
		cv.put(GGDConfigColumn.tripTimeOut, tripTimeOut);
		cv.put(GGDConfigColumn.units, units);
		cv.put(GGDConfigColumn.useGeoFences, useGeoFences ? "true"
				: "false");
		cv.put(GGDConfigColumn.vehicleReg, vehicleReg);
		cv.put(GGDConfigColumn.vehicleRequired, vehicleRequired ? "true"
				: "false");
		cv.put(GGDConfigColumn.wifiOnly, wifiOnly ? "true" : "false");
		cv.put(GGDConfigColumn.useMinSpeedTrigger, useMinSpeedTrigger ? "true" : "false");
		cv.put(GGDConfigColumn.maxspeedlimit,maxspeedlimit);
		cv.put(GGDConfigColumn.fnolmagnitude,fnolmagnitude);
		cv.put(GGDConfigColumn.fnoldurationbefore,fnoldurationbefore);
		cv.put(GGDConfigColumn.fnoldurationafter,fnoldurationafter);
		cv.put(GGDConfigColumn.harshBrakingThreshold,harshBrakingThreshold);
		cv.put(GGDConfigColumn.harshAccThreshold,harshAccThreshold);
		cv.put(GGDConfigColumn.rateMyDriveLimit,ratemydrivelimit);
		cv.put(GGDConfigColumn.preScoreMileage,prescoremileage);
		cv.put(GGDConfigColumn.preTripMode, preTripMode);
		cv.put(GGDConfigColumn.gpsAccuracy, gpsAccuracy);
		cv.put(GGDConfigColumn.gpsTriggerDistance, gpsTriggerDistance);
		cv.put(GGDConfigColumn.gpsFrequency,gpsFrequency);

		return db.insert("GGDConfig", null, cv);
		

	}

	/**
	 * Synchronized on the class, so concurrent first calls create only one instance. After start,
	 * the new thread prepares its looper on its own, and this call waits on the instance monitor
	 * until onLooperPrepared sets handler and notifies.
	 */
	public static synchronized GGDConfig getGGDConfig(final Context ctx) {
		if(_ggdconfig==null){
			try {
				// If the constructor throws, _ggdconfig stays null and a later call tries again.
				_ggdconfig = new GGDConfig(ctx);
				_ggdconfig.start();
			} catch (final Exception e) {
				throw new IllegalStateException("GGDConfig could not be started", e);
			}
			//Wait until the looper of the thread is ready
			synchronized (_ggdconfig) {
				// Looping on handler covers waking before it is set; an interruption is ignored
				// and the wait resumes.
				while(_ggdconfig.handler == null) {
					try {
						_ggdconfig.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
		return _ggdconfig;
	}
	@Override
	protected void onLooperPrepared() {
		// Runs on this thread once its Looper exists, so new Handler() binds to this thread's
		// looper.
		handler = new Handler();
		synchronized (this) {
			// Wakes getGGDConfig, which waits on this same object.
			this.notifyAll();
		}
	}
	/**
	 * An axis-aligned box between two longitude/latitude corners, built from the stored text of
	 * one row.
	 */
	private class geofence {

		private String m_gfname;

		private double m_lng1;

		private double m_lat1;

		private double m_lng2;

		private double m_lat2;

		private int m_type;

		private geofence(String gfname, String lng1, String lat1, String lng2,
				String lat2, String type, Context ctx)
		{
			m_gfname = gfname;
			// Coordinates are parsed with the device locale, and text that cannot be parsed
			// becomes 0.
			m_lng1 = LocaleUtilities.parseDouble(lng1, ctx);
			m_lat1 = LocaleUtilities.parseDouble(lat1, ctx);
			m_lng2 = LocaleUtilities.parseDouble(lng2, ctx);
			m_lat2 = LocaleUtilities.parseDouble(lat2, ctx);
			// type must be an integer string, or Integer.parseInt throws NumberFormatException and
			// the fence is not built.
			m_type = Integer.parseInt(type);
		}
		private boolean insideGeofence(Location l)
		{
			// Bounds are inclusive and require lng1 <= lng2 and lat1 <= lat2; for a box with
			// longitude 4..5 and latitude 52..53, a point at longitude 4.5 and latitude 52 lies on
			// the edge and counts as inside.
			if(l.getLongitude() >= m_lng1 && l.getLongitude() <= m_lng2){
				if(l.getLatitude() >= m_lat1 && l.getLatitude() <= m_lat2){
					return true;
				}
			}
			return false;
		}
	}
}
