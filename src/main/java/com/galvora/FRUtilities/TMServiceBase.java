/*
 * Starts and stops a driving recorder after a chain of checks, and turns stored trips into display
 * maps. A start checks, in order, that the recorder isn't already running, location permission,
 * location services, the token and connectivity. Offline, or when the service lookup fails for a
 * non-account reason, it starts on the settings saved earlier, but only if they were saved for the
 * same token. Online, it fetches the comms URL and db token, registers the device when no device
 * id is stored, fetches settings, then saves the token and launches. Results reach the caller
 * through TMTripManager's posted callbacks, and the static token is shared with the async
 * callbacks.
 */
package com.galvora.FRUtilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyrolio.framework.Communications;
import com.cyrolio.framework.Config;
import com.cyrolio.framework.communications.Cyrolio;
import com.cyrolio.framework.communications.GGD;
import com.cyrolio.framework.communications.Validator;
import com.galvora.library.OnServiceCompleteListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TMServiceBase {

	/**
	 * Static, so every instance and every async callback reads the token of the latest online
	 * start; it is stored as "driverToken" only after settings are fetched.
	 */
	static private  String mDriverToken=null;
	/**
	 * Only the one-argument constructor sets this, so an instance from the no-argument constructor
	 * has no context for the methods that use it.
	 */
	private Context context=null;
	
	public TMServiceBase(){
		
	}
	public TMServiceBase(Context cxt)
	{
		// Keeps the application context so the instance doesn't hold the caller's activity; Config
		// and GGDTripDb are initialised here, before any start reads from them.
		this.context=cxt.getApplicationContext();
		Config.initialize(context);
		GGDTripDb.initialize(context);
	}
	
	protected void startServiceWithUserToken(final String driverToken,final OnServiceCompleteListener completion){

		// Must run before any postFailure or postSuccess below, because those post through the
		// handler and listener set here.
		TMTripManager.getPreTripManager(context).initTMThread(completion) ;// for handler of progress of initialization

		// check if flight-recorder is already running
		if(TMGoogleLocationManager.getLManager(context).getFlightHasStarted()){
			TMTripManager.getPreTripManager(context).postFailure("TM SERVICE ALREADY STARTED");
			return;
		}
		
		// check the run time permission from Android 6.0 or above
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// checkSelfPermission exists only from API 23, hence the version guard; below that,
			// permissions are granted at install.
			int hasAccessFineLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			if (hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
				TMTripManager.getPreTripManager(context).postFailure("Location permission was not granted by user!");
				return;
			}
		}
		
		// check if location services are enabled
		if(! TMUtilities.isLocationServiceAllowed(context)){
			TMTripManager.getPreTripManager(context).postFailure("Location services are disabled.");
			return;
		}

		// validate driver_Token
		if(driverToken==null || driverToken.equals("")){
			TMTripManager.getPreTripManager(context).postFailure("Driver token is invalid");
			return;
		}

		// if internet is not available start flight-recorder with old settings
		if(!TMUtilities.isInternetAvailable(context)){

			// Offline, no settings can be fetched, so the recorder starts on the saved settings,
			// but only when they were saved for this same token.
			String config_driverToken= Config.get("driverToken");
			// For example, a saved "abc" with a requested "abc" starts offline on the old
			// settings; any other token fails, including after stopTMService has removed the saved
			// one.
			if(config_driverToken.equals(driverToken)){
				
				Communications.initialize(context);
				launchFlightRecorder();
				TMTripManager.getPreTripManager(context).postSuccess("TM SERVICE started");
				return;
			}else{
				TMTripManager.getPreTripManager(context).postFailure("No internet available to fetch settings");
				return;
			}

		}

		// if internet is  available fetch comms details and then start
		String config_driverToken= Config.get("driverToken");
		// A new driver invalidates the saved device id and token, so the device is registered
		// again and the offline or fallback paths won't reuse the other driver's settings.
		if(!config_driverToken.equals(driverToken)){
			Config.set(Config.Cyrolio.DeviceId,"");
			Config.remove("driverToken");
		}
		// Set before the request so both callbacks and fetchConfigSetting can put it in messages
		// and later save it.
		mDriverToken=driverToken;
		com.cyrolio.framework.communications.Config.getServiceDetailsForDriver(new com.cyrolio.framework.communications.Config.GetServiceDetailsHandler(){

			@Override
			public void onSuccess(String url,String dbtoken ){	
				Config.set("CommsUrl", url);
				Config.set("DbToken", dbtoken);

				// Communications must be set up with the fetched URL and tokens before the
				// addDevice and getSettings calls that follow.
				Communications.initialize(context,url,dbtoken,driverToken);

				String deviceId = Config.get(Config.Cyrolio.DeviceId);
				// An empty id means no device is registered for this token, for instance after the
				// token change cleared it.
				if("".equals(deviceId))
				{
					String deviceString = TMServiceBase.getDeviceString();

					Cyrolio.addDevice(new Communications.CyrolioResponseHandler(){


						public void onSuccess(double newDeviceId) {

							// The id arrives as a double and is truncated to an int before being
							// stored as text, so 1523.0 becomes "1523".
							Config.set(Config.Cyrolio.DeviceId,Integer.toString((int)newDeviceId));
							fetchConfigSetting(completion);

						}

						public void onFailure(java.lang.Throwable e) {

							TMTripManager.getPreTripManager(context).postFailure("FR failed, deviceId not created: " + mDriverToken+", error: "+e.toString());

						};

					}, "Android", Build.VERSION.RELEASE, deviceString);
				
				}else{
					
					fetchConfigSetting(completion);
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseBody) {

				// Account errors fail outright with no fallback; any other error, such as a
				// network fault, may still start on saved settings when the saved token matches.
				if (throwable instanceof com.cyrolio.framework.communications.Config.GetServiceDetailsHandler.GetServiceDetailsException || throwable instanceof Validator.ValidationException)
				{
					TMTripManager.getPreTripManager(context).postFailure("Invalid account. GUID: "+ mDriverToken+", error: "+throwable.toString() );
				}else
				{	
					String config_driverToken= Config.get("driverToken");
					if(config_driverToken.equals(driverToken)){
						
						Communications.initialize(context);
						launchFlightRecorder();
						TMTripManager.getPreTripManager(context).postSuccess("TM SERVICE started, old settings");
						
						return;
					}else{
						
						TMTripManager.getPreTripManager(context).postFailure("Comms details NOT fetched. GUID: "+ mDriverToken+", error: "+throwable.toString() );
					}
				}

			}


		}, driverToken);

	}

	/**
	 * Element 0 of the response must be an array of exactly one object, or the start fails. Its
	 * settings are saved only when its "overrideclient" is true; otherwise the stored settings
	 * stay as they are, and the recorder starts on them.
	 */
	private void fetchConfigSetting(final OnServiceCompleteListener completion){

		GGD.getSettings(new Communications.CyrolioResponseHandler(){
			public void onSuccess(JSONArray responseBody) {

				// optJSONArray gives null when element 0 is missing or isn't an array, which takes
				// the failure branch below.
				JSONArray ggdConfigArray=responseBody.optJSONArray(0);

				if(ggdConfigArray!=null && ggdConfigArray.length()==1){
					JSONObject obj = ggdConfigArray.optJSONObject(0);
					try {
						// getString throws JSONException for any missing key, which aborts the
						// whole save and posts a failure; nothing is saved partway because the
						// save call runs only after all arguments are read.
						if(convertToBoolean(obj.getString("overrideclient"))){

							GGDConfig.getGGDConfig(context)
							.saveConfigSettings(obj.getString("an"),
									obj.getString("ancc"),
									convertToBoolean(obj.getString("autostart")),
									Integer.parseInt(obj.getString("minspeed")),
									Integer.parseInt(obj.getString("srate")),
									convertToBoolean(obj.getString("tripcapturedesc")),
									convertToBoolean(obj.getString("tripcaptureodometer")),
									Integer.parseInt(obj.getString("triptimeout")),
									Integer.parseInt(obj.getString("units")),
									convertToBoolean(obj.getString("usegeofence")),
									obj.getString("vreg"),
									convertToBoolean(obj.getString("vehrequired")),
									convertToBoolean(obj.getString("wifionly")),
									convertToBoolean(obj.getString("usespeedtrig")),
									Integer.parseInt(obj.getString("maxspeedlimit")),
									Integer.parseInt(obj.getString("fnolmagnitude")),
									Integer.parseInt(obj.getString("fnoldurationbefore")),
									Integer.parseInt(obj.getString("fnoldurationafter")),
									Double.parseDouble(obj.getString("harshbrakingthreshold")),
									Double.parseDouble(obj.getString("harshaccthreshold")),
									Double.parseDouble(obj.getString("ratemydrivelimit")),									
									Double.parseDouble(obj.getString("prescoremileage")),
									Integer.parseInt(obj.getString("preTripMode")),
									Integer.parseInt(obj.getString("gpsAccuracy")),
									Integer.parseInt(obj.getString("gpsTriggerDistance")),
									Double.parseDouble(obj.getString("gpsFrequency"))
									);

							GGDConfig.getGGDConfig(context).retrieveConfigSettings();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						TMTripManager.getPreTripManager(context).postFailure("FR failed, GGD settings cannot be parsed. GUID: "+ mDriverToken+", error: "+e.toString() );
						return;
					}

					// The token is saved once the settings are settled, so a later offline or
					// fallback start recognises them as this driver's.
					Config.set("driverToken",mDriverToken);

					TMTripManager.getPreTripManager(context).postSuccess("FR started");
						
					launchFlightRecorder();
				}else{
					TMTripManager.getPreTripManager(context).postFailure("FR failed, GGD settings cannot be fetched. GUID: "+ mDriverToken);
				}

			}

			@Override
			public void onFailure(Throwable throwable, String responseBody) {
				TMTripManager.getPreTripManager(context).postFailure("FR failed, GGD settings cannot be fetched. GUID: "+ mDriverToken+", error: "+throwable.toString() );
			}}
				);
	}
	private static final String getDeviceDescription()
	{
		// Joins brand, model, release, SDK level, incremental build and codename into one readable
		// sentence.
		return String.format("%s %s running Android %s (sdk %s, build %s %s)", Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.VERSION.INCREMENTAL, Build.VERSION.CODENAME);
	}
	private static final String getDeviceString()
	{

		// A UUID string is 36 characters, so the length check always holds and four hex characters
		// are kept.
		String suffix=UUID.randomUUID().toString();

		if(suffix.length()>4){
			suffix=suffix.substring(0,4);
		}
		// Spaces become underscores: brand "Acme", model "X 2", release "9" and suffix "3f9a" give
		// "Acme_X_2_9_3f9a".
		return String.format("%s_%s_%s_%s", Build.BRAND, Build.MODEL,Build.VERSION.RELEASE,suffix).replaceAll(" ", "_");
	}

	private boolean convertToBoolean(String theString)
	{
		// Case-insensitive; "1", "yes", "true" and "on" give true, and anything else gives false,
		// including "0" and null, since equalsIgnoreCase(null) is false.
		boolean returnValue = false;
		if("1".equalsIgnoreCase(theString) || "yes".equalsIgnoreCase(theString) || "true".equalsIgnoreCase(theString) || "on".equalsIgnoreCase(theString))
		{
			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * The saved token is removed first, so a later offline start can't reuse the settings.
	 */
	public void stopTMService(){
		// remove the saved driver token
		Config.remove("driverToken");

		// The recorder is stopped only when the started flag is set.
		if(TMGoogleLocationManager.getLManager(context).getFlightHasStarted()){
			TMTripManager.getPreTripManager(context).stopFlightRecorder();
		}
	}

	private void launchFlightRecorder(){
		//create UploadTrip() instance for start listening to upload events.
		TMGoogleLocationManager.getLManager(context).setFlightHasStarted(true);
		
		// The constructed object isn't kept; it is made only for its effect of listening for
		// upload events.
		new UploadTrip(context);
		TMTripManager.getPreTripManager(context).startPreTripRecorder();
	}

	public boolean isFlightRecorderRunning(){
		return TMGoogleLocationManager.getLManager(context).getFlightHasStarted();
	}

	/**
	 * Builds one map per stored trip with ids, upload state and formatted start and end times;
	 * gpsFirst and gpsEnd are added only when a trip has two or more display points.
	 */
	public ArrayList<HashMap<String, String>> fetchTripsSummary() {

		ArrayList<HashMap<String, String>> parsedTrips = new ArrayList<>();
		ArrayList<GGDTripDb.GGDTrip> savedTrips=GGDTripDb.getAllTrips();

		for(int i=0; i< savedTrips.size(); i++){
			GGDTripDb.GGDTrip trip=savedTrips.get(i);

			HashMap<String, String> mapData = new HashMap<String, String>();
			mapData.put("tripId", Long.toString(trip.localTripId));
			mapData.put("serverTripId", Long.toString(trip.serverTripId));
			mapData .put("isUploaded", Boolean.toString(trip.sentToServer));

			String startTime = parseDateToddMMyyyy(trip.startTime);
			String endTime = parseDateToddMMyyyy(trip.endTime);

			mapData.put("tripStart",startTime );
			mapData.put("tripEnd", endTime);

			ArrayList<GGD.Location> points = GGDTripDb.getPointsToDisplay(trip);
			// The int size widens to long here; "0" and "1" appear in gpsCount without any
			// gpsFirst or gpsEnd.
			mapData.put("gpsCount", Long.toString(points.size()));

			if(points.size()>1){

				String gpsFirst = parseDateToddMMyyyy(points.get(0).timestamp);
				String gpsEnd= parseDateToddMMyyyy(points.get(points.size()-1).timestamp);

				mapData.put("gpsFirst",gpsFirst);
				mapData.put("gpsEnd", gpsEnd);
			}
			parsedTrips.add(mapData);
		}

		return parsedTrips;
	}

	/**
	 * Returns "" for null input; for text not matching the input pattern it prints the stack trace
	 * and returns null.
	 */
	public String parseDateToddMMyyyy(String time) {
		String outputPattern = null;
		String inputPattern=null;
		if(time==null) return "";

		inputPattern = "yyyy-MM-dd'T'HH:mm:ss";
		outputPattern = "dd MMM yyyy, HH:mm:ss";

		// Both formats use the default locale and time zone, so the clock time is unchanged and
		// only the layout and month name differ.
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		Date date = null;
		String str = null;

		try {
			date = inputFormat.parse(time);
			str = outputFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return str;
	
	}


}
