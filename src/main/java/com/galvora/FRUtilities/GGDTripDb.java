/*
 * Stores driving trips, their GPS locations and the driving events derived from them in a local
 * SQLite database, and computes distance and event counts from those locations. initialize must
 * run first, because every other method uses the static db handle it opens, and assessPoints reads
 * thresholds from the config it loads. startTrip inserts a trip row with no endTime. cacheGPSPoint
 * buffers locations in memory and writes them in batches, and assessPoints then records speeding,
 * harsh acceleration, harsh braking and time-of-day events for each batch and adds its distance to
 * the trip's gpsDistance. endTrip, closeTripUsingLastGpsPoint, cleanupTrips and
 * closeAllUnclosedTripsExclude fill in endTime; getOldestTrip, getPoints, setServerId,
 * updateTripEvents and removeTrip read a trip out, record its server id and flag it as sent. The
 * last assessed point and the location buffer are static state shared by every trip.
 */
package com.galvora.FRUtilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.cyrolio.framework.communications.GGD;
import com.galvora.library.TMTripState;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class GGDTripDb {

    private static final String LOG_TAG = "CYROLIO";
    /**
     * Miles per metre, used to turn stored gpsDistance metres into miles in getMileage and
     * getStats: 1000 m × 0.0006213 gives 0.6213 miles.
     */
    private static final double meters2miles = 0.0006213;
    private static final double Km2miles = 0.6213;
    /**
     * Converts metres per second to miles per hour: 30 m/s × 2.23693629 is about 67.1 mph, which
     * assessPoints compares with the configured maximum speed.
     */
    private static final double mpsToMph = 2.23693629;
    /**
     * The single writable handle that initialize opens and that every method and every TripEvent
     * share; it stays null until initialize has run, so any earlier call throws
     * NullPointerException.
     */
    private static SQLiteDatabase db;
    private static Context context = null;
    private static SQLiteOpenHelper sqlite = null;
    /**
     * Parses timestamps in getAcceleration. Its Z pattern letter reads a numeric offset such as
     * +0000, so getAcceleration rewrites a literal 'Z' suffix before parsing.
     */
    private static SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Holds the speeding, harsh acceleration, harsh braking and time-of-day thresholds; it is
     * reloaded on every initialize call.
     */
    private static GGDConfig config;
    /**
     * The previous point seen by assessPoints. It is kept across calls so that distance and
     * acceleration link one cached batch to the next, and startTrip clears it so that a new trip
     * does not measure from the previous trip's final point.
     */
    private static GGD.Location lastpoint;

    /**
     * Buffer size that triggers a batch write. cacheGPSPoint flushes when the buffer already holds
     * 22 locations and only then adds the incoming one, so every non-forced batch holds 22 points.
     */
    static final int pointCacheLimit = 22;
    /**
     * Locations not yet written. The list is only read, flushed and cleared inside the
     * synchronized cacheGPSPoint, which also passes this same list to assessPointsOnStore before
     * clearing it.
     */
    static final ArrayList<TripLocation> locations = new ArrayList<TripLocation>(pointCacheLimit);

    /**
     * Format checks for an HH:mm time and an HH:mm-HH:mm range. They appear only in the assert
     * statements of inRange, so they run only when assertions are enabled.
     */
    private static final Pattern VALID_TIME = Pattern.compile("[0-2][0-3]:[0-5][0-9]");
    private static final Pattern VALID_RANGE = Pattern.compile("[0-2][0-3]:[0-5][0-9]-[0-2][0-3]:[0-5][0-9]");

    /**
     * True when the last location added to the buffer had zero speed. It lets cacheGPSPoint drop
     * further zero-speed locations until a moving one arrives. It is shared across trips and
     * startTrip does not reset it.
     */
    private static boolean zeroLastSpeed = false;

    /**
     * Opens the Database. If a Database doesn't yet exist it will be created. 
     * @param trip_context The application's context
     */
    synchronized public static void initialize(Context trip_context) {
        // context and config are replaced on every call, but the helper, the three tables and the
        // handle are created only on the first call, so later calls keep using the database opened
        // then. The helper is built at version 1 with an empty onUpgrade, so changes to the CREATE
        // statements below reach only a newly created database file. VACUUM runs once, right after
        // that first open.
        context = trip_context;
        config = GGDConfig.getGGDConfig(context);

        // Only create the helper once
        if(sqlite == null) {
            // Open/Create the database in Internal Storage using context
            sqlite = new SQLiteOpenHelper(context, "ggd.db", null
                    , 1) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onCreate(SQLiteDatabase database) {
                    // In the trips table, localTripId is the row id that insert returns and a NULL
                    // endTime marks a trip as open. sentToServer and excluded hold the text 'true'
                    // or 'false', or NULL, and gpsDistance holds the accumulated metres as text.
                    database.execSQL("CREATE TABLE GGDTrips (`localTripId` INTEGER PRIMARY KEY AUTOINCREMENT"
                            + ", `serverTripId` INT, `description` TEXT, `startTime` TEXT, `endTime` TEXT"
                            + ", `startMileage` INT, `endMileage` INT, `from` TEXT, `to` TEXT"
                            + ", `vehicleReg` TEXT, `sentToServer` TEXT, `excluded` TEXT"
                            + ", `gpsDistance` TEXT"
                            + ",`latestTimePoint` TEXT"
                            + ")");
                    // One row per stored location, tied to its trip by localTripId. id grows in
                    // insertion order, and every point query here sorts by it.
                    database.execSQL("CREATE TABLE GGDGPSPoints (`id` INTEGER PRIMARY KEY AUTOINCREMENT"
                            + ", `localTripId` INT, `timestamp` TEXT, `latitude` REAL, `longitude` REAL"
                            + ", `altitude` REAL, `speed` REAL, `bearing` REAL"
                            + ", `horizontalAccuracy` REAL, `verticalAccuracy` REAL"
                            + " )");
                    // One row per detected event. endTime and the end coordinates stay NULL until
                    // writeEventEnd runs, and serverTripId is -1 for events detected while caching
                    // until updateTripEvents rewrites it.
                    database.execSQL("CREATE TABLE GGDGPSEvents (`id` INTEGER PRIMARY KEY AUTOINCREMENT"
                            + ", `localTripId` INT, `serverTripId` INT"
                            + ", `type` TEXT, `startTime` TEXT, `endTime` TEXT"
                            + ", `startLongitude` REAL, `startLatitude` REAL"
                            + ", `endLongitude` REAL, `endLatitude` REAL"
                            + ", `threshold` TEXT, `excluded` TEXT"
                            + " )");
                }
            };
            db = sqlite.getWritableDatabase();
            db.execSQL("vacuum;");
        }
    }

    /**
     * Drops the first and last character, turning a backtick-quoted constant such as `endTime`
     * into the bare name Cursor.getColumnIndex looks up. A string shorter than two characters
     * throws.
     */
    private static final String unesc(String s) {
        return s.substring(1, s.length() - 1);
    }

    /**
     * Returns the trip not yet flagged as sent with the earliest endTime, or null when there is
     * none or any step throws. The CASE term sorts open trips (NULL endTime) after every closed
     * one, so an open trip comes back only once no closed unsent trip remains.
     */
    public static GGDTrip getOldestTrip() {
        GGDTrip trip = null;
        try {
            Cursor c = db.rawQuery("SELECT * "
                            + "FROM GGDTrips"
                            + " WHERE sentToServer IS NULL"
                            + " ORDER BY "
                            + "CASE WHEN endTime IS NULL THEN 1 ELSE 0 END"
                            + ", endTime"
                            , null
            );
            // Only the first row is used. The 12-argument constructor sets sentToServer to false,
            // which agrees with the WHERE clause.
            if (c.moveToFirst()) {
                trip = new GGDTrip(
                        c.getLong(c.getColumnIndex(unesc(GGDTripColumn.localTripId)))
                        , c.getLong(c.getColumnIndex(unesc(GGDTripColumn.serverTripId)))
                        , c.getString(c.getColumnIndex(unesc(GGDTripColumn.description)))
                        , c.getString(c.getColumnIndex(unesc(GGDTripColumn.startTime)))
                        , c.getString(c.getColumnIndex(unesc(GGDTripColumn.endTime)))
                        , c.getInt(c.getColumnIndex(unesc(GGDTripColumn.startMileage)))
                        , c.getInt(c.getColumnIndex(unesc(GGDTripColumn.endMileage)))
                        , c.getString(c.getColumnIndex(unesc(GGDTripColumn.from)))
                        , c.getString(c.getColumnIndex(unesc(GGDTripColumn.to)))
                        , c.getString(c.getColumnIndex(unesc(GGDTripColumn.vehicleReg)))
                        , Boolean.parseBoolean(c.getString(c.getColumnIndex(unesc(GGDTripColumn.excluded))))
                        , c.getString(c.getColumnIndex(unesc(GGDTripColumn.gpsDistance)))
                );
            }
            // The cursor is closed only on the normal path; if the constructor throws, control
            // jumps to the catch before this line.
            c.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            trip = null;
        }
        return trip;
    }

    /**
     * Returns every trip, sent or not, with the newest startTime first. startTime is ISO 8601
     * text, so text order follows time order when all rows share one offset. An empty table gives
     * an empty list; any exception gives null.
     */
    public static ArrayList<GGDTrip> getAllTrips() {
        ArrayList<GGDTrip> trips = null;
        try {
            Cursor c = db.rawQuery("SELECT * "
                            + "FROM GGDTrips"
                            + " ORDER BY "
                            + "startTime DESC "
                            , null
            );
            trips = new ArrayList<GGDTrip>(c.getCount());
            if (c.moveToFirst()) {
                do {
                    GGDTrip trip = new GGDTrip(
                            c.getLong(c.getColumnIndex(unesc(GGDTripColumn.localTripId)))
                            , c.getLong(c.getColumnIndex(unesc(GGDTripColumn.serverTripId)))
                            , c.getString(c.getColumnIndex(unesc(GGDTripColumn.description)))
                            , c.getString(c.getColumnIndex(unesc(GGDTripColumn.startTime)))
                            , c.getString(c.getColumnIndex(unesc(GGDTripColumn.endTime)))
                            , c.getInt(c.getColumnIndex(unesc(GGDTripColumn.startMileage)))
                            , c.getInt(c.getColumnIndex(unesc(GGDTripColumn.endMileage)))
                            , c.getString(c.getColumnIndex(unesc(GGDTripColumn.from)))
                            , c.getString(c.getColumnIndex(unesc(GGDTripColumn.to)))
                            , c.getString(c.getColumnIndex(unesc(GGDTripColumn.vehicleReg)))
                            , Boolean.parseBoolean(c.getString(c.getColumnIndex(unesc(GGDTripColumn.excluded))))
                            , Boolean.parseBoolean(c.getString(c.getColumnIndex(unesc(GGDTripColumn.sentToServer))))
                            , c.getString(c.getColumnIndex(unesc(GGDTripColumn.gpsDistance)))
                    );
                    trips.add(trip);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            trips = null;
        }
        return trips;
    }

    /**
     * Writes the server id onto the row matched by local id. The serverTripId field of the GGDTrip
     * object passed in keeps its old value.
     */
    public static void setServerId(GGDTrip trip, long serverId) {
        ContentValues cv = new ContentValues();
        cv.put(GGDTripColumn.serverTripId, serverId);
        db.update("GGDTrips", cv, GGDTripColumn.localTripId + " = ?"
                , new String[] {Long.toString(trip.localTripId) }
        );
    }

    /**
     * Drops the zone suffix from an ISO 8601 string. A trailing Z removes one character; anything
     * else removes the last five, which fits an offset such as +0100. An empty string throws
     * StringIndexOutOfBoundsException.
     */
    private static String removeTimeZone(String isodatetime) {
        String convertedtimestamp = null;
        if (isodatetime.charAt(isodatetime.length() - 1) == 'Z')
            convertedtimestamp = isodatetime.substring(0, isodatetime.length() - 1);
        else
            convertedtimestamp = isodatetime.substring(0, isodatetime.length() - 5);
        return convertedtimestamp;
    }

    /**
     * Closes trips left without an endTime. The union returns one row per open trip: a trip with
     * points is paired with the timestamp of its highest-id point, a trip without points with its
     * startTime, and each row also carries latestTimePoint.
     */
    public static void cleanupTrips() {
        db.beginTransaction();
        Cursor c = db.rawQuery(
                "select t.localTripId as lid, p.timestamp as ts, t.latestTimePoint as ltp from ggdtrips t "
                + "inner join ggdgpspoints p on t.localTripId = p.LocalTripId where t.endTime is null group by t.localTripId "
                + "having p.id = max(p.id) "
                + "union "
                + "select t.localTripId as lid, t.startTime as ts, t.latestTimePoint as ltp from ggdtrips t where t.endTime is null "
                + "and not(exists(select id from ggdgpspoints where localTripId = lid))"
                , null
        );
        if (c.moveToFirst()) {
            // The cutoff is 86,400,000 ms, or 24 hours, before now, written as ISO 8601 text. The
            // check below compares strings, so both sides must use the same layout and offset for
            // text order to match time order.
            String yesterday = DateFunctions.toISO8601(new Date(System.currentTimeMillis() - 86400000L));
            do {
                long id = c.getLong(c.getColumnIndex("lid"));
                String timestamp = c.getString(c.getColumnIndex("ts"));
                String ltp = c.getString(c.getColumnIndex("ltp"));
                // close every unclosed trip except the last one
                if (c.getCount() > 1 && !c.isLast()) {
                    // update end date for these trips
                    ContentValues cv = new ContentValues();
                    
                    if (ltp != null)
                        cv.put(GGDTripColumn.endTime, ltp);
                    else
                        cv.put(GGDTripColumn.endTime, timestamp);
                    
                    db.update("GGDTrips", cv, "localTripId = ?"
                            , new String[] {Long.toString(id) }
                    );
                } else if(timestamp.compareTo(yesterday) < 0) {
                    // update end date for this trip
                    ContentValues cv = new ContentValues();
                    // This branch always uses the point or start timestamp and ignores
                    // latestTimePoint.
                    cv.put(GGDTripColumn.endTime, timestamp);
                    db.update("GGDTrips", cv, "localTripId = ?"
                            , new String[] {Long.toString(id) }
                    );
                }
            } while(c.moveToNext());
        }
        c.close();
        // All the updates commit together in one transaction.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    /**
     * Closes open trips other than currentTripID, using the same union query as cleanupTrips.
     * Every row except the cursor's final one is closed whatever its id; only the final row, or
     * the only open trip, is checked against currentTripID. The end time is latestTimePoint when
     * set, otherwise the last point's timestamp, or the startTime for a trip with no points.
     */
    public static void closeAllUnclosedTripsExclude(long currentTripID) {
        db.beginTransaction();
        Cursor c = db.rawQuery(
                "select t.localTripId as lid, p.timestamp as ts, t.latestTimePoint as ltp from ggdtrips t "
                + "inner join ggdgpspoints p on t.localTripId = p.LocalTripId where t.endTime is null group by t.localTripId "
                + "having p.id = max(p.id) "
                + "union "
                + "select t.localTripId as lid, t.startTime as ts, t.latestTimePoint as ltp from ggdtrips t where t.endTime is null "
                + "and not(exists(select id from ggdgpspoints where localTripId = lid))"
                , null
        );
        if (c.moveToFirst()) {
            do {
                long id = c.getLong(c.getColumnIndex("lid"));
                String timestamp = c.getString(c.getColumnIndex("ts"));
                String ltp = c.getString(c.getColumnIndex("ltp"));
                if (c.getCount() > 1 && !c.isLast()) {
                    // update end date for these trips
                    ContentValues cv = new ContentValues();
                    if (ltp != null)
                        cv.put(GGDTripColumn.endTime, ltp);
                    else
                        cv.put(GGDTripColumn.endTime, timestamp);
                    
                    db.update("GGDTrips", cv, "localTripId = ?"
                            , new String[] {Long.toString(id) }
                    );
                } else {
                    if (id != currentTripID) {
                        // update end date for this trip
                        ContentValues cv = new ContentValues();
                        if (ltp != null)
                            cv.put(GGDTripColumn.endTime, ltp);
                        else
                            cv.put(GGDTripColumn.endTime, timestamp);
                        
                        db.update("GGDTrips", cv, "localTripId = ?"
                                , new String[] {Long.toString(id) }
                        );
                    }
                }
            } while(c.moveToNext());
        }
        c.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Flags the trip as sent instead of deleting it. Its row and points remain, getOldestTrip no
     * longer returns it, and getAllTrips reports sentToServer as true.
     */
    public static void removeTrip(GGDTrip trip) {
        db.execSQL("UPDATE GGDTrips SET sentToServer = 'true' WHERE localTripId = ?"
                , new Long[] { trip.localTripId }
        );
    }
    
    /**
     * Deletes the trip's limit lowest-id points, the same order in which getPoints reads them, so
     * a limit equal to the number of points just read removes exactly those. A limit of 0 deletes
     * nothing, while a negative LIMIT in SQLite means no limit and removes all of the trip's
     * points.
     */
    public static void removeGPSPoints(GGDTrip trip, int limit) {
        db.execSQL("DELETE FROM GGDGPSPoints WHERE "
                + "id IN("
                    + "SELECT id FROM "
                    + "GGDGPSPoints WHERE "
                    + "localTripId = ? ORDER BY "
                    + "id ASC LIMIT ?)"
                , new Long[] {trip.localTripId, (long) limit }
        );
    }
    
    /**
     * Sums gpsDistance in metres over every trip that has a value, including excluded and sent
     * trips. unit 1 returns kilometres and any other value returns miles: 5000 m gives 5.0 km or
     * 3.1065 miles.
     */
    public static double getMileage(int unit) {
        double mileage = 0;
        Cursor c = db.rawQuery("select gpsDistance from GGDTrips where gpsDistance is not null", null);
        if (c.moveToFirst()) {
            do {
                // strip grouping separators before parsing
                mileage += Double.parseDouble(c.getString(c.getColumnIndex(unesc(GGDTripColumn.gpsDistance))).replace(",", ""));
            }
            while (c.moveToNext());
        }
        c.close();
        if (unit == 1) {
            return mileage/1000;
        } else {
            return mileage*meters2miles;
        }
    }

    /**
     * Counts events over the most recent non-excluded trips whose combined distance stays under
     * recentmileage miles. Trips are walked newest localTripId first, and the running total
     * includes a trip before it is checked. With recentmileage 10 and trips of 4, 5 and 3 miles,
     * the totals are 4 and 9, so the first two trips are counted, and then 12, so the third is
     * not.
     */
    public static PerformanceStats getStats(double recentmileage) {

        // Distances are non-negative, so once the total reaches recentmileage no later trip is
        // added. mileageSum itself ends as the total over all non-excluded trips, and that total
        // is what PerformanceStats reports.
        double mileageSum = 0;
        ArrayList<Integer> trips = new ArrayList<Integer>();
        Cursor c = db.rawQuery("SELECT " 
                + "gpsDistance, "
                + "localTripid"
                + " FROM GGDTrips WHERE (excluded IS NULL OR excluded <> 'true') ORDER BY localTripId"
                + " DESC"
                , null
        );
        if (c.moveToFirst()) {
            do {
                mileageSum += c.getDouble(c.getColumnIndex(unesc(GGDTripColumn.gpsDistance))) * meters2miles;
                if (mileageSum < recentmileage) {
                    trips.add(c.getInt(c.getColumnIndex(unesc(GGDTripColumn.localTripId))));
                }
            } while (c.moveToNext());
        }
        c.close();

        int brakings = 0;
        int accelerations = 0;
        int timeofdayviolations = 0;
        int speedings = 0;
        
        // Each query returns a single COUNT row, so the do-while adds one number per trip. The
        // four loops differ only in the event type, which matches the text TripEvent.writeToEvents
        // stores.
        for (Integer tripId : trips) {
        		c = db.rawQuery("SELECT COUNT(type) AS score FROM GGDGPSEvents WHERE " 
        						+ "localTripId=? AND " 
        						+ "type=? "
        						, new String[] {Integer.toString(tripId), TripEventType.HARSHBRAKING.toString()}
        					);	
        		if (c.moveToFirst()) {
        			do {
        	        	brakings += c.getInt(c.getColumnIndex("score"));
        	        } while (c.moveToNext());
        	        c.close();
        		}	
        	}
        
        for (Integer tripId : trips) {
    			c = db.rawQuery("SELECT COUNT(type) AS score FROM GGDGPSEvents WHERE " 
    					+ "localTripId=? AND " 
    					+ "type=? " 
    					, new String[] {Integer.toString(tripId), TripEventType.HARSHACCEL.toString()}
    				);	
    			if (c.moveToFirst()) {
    				do {
    	        		accelerations += c.getInt(c.getColumnIndex("score"));
	        	            } while (c.moveToNext());
	        	        c.close();
    			}	
    		}
        
        
        for (Integer tripId : trips) {
    			c = db.rawQuery("SELECT COUNT(type) AS score FROM GGDGPSEvents WHERE " 
    					+ "localTripId=? AND " 
    					+ "type=? "
    					, new String[] {Integer.toString(tripId), TripEventType.TIMEOFDAY.toString()}
    				);	
    			if (c.moveToFirst()) {
    				do {
    	        		timeofdayviolations += c.getInt(c.getColumnIndex("score"));
	        	            } while (c.moveToNext());
	        	        c.close();
    			}	
    		}

        for (Integer tripId : trips) {
			c = db.rawQuery("SELECT COUNT(type) AS score FROM GGDGPSEvents WHERE " 
					+ "localTripId=? AND " 
					+ "type=? "
					, new String[] {Integer.toString(tripId), TripEventType.SPEEDING.toString()}
				);	
			if (c.moveToFirst()) {
				do {
	        		speedings += c.getInt(c.getColumnIndex("score"));
        	            } while (c.moveToNext());
        	        c.close();
			}	
		}

        // Average speed is not computed here and is passed as 0.
        return new PerformanceStats(brakings, accelerations,
                timeofdayviolations, speedings,
                0, mileageSum);
    }
    
    /**
     * Copies the timestamp of the trip's highest-id point into latestTimePoint. It reads every
     * column of every point of the trip just to reach the last row. It returns false, leaving the
     * trip row unchanged, when the trip has no stored points.
     */
    public static Boolean updateLastGpsDate(long localTripId) 
    {
		Cursor c = db.rawQuery("SELECT "
                + "timestamp, "
                + "latitude, "
                + "longitude, "
                + "altitude, "
                + "speed, "
                + "bearing, "
                + "horizontalAccuracy, "
                + "verticalAccuracy"
                + " FROM GGDGPSPoints"
                + " WHERE localTripId = ?"
                + " ORDER BY id ASC "
                , new String[] { Long.toString(localTripId)}
        ); 
		String timestamp = null;
        if (c.moveToLast()) 
        {
        	timestamp = c.getString(c.getColumnIndex(unesc(GGDGPSPointColumn.timestamp)));
        }
        
        c.close(); 
        Boolean ret = true;

        if(timestamp != null) { 
        	ContentValues cv = new ContentValues();
        	cv.put(GGDTripColumn.latestTimePoint, timestamp);
        	db.update("GGDTrips", cv, GGDTripColumn.localTripId + " = ?", new String[] {Long.toString(localTripId) });
        } else {
        	ret = false;
        }
        return ret;
    }

    /**
     * Returns at most the first 500 points of the trip by id. As a side effect it sets
     * latestTimePoint to the timestamp of the last point returned, which is the trip's latest
     * point only when the trip has 500 points or fewer. With no points the trip row is not
     * touched.
     */
    public static ArrayList<GGD.Location> getPoints(GGDTrip trip) {
        long localTripId = trip.localTripId;
        Cursor c = db.rawQuery("SELECT "
                + "timestamp, "
                + "latitude, "
                + "longitude, "
                + "altitude, "
                + "speed, "
                + "bearing, "
                + "horizontalAccuracy, "
                + "verticalAccuracy"
                + " FROM GGDGPSPoints"
                + " WHERE localTripId = ?"
                + " ORDER BY id ASC "
                + "LIMIT ?"
                , new String[] { Long.toString(localTripId), "500" }
        ); // limit the number of points sent
        // getCount runs the query, and the result sizes the list to the number of rows, at most
        // 500.
        ArrayList<GGD.Location> points = new ArrayList<GGD.Location>(c.getCount());
		String timestamp = null;
        if (c.moveToFirst()) {
            do {
            	timestamp = c.getString(c.getColumnIndex(unesc(GGDGPSPointColumn.timestamp))); 
                GGD.Location location = new GGD.Location(
                        c.getString(c.getColumnIndex(unesc(GGDGPSPointColumn.timestamp)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.latitude)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.longitude)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.altitude)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.speed)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.bearing)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.horizontalAccuracy)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.verticalAccuracy)))
                );
                points.add(location);
            }
            while (c.moveToNext());
        }
        c.close();
        if(timestamp != null) {
        	// add time stamp to latestTimePoint column
        	ContentValues cv = new ContentValues();
            cv.put(GGDTripColumn.latestTimePoint, timestamp);
            db.update("GGDTrips", cv, GGDTripColumn.localTripId + " = ?"
                    , new String[] {Long.toString(localTripId) }
            );
        }
        return points;
    }


    
    /**
     * Returns all of the trip's points in insertion order, with no row limit and without touching
     * latestTimePoint.
     */
    public static ArrayList<GGD.Location> getPointsToDisplay(GGDTrip trip) {
        long localTripId = trip.localTripId;
        Cursor c = db.rawQuery("SELECT "
                + "timestamp, "
                + "latitude, "
                + "longitude, "
                + "altitude, "
                + "speed, "
                + "bearing, "
                + "horizontalAccuracy, "
                + "verticalAccuracy"
                + " FROM GGDGPSPoints"
                + " WHERE localTripId = ?"
                + " ORDER BY id ASC "
                , new String[] { Long.toString(localTripId) }
        );
        ArrayList<GGD.Location> points = new ArrayList<GGD.Location>(c.getCount());
        if (c.moveToFirst()) {
            do {
                GGD.Location location = new GGD.Location(
                        c.getString(c.getColumnIndex(unesc(GGDGPSPointColumn.timestamp)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.latitude)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.longitude)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.altitude)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.speed)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.bearing)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.horizontalAccuracy)))
                        , c.getDouble(c.getColumnIndex(unesc(GGDGPSPointColumn.verticalAccuracy)))
                );
                points.add(location);
            }
            while (c.moveToNext());
        }
        c.close();
        return points;
    }
    
    /**
     * Inserts an open trip and returns its new row id, or -1 if the insert fails, as
     * SQLiteDatabase.insert does. serverTripId starts at -1 until setServerId replaces it, endTime
     * stays NULL so the close methods treat the trip as open, and lastpoint is cleared first so
     * that assessPoints does not measure from the previous trip.
     */
    public static long startTrip(String from, String to, String description, int mileage, String vehicleReg, Date d) {
        resetLastpoint();
        ContentValues cv = new ContentValues();
        cv.put(GGDTripColumn.serverTripId, -1);
        
        cv.put(GGDTripColumn.from, from);
        cv.put(GGDTripColumn.to, to);
        cv.put(GGDTripColumn.description, description);
        cv.put(GGDTripColumn.startMileage, mileage);
        cv.put(GGDTripColumn.vehicleReg, vehicleReg);
        cv.put(GGDTripColumn.startTime, DateFunctions.toISO8601(d));
        return db.insert("GGDTrips", null, cv);
    }

    /**
     * Buffers a location for the trip and writes the buffer out when it is full.
     */
    public static void cacheGPSPoint(long tripid, Location location) {
        cacheGPSPoint(tripid, location, false);
    }

    // Synchronized: fixes arrive on the location listener's thread while the recorder thread flushes
    // the cache when it ends a trip.
    private static synchronized void cacheGPSPoint(long tripid, Location location, boolean force_insert) {
        // A location passes only if it reports speed, accuracy or bearing. null also passes, so
        // that endTrip and closeTripUsingLastGpsPoint can force a flush. Flushed rows keep the
        // trip id each location was buffered with, and the vertical accuracy column is filled from
        // getAccuracy, the same value as horizontal accuracy.
        if(location == null || location.hasSpeed() || location.hasAccuracy() || location.hasBearing()) {
            if(force_insert || locations.size() >= pointCacheLimit) {
                // The flush happens before the incoming location is added, in one transaction per
                // batch.
                db.beginTransaction();
                for(TripLocation tl : locations) {
                    ContentValues cv = new ContentValues();
                    cv.put(GGDGPSPointColumn.localTripId, tl.id);
                    cv.put(GGDGPSPointColumn.timestamp, DateFunctions.toISO8601(new Date(tl.location.getTime())));
                    cv.put(GGDGPSPointColumn.latitude, tl.location.getLatitude());
                    cv.put(GGDGPSPointColumn.longitude, tl.location.getLongitude());
                    cv.put(GGDGPSPointColumn.altitude, tl.location.getAltitude());
                    cv.put(GGDGPSPointColumn.speed, tl.location.getSpeed());
                    cv.put(GGDGPSPointColumn.bearing, tl.location.getBearing());
                    cv.put(GGDGPSPointColumn.horizontalAccuracy, tl.location.getAccuracy());
                    cv.put(GGDGPSPointColumn.verticalAccuracy, tl.location.getAccuracy());
                    db.insert("GGDGPSPoints", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // Assessment runs after the rows commit. It uses this call's tripid rather than
                // each location's own id, and it needs the buffer still full, so clear must stay
                // after it.
                assessPointsOnStore(locations, tripid);
                if(locations.size() > 0)
                	TMTripManager.getPreTripManager(context).postProgress(TMTripState.TMTripGpsPointsCached, tripid + ", size:" + locations.size());
                locations.clear();
            }
            // skip repeated stationary points
            if(location != null && !force_insert && (!zeroLastSpeed || location.getSpeed() != 0.0f)) {
                if(location.getSpeed() == 0.0f) {
                    zeroLastSpeed = true;
                }
                else {
                    zeroLastSpeed = false;
                }
                locations.add(new TripLocation(tripid, location));
            }
        }
    }

    /**
     * A buffered Location paired with the local trip id it was cached under.
     */
    static final class TripLocation {
        final long id;
        final Location location;

        private TripLocation(long id, Location location) {
            this.id = id;
            this.location = location;
        }
    }

    /**
     * Flushes and assesses the buffered points before writing endTime and endMileage, so the
     * trip's final partial batch is stored and its distance added to gpsDistance.
     */
    public static void endTrip(long tripid, Date endTime, int endMileage) {
        ContentValues cv = new ContentValues();
        cv.put(GGDTripColumn.endTime, DateFunctions.toISO8601(endTime));
        cv.put(GGDTripColumn.endMileage, endMileage);
        cacheGPSPoint(tripid, null, true);
        db.update("GGDTrips", cv, GGDTripColumn.localTripId + " = ?"
                , new String[] {Long.toString(tripid) }
        );
    }
    
    /* 
     * Use the timestamp of the last stored point as endTime of the trip
     * */
    public static void closeTripUsingLastGpsPoint(long tripid, int endMileage) {
        // Flushes the buffer, then sets latestTimePoint from the last stored point. If the trip is
        // still open, it copies that value into endTime together with endMileage. With no stored
        // points latestTimePoint may be NULL; then only endMileage is written and the trip stays
        // open for cleanupTrips. The flush and updateLastGpsDate commit before this method's own
        // transaction begins.
        cacheGPSPoint(tripid, null, true);
        updateLastGpsDate(tripid);
        db.beginTransaction();
        Cursor c = db.rawQuery("SELECT * FROM GGDTrips WHERE "
                + "endTime IS NULL AND " 
                + "localTripId =?"
                , new String[] {Long.toString(tripid) });
        if (c.moveToFirst()) {
            // The column is read by its bare name, since the query selects every column.
            String tempTimestamp = c.getString(c.getColumnIndex("latestTimePoint"));
            ContentValues cv = new ContentValues();
            if (tempTimestamp != null)
            	cv.put(GGDTripColumn.endTime, tempTimestamp);

            cv.put(GGDTripColumn.endMileage, endMileage);
            db.update("GGDTrips", cv, "localTripId = ?"
                    , new String[] {Long.toString(tripid) }
            );
        }
        c.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    /**
     * Matches on serverTripId rather than localTripId, so tripid must be the server's id. Returns
     * the number of rows changed, which is 0 when none match. Only the trip row changes; its
     * events keep their own excluded value.
     */
    public static int updateTripExclusion(long tripid, boolean excluded) {
        ContentValues cv = new ContentValues();
        cv.put(GGDTripColumn.excluded, excluded ? "true" : "false");
        return db.update("GGDTrips", cv, GGDTripColumn.serverTripId + " = ?"
                , new String[] {Long.toString(tripid) }
        );
    }
    
    /**
     * Copies the server trip id onto every event of the local trip. This replaces the -1 stored on
     * events detected while caching.
     */
    public static void updateTripEvents(long localtripid, long servertripid) {
		ContentValues cv = new ContentValues();
        cv.put(GGDEventPointColumn.serverTripId, servertripid);
        db.update("GGDGPSEvents", cv, GGDEventPointColumn.localTripId + " = ?"
                , new String[] {Long.toString(localtripid) }
        );
    }

    /**
    * @param points Parameter can be either taken from GPSPoints database table (normal methods), or use method assessPointsOnStore
    * @param localTripId is auto generated when creating trip in GGDTrips table
    * @param serverTripId is generated at server side and stored in GGDTrips database table (ONLY used when generating event report)
    * Events are written into the database directly; the travelled distance is added to the trip's gpsDistance
    */
    public static void assessPoints(ArrayList<GGD.Location> points, long localTripId, long serverTripId, boolean excluded) {
        // Compares each point with lastpoint, which persists between calls, so the first point of
        // a batch is measured against the last point of the previous batch, and a point with no
        // predecessor only becomes lastpoint. Each event type has at most one open event per call:
        // it is inserted when its threshold is first crossed, and its end is written at the first
        // later point back within the threshold. An exception for one point is swallowed, and
        // lastpoint still advances.
        double distanceinM = 0;
        TripEvent currentspeedevent = null;
        TripEvent currentharshaccelevent = null;
        TripEvent currentharshbrakingevent = null;

        ArrayList<String> timeofdaythresholds = config.getTimeofDayThresholds();
        // Open time-of-day events, at most one per configured range.
        ArrayList<TripEvent> currenttimeofdayevents = new ArrayList<TripEvent>(timeofdaythresholds.size());
        for (GGD.Location point : points) {
            try {
                if (lastpoint != null) {
                	double distancebetweenpointinM = distanceBetweenPointsInM(point,lastpoint);
	                // If unable to calculate the distance between points, returns -1, in which case the point is not assessed
	                if (distancebetweenpointinM != -1.0) {
	                    distanceinM += distancebetweenpointinM;
	
	                    // deal with calculating harsh events here
	                    if (getAcceleration(point,lastpoint) > config.getHarshAccelerationThreshold()) {
	                        if (currentharshaccelevent == null) {
	                            currentharshaccelevent = new TripEvent(localTripId, serverTripId,
	                                    TripEventType.HARSHACCEL,
	                                    Double.toString(config.getHarshAccelerationThreshold()),
	                                    point.timestamp,
	                                    point.longitude, point.latitude,
	                                    excluded);
	                            currentharshaccelevent.writeToEvents();
	                        }
	                    } else if (currentharshaccelevent != null) {
	                        currentharshaccelevent.endEvent(point.timestamp, point.longitude,
	                                point.latitude);
	                        currentharshaccelevent.writeEventEnd();
	                        currentharshaccelevent = null;
	                    }
	                    // The braking threshold is compared with the signed acceleration directly,
	                    // with no sign change.
	                    if (getAcceleration(point,lastpoint) < config.getHarshBrakingThreshold()) {
	                        if (currentharshbrakingevent == null) {
	                            currentharshbrakingevent = new TripEvent(localTripId, serverTripId,
	                                    TripEventType.HARSHBRAKING,
	                                    Double.toString(config.getHarshBrakingThreshold()),
	                                    point.timestamp,
	                                    point.longitude, point.latitude,
	                                    excluded);
	                            currentharshbrakingevent.writeToEvents();
	                        }
	                    } else if (currentharshbrakingevent != null) {
	                        currentharshbrakingevent.endEvent(point.timestamp, point.longitude,
	                                point.latitude);
	                        currentharshbrakingevent.writeEventEnd();
	                        currentharshbrakingevent = null;
	                    }
	                    // For example, a point at 30 m/s is about 67.1 mph, so with a maximum of
	                    // 65 it opens a SPEEDING event whose threshold text is "65".
	                    if (point.speed*mpsToMph > config.getMaxSpeedThreshold()) { // m/s to Mph
	                        if (currentspeedevent == null) {
	                            currentspeedevent = new TripEvent(localTripId, serverTripId, TripEventType.SPEEDING,
	                                    Integer.toString(config.getMaxSpeedThreshold()),
	                                    point.timestamp,
	                                    point.longitude, point.latitude,
	                                    excluded);
	                            currentspeedevent.writeToEvents();
	                        }
	                    } else if (currentspeedevent != null) {
	                        currentspeedevent.endEvent(point.timestamp, point.longitude, point.latitude);
	                        currentspeedevent.writeEventEnd();
	                        currentspeedevent = null;
	                    }
	                    try {
	                        // HH:mm part of the ISO 8601 timestamp
	                        String time = point.timestamp.substring(11, 16);
	                        // For each range, a time inside it opens an event unless one for that
	                        // range is already open, and a time outside it ends and removes the
	                        // open event for that range. The remove is followed at once by break,
	                        // so iteration never continues over the changed list.
	                        for (String range : timeofdaythresholds) {
	                            boolean found = false;
	                            if (inRange(time, range)) {
	                                for (TripEvent tripevent : currenttimeofdayevents) {
	                                    if (tripevent.matchesThreshold(range))
	                                        found = true;
	                                }
	                                if (!found) {
	                                    TripEvent currenttimeofdayevent =
	                                            new TripEvent(localTripId, serverTripId,
	                                                    TripEventType.TIMEOFDAY,
	                                                    range,
	                                                    point.timestamp,
	                                                    point.longitude, point.latitude, excluded
	                                            );
	                                    currenttimeofdayevents.add(currenttimeofdayevent);
	                                    currenttimeofdayevent.writeToEvents();
	                                }
	                            } 
	                            else {
	                                for (TripEvent tripevent : currenttimeofdayevents) {
	                                    if (tripevent.matchesThreshold(range)) {
	                                        tripevent.endEvent(point.timestamp, point.longitude,
	                                                point.latitude);
	                                        tripevent.writeEventEnd();
	                                        currenttimeofdayevents.remove(tripevent);
	                                        break;
	                                    }
	                                }
	                            }
	                        }
	                    } catch (Exception ex) {
	                        ex.printStackTrace();
	                    }
	                }
                }

            }
            catch (Exception ex) {
            }
            lastpoint = point;
        }

        // If reading the stored gpsDistance fails, or it is NULL, the total starts from 0.
        double total = 0;
        String gpsDistance = null;
        try {
            Cursor c = db.rawQuery("SELECT gpsDistance FROM GGDTrips WHERE localTripId = ?",
                    new String[]{Long.toString(localTripId)});
            if (c.moveToFirst())
                gpsDistance = c.getString(c.getColumnIndex(unesc(GGDTripColumn.gpsDistance)));
            c.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (gpsDistance != null && gpsDistance != "") {
            total = Double.parseDouble(gpsDistance);
        }
        total += distanceinM;
        ContentValues cv = new ContentValues();
        // The UK format uses a dot for decimals, commas for grouping and at most three fraction
        // digits, and the commas are then removed: 1234.5678 becomes "1,234.568" and is stored as
        // "1234.568".
        String totalString = NumberFormat.getNumberInstance(Locale.UK).format(total);
        cv.put(GGDTripColumn.gpsDistance, totalString.replace(",", ""));
        db.update("GGDTrips", cv, GGDTripColumn.localTripId + " = ?", new String[]{Long.toString(localTripId)});
    }

    /**
     * Mimics assessPoints(points, localtripID, servertripID, excluded) so that the GPS points
     * being cached are assessed on the fly, as they would be on the server.
     * Events are recorded with excluded = false.
     * @param points the cached points, converted to a list of GGD.Location
     */
    public static void assessPointsOnStore(ArrayList<GGDTripDb.TripLocation> points, long localTripID) {
            // Converts the buffered locations to GGD.Location values, taking both accuracies from
            // getAccuracy and formatting the timestamp from the location time. It then assesses
            // them with server id -1, which updateTripEvents replaces later.
            ArrayList<GGD.Location> locationpoints = new ArrayList<GGD.Location>();
            for (TripLocation tl : points) {
                GGD.Location point = new GGD.Location(
                    DateFunctions.toISO8601(new Date(tl.location.getTime()))
                    , tl.location.getLatitude()
                    , tl.location.getLongitude()
                    , tl.location.getAltitude()
                    , tl.location.getSpeed()
                    , tl.location.getBearing()
                    , tl.location.getAccuracy()
                    , tl.location.getAccuracy());
                locationpoints.add(point);
            }
            
            assessPoints(locationpoints, localTripID, -1, false);
        }
    
    /**
     * The read-only result of getStats; every field is set once, by the constructor.
     */
    public static class PerformanceStats {
        private int brakings = 0;
        private int accelerations = 0;
        private int timeofdayviolations = 0;
        private int speedings = 0;
        private double avgspeed = 0;
        private double mileageSum = 0;

        public PerformanceStats(int brakings, int accelerations, int timeofdayviolations, int speedings,
                double avgspeed, double mileageSum) {
            this.brakings = brakings;
            this.accelerations = accelerations;
            this.timeofdayviolations = timeofdayviolations;
            this.speedings = speedings;
            this.avgspeed = avgspeed;
            this.mileageSum = mileageSum;
        }

        public int getBrakings() { return brakings; }

        public int getAccelerations() { return accelerations; }

        public int getTimeOfDayViolations() { return timeofdayviolations; }

        public int getSpeedings() { return speedings; }

        public double getAvgSpeed() { return avgspeed; }

        public double getMileageSum() { return mileageSum; }
    }

    /**
     * Returns (current.speed - previous.speed) divided by the whole seconds between the
     * timestamps, truncated by long division: 10 and 16 m/s two seconds apart give 3 m/s². A gap
     * under one second makes the divisor 0, giving infinity or NaN. Infinity, NaN, values above 5
     * and parse failures all return 0; negative finite values are kept.
     */
    public static double getAcceleration(GGD.Location current, GGD.Location previous) {
        double acceleration = 0;
        try {
            // A literal Z becomes +0000 so that the Z pattern letter, which expects a numeric
            // offset, can parse UTC timestamps.
            Date dt2 = dateformatter.parse(current.timestamp.replace("Z", "+0000"));
            Date dt1 = dateformatter.parse(previous.timestamp.replace("Z", "+0000"));
            long t2 = dt2.getTime();
            long t1 = dt1.getTime();
            long timedelta = (t2 - t1) / 1000;
            double speeddelta = current.speed - previous.speed;
            acceleration = speeddelta / timedelta;
            // discard implausible values (including infinite and NaN)
            if (!(acceleration <= 5) || Double.isInfinite(acceleration)) {
                acceleration = 0;
            }
        } catch (Exception ex) {

        }

        return acceleration;
    }

    /**
     * Haversine distance on a sphere of radius 6371 km, returned in metres: two points 0.01° of
     * latitude apart on one meridian are about 1112 m apart. It returns -1 only when an exception
     * is thrown, which is the sentinel assessPoints checks for.
     */
    private static double distanceBetweenPointsInM(GGD.Location point1, GGD.Location point2) {
        int earthradius = 6371; // km
        double distance = -1;
        try {
            double difflat = Math.toRadians(point2.latitude-point1.latitude);
            double difflng = Math.toRadians(point2.longitude-point1.longitude);
            double a = Math.sin(difflat/2) * Math.sin(difflat/2) +
                    Math.cos(Math.toRadians(point1.latitude)) * Math.cos(Math.toRadians(point2.latitude)) *
                            Math.sin(difflng/2) * Math.sin(difflng/2);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
            distance = earthradius * c * 1000; // return the distance in meters
        }
        catch (Exception ex) {
        }
        return distance;
    }

    public static void resetLastpoint() {
        lastpoint = null;
    }

    /**
     * A snapshot of one GGDTrips row. Every field except serverTripId is final, and the
     * 12-argument constructor sets sentToServer to false.
     */
    public static final class GGDTrip {

        private static final String LOG_TAG = "CYROLIO";
        public final long localTripId;
        public long serverTripId;
        public final String description;
        public final String startTime;
        public final String endTime;
        public final int startMileage;
        public final int endMileage;
        public final String from;
        public final String to;
        public final String vehicleReg;
        public final boolean excluded;
        public final boolean sentToServer;
        public final String gpsDistance;

        public GGDTrip(long localtripid, long servertripid, String description, String startTime,
                       String endTime, int startMileage, int endMileage, String from, String to,
                       String vehicleReg, boolean excluded, String gpsDistance) {
            this.localTripId = localtripid;
            this.serverTripId = servertripid;
            this.description = description;
            this.startTime = startTime;
            this.endTime = endTime;
            this.startMileage = startMileage;
            this.endMileage = endMileage;
            this.from = from;
            this.to = to;
            this.vehicleReg = vehicleReg;
            this.excluded = excluded;
            this.sentToServer = false;
            this.gpsDistance = gpsDistance;
        }
        
        public GGDTrip(long localtripid, long servertripid, String description, String startTime,
                String endTime, int startMileage, int endMileage, String from, String to,
                String vehicleReg, boolean excluded, boolean sent, String gpsDistance) {
            this.localTripId = localtripid;
            this.serverTripId = servertripid;
            this.description = description;
            this.startTime = startTime;
            this.endTime = endTime;
            this.startMileage = startMileage;
            this.endMileage = endMileage;
            this.from = from;
            this.to = to;
            this.vehicleReg = vehicleReg;
            this.excluded = excluded;
            this.sentToServer = sent;
            this.gpsDistance = gpsDistance;
        }

        /**
         * sentToServer does not appear in this text.
         */
        @Override
        public String toString() {
            return String.format("GGDTrip [localTripId=%s, serverTripId=%s, description=%s, startTime=%s, endTime=%s, startMileage=%s, endMileage=%s, from=%s, to=%s, vehicleReg=%s, excluded=%s, gpsDistance=%s]", localTripId, serverTripId, description, startTime, endTime, startMileage, endMileage, from, to, vehicleReg, excluded ? "true" : "false", gpsDistance);
        }
        
    }
    
    /**
     * One detected event tied to a trip. writeToEvents must run first, because it stores the
     * inserted row id in eventId. endEvent then sets the end values, and writeEventEnd writes them
     * to that row.
     */
    public static class TripEvent {
        private TripEventType type;
        private String threshold;
        private String started;
        private String stopped;
        private double lngStart;
        private double lngStop;
        private double latStart;
        private double latStop;
        private long localTripId;
        private long serverTripId;
        private boolean excluded;
        private long eventId;

        public TripEvent(long localtripid, long servertripid, TripEventType type, String threshold, String started,
                double lngStart, double latStart, boolean excluded) {
            this.type = type;
            this.threshold = threshold;
            this.started = started;
            this.lngStart = lngStart;
            this.latStart = latStart;
            this.localTripId = localtripid;
            this.serverTripId = servertripid;
            this.excluded = excluded;
        }

        public boolean matchesThreshold(String threshold) {
            return this.threshold == threshold;
        }

        public void endEvent(String stopped, double lngStop, double latStop) {
            this.stopped = stopped;
            this.lngStop = lngStop;
            this.latStop = latStop;
        }

        public void writeToEvents() {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(GGDEventPointColumn.localTripId, (int)localTripId);
            cv.put(GGDEventPointColumn.serverTripId, (int)serverTripId);

            cv.put(GGDEventPointColumn.type, type.toString());
            cv.put(GGDEventPointColumn.startLongitude, lngStart);
            cv.put(GGDEventPointColumn.startLatitude, latStart);
            cv.put(GGDEventPointColumn.startTime, started);
            cv.put(GGDEventPointColumn.threshold, threshold);
            cv.put(GGDEventPointColumn.excluded, excluded ? "true" : "false");
            // insert returns -1 on failure, and in that case writeEventEnd later matches no row.
            eventId = db.insert("GGDGPSEvents", null, cv);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        public void writeEventEnd() {
            ContentValues cv = new ContentValues();
            cv.put(GGDEventPointColumn.endLongitude, lngStop);
            cv.put(GGDEventPointColumn.endLatitude, latStop);
            cv.put(GGDEventPointColumn.endTime, stopped);
            db.update("GGDGPSEvents", cv, GGDEventPointColumn.id + " = ?", new String[] { Long.toString(eventId) });
        }
    }
    
    /**
     * Stored by name in the type column through toString, and getStats queries by the same names,
     * so renaming a constant changes which stored rows it counts.
     */
    private enum TripEventType { HARSHBRAKING, HARSHACCEL, HARSHCORNERING, SPEEDING, TIMEOFDAY }

    /**
     * Backtick-quoted so that names such as from and to, which are SQL keywords, work in
     * ContentValues and WHERE clauses; unesc strips the quotes for cursor lookups.
     */
    private static final class GGDTripColumn {
        private static final String localTripId = "`localTripId`";
        private static final String serverTripId = "`serverTripId`";
        private static final String description = "`description`";
        private static final String startTime = "`startTime`";
        private static final String endTime = "`endTime`";
        private static final String startMileage = "`startMileage`";
        private static final String endMileage = "`endMileage`";
        private static final String from = "`from`";
        private static final String to = "`to`";
        private static final String vehicleReg = "`vehicleReg`";
        private static final String sentToServer = "`sentToServer`";
        private static final String excluded = "`excluded`";
        private static final String gpsDistance = "`gpsDistance`";
        
        private static final String latestTimePoint = "`latestTimePoint`";
    }
    
    /**
     * Backtick-quoted column names of GGDGPSPoints, stripped by unesc when read from a cursor.
     */
    private static final class GGDGPSPointColumn {
        private static final String id = "`id`";
        private static final String localTripId = "`localTripId`";
        private static final String timestamp = "`timestamp`";
        private static final String latitude = "`latitude`";
        private static final String longitude = "`longitude`";
        private static final String altitude = "`altitude`";
        private static final String speed = "`speed`";
        private static final String bearing = "`bearing`";
        private static final String horizontalAccuracy = "`horizontalAccuracy`";
        private static final String verticalAccuracy = "`verticalAccuracy`";
    }

    /**
     * Backtick-quoted column names of GGDGPSEvents; id is the column writeEventEnd matches on.
     */
    private static final class GGDEventPointColumn {
        private static final String id = "`id`";
        private static final String localTripId = "`localTripId`";
        private static final String serverTripId = "`serverTripId`";
        private static final String type = "`type`";
        private static final String startTime = "`startTime`";
        private static final String endTime = "`endTime`";
        private static final String startLongitude = "`startLongitude`";
        private static final String startLatitude = "`startLatitude`";
        private static final String endLongitude = "`endLongitude`";
        private static final String endLatitude = "`endLatitude`";
        private static final String threshold = "`threshold`";
        private static final String excluded = "`excluded`";
    }

	/**
	 * Compares zero-padded HH:mm strings as text, which orders them the same way as the times they
	 * represent.
	 */
	private static boolean inRange(String time, String range) {
	    try {
	        assert VALID_TIME.matcher(time).matches() : time;
	        assert VALID_RANGE.matcher(range).matches() : range;
	
	        // Both ends are inclusive. A range whose start is later than its end, such as
	        // "23:00-05:00", spans midnight: it matches from its start or up to its end. Any
	        // exception yields false.
	        boolean fromStart = time.compareTo(range.substring(0,5)) >= 0;
	        boolean toEnd = time.compareTo(range.substring(6)) <= 0;
	        // For example, "23:30" against "23:00-05:00" is true through fromStart while "12:00"
	        // is false; against "09:00-17:00" both conditions must hold, so "12:00" is true and
	        // "18:00" is false.
	        return range.substring(0,5).compareTo(range.substring(6)) <= 0 ? fromStart && toEnd : fromStart || toEnd;
	    } catch (Exception ex) { ex.printStackTrace(); }
	    return false;
	}

}
