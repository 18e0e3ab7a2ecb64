/*
 * Drives the recorder through three trips with GPS fixes to check what starts and ends a trip. A
 * speed trigger starts each one; the saved depot geofence, the trip timeout and the rate-my-drive
 * mileage limit each end one. Settings and a depot fence are written into ggdConfig.db before the
 * recorder starts, so it reads them. Fixes move north along longitude -1.03, west of the fence,
 * except one placed inside it. Trips come from GGDTripDb, and the assertions treat index 0 as the
 * latest trip.
 */
package com.galvora.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galvora.FRUtilities.GGDTripDb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {

    @Rule
    public RecorderRule recorder = new RecorderRule();

    // Just west of the depot
    private double latitude = 53.505;

    /** Settings and fences a previous run saved; geofences are read from them when the recorder starts. */
    private void savedSettingsWithTheDepot() {
        // Runs before recorder.start, so the file already exists when the recorder reads its
        // settings.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(recorder.app.getDatabasePath("ggdConfig.db"), null);
        // Every column is TEXT and only useGeoFences and useMinSpeedTrigger get values; the rest
        // stay null in the one settings row.
        db.execSQL("CREATE TABLE GGDConfig (`tripCaptureDesc` TEXT, `tripCaptureOdometer` TEXT, `units` TEXT, `autoStart` TEXT,"
                + " `samplingRate` TEXT, `wifiOnly` TEXT, `vehicleRequired` TEXT, `alarmNumber` TEXT, `alarmNumberCountryCode` TEXT,"
                + " `vehicleReg` TEXT, `useGeoFences` TEXT, `minimumSpeed` TEXT, `useMinSpeedTrigger` TEXT, `tripTimeOut` TEXT,"
                + " `maxSpeedLimit` TEXT, `fnolMagnitude` TEXT, `fnolDurationBefore` TEXT, `fnolDurationAfter` TEXT,"
                + " `harshBrakingThreshold` TEXT, `harshAccThreshold` TEXT, `rateMyDriveLimit` TEXT, `preTripMode` TEXT,"
                + " `gpsAccuracy` TEXT, `gpsTriggerDistance` TEXT, `gpsFrequency` TEXT, `preScoreMileage` TEXT)");
        db.execSQL("CREATE TABLE geofences (`gfname` TEXT, `lng1` TEXT, `lat1` TEXT, `lng2` TEXT, `lat2` TEXT, `type` TEXT)");
        ContentValues settings = new ContentValues();
        settings.put("useGeoFences", "true");
        settings.put("useMinSpeedTrigger", "true");
        db.insert("GGDConfig", null, settings);
        ContentValues depot = new ContentValues();
        depot.put("gfname", "Depot");
        // The fence spans longitude -1.02 to -1.00 and latitude 53.50 to 53.52, so fixes at -1.03
        // stay outside it.
        depot.put("lng1", "-1.0200");
        depot.put("lat1", "53.5000");
        depot.put("lng2", "-1.0000");
        depot.put("lat2", "53.5200");
        depot.put("type", "1");
        db.insert("geofences", null, depot);
        // user_version 1 marks the schema as already created; an SQLiteOpenHelper at version 1
        // opening this file would call neither onCreate nor onUpgrade.
        db.setVersion(1);
        db.close();
    }

    /**
     * Each fix moves latitude by step degrees, and the field keeps its value across calls, so each
     * drive carries on north from where the last stopped; 0.0001 degrees is about 11 m.
     */
    private void drive(int fixes, float metresPerSecond, double step) {
        for (int i = 0; i < fixes; i++) {
            latitude += step;
            recorder.fix(latitude, -1.03, metresPerSecond);
        }
    }

    private ArrayList<GGDTripDb.GGDTrip> trips() {
        return GGDTripDb.getAllTrips();
    }

    @Test
    public void speedStartsTripsAndTheDepotTheTimeoutAndTheMileageLimitEndThem() {
        savedSettingsWithTheDepot();
        recorder.start("drv-6d03-depot");
        assertEquals("success: FR started", recorder.awaitReport("success"));

        // 4 m/s is under the driver's 10 mph trigger
        drive(5, 4, 0.0001);
        assertEquals(0, trips().size());

        // One fix at 15 m/s, about 34 mph, is over the trigger and starts the first trip.
        drive(1, 15, 0.0001);
        recorder.awaitReport("TMLocalTripStarted");
        drive(5, 15, 0.0001);
        // This fix is inside the fence (53.51 between 53.50 and 53.52, -1.01 between -1.02 and
        // -1.00), which ends the first trip; it does not move the latitude field.
        recorder.fix(53.51, -1.01, 15);
        recorder.await(() -> trips().size() == 1 && trips().get(0).endTime != null);

        // A second trip; slowing down leaves the one-minute trip timeout to end it at its last fix
        recorder.reports.clear();
        // The field still holds 53.5061 after eleven steps, so driving resumes at 53.5062 and
        // -1.03, outside the fence.
        drive(1, 15, 0.0001);
        recorder.awaitReport("TMLocalTripStarted");
        drive(5, 15, 0.0001);
        // A single 2 m/s fix drops under the trigger without ending the trip, so index 0, the new
        // trip, stays open.
        drive(1, 2, 0.0001);
        assertNull(trips().get(0).endTime);
        // The trip timeout is one minute, so this waits up to 90 s of real time, running the
        // looper, for TMLocalTripEnded.
        long deadline = System.currentTimeMillis() + 90000;
        while (recorder.reports.indexOf("TMLocalTripEnded") < 0 && System.currentTimeMillis() < deadline) {
            recorder.await(() -> true);
        }
        recorder.awaitReport("TMLocalTripEnded");
        recorder.await(() -> trips().get(0).endTime != null);

        // A long third trip passes the driver's 2 mile rate-my-drive limit, which ends it and starts no more
        recorder.reports.clear();
        // 0.003 degrees is about 334 m a fix, so the 2 mile (about 3.2 km) limit is passed within
        // about ten fixes of the 31.
        drive(1, 15, 0.003);
        recorder.awaitReport("TMLocalTripStarted");
        drive(30, 15, 0.003);
        recorder.await(() -> trips().size() == 3 && trips().get(0).endTime != null);
        // Five more fixes above the trigger must not start a fourth trip once the limit has been
        // reached.
        drive(5, 15, 0.003);
        assertEquals(3, trips().size());
        assertNotNull(trips().get(0).gpsDistance);
    }
}
