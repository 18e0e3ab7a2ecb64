/*
 * Records one trip end to end through the running service. The test starts a driver with a speed
 * trigger, feeds 30 fixes at 15 m/s, then stops the service, which ends the trip. It then checks
 * the summary, uploads the trip to the stub server and compares the server's copy with the local
 * one. That comparison includes storing the server's tripId as serverTripId. The upload runs after
 * the service is destroyed, so it works only from what GGDTripDb stored.
 */
package com.galvora.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.cyrolio.framework.Config;
import com.galvora.FRUtilities.GGDTripDb;
import com.galvora.FRUtilities.UploadTrip;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripRecordingTest {

    @Rule
    public RecorderRule recorder = new RecorderRule();

    @Test
    public void recordsATripFromFixesThenUploadsAndSummarisesIt() {
        TMService tm = TMService.getSharedInstance(recorder.app);
        recorder.start("drv-4b9e-speed");
        assertEquals("success: FR started", recorder.awaitReport("success"));
        assertTrue(tm.isFlightRecorderRunning());
        assertEquals("drv-4b9e-speed", Config.get("driverToken"));
        // A successful start is also expected to leave a non-empty device id in Config.
        assertFalse(Config.get("cyrolio/device_id").isEmpty());
        // Fixes are fed only after the GPS listener is registered; simulateLocation before then
        // would reach no one.
        recorder.await(() -> !shadowOf(recorder.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // 15 m/s is about 34 mph, over the driver's 10 mph trigger
        recorder.fix(53.50, -1.10, 15);
        recorder.awaitReport("TMLocalTripStarted");
        for (int i = 1; i < 30; i++) {
            recorder.fix(53.50 + i * 0.0002, -1.10, 15);
        }
        recorder.awaitReport("TMTripGpsPointsCached");

        tm.stopTMService();
        recorder.service.destroy();
        // The trip is ended after the stop, not within it, so the test waits until its end time is
        // set.
        recorder.await(() -> GGDTripDb.getAllTrips().size() == 1 && GGDTripDb.getAllTrips().get(0).endTime != null);
        assertFalse(tm.isFlightRecorderRunning());
        assertTrue(shadowOf(recorder.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        List<HashMap<String, String>> summary = tm.fetchTripsSummary();
        assertEquals(1, summary.size());
        int points = Integer.parseInt(summary.get(0).get("gpsCount"));
        // At least 29 of the 30 fixes sent must be stored.
        assertTrue(points >= 29);
        assertEquals("false", summary.get(0).get("isUploaded"));
        assertNotNull(summary.get(0).get("gpsFirst"));

        UploadTrip.startUploadingTrip(recorder.app);
        recorder.await(() -> "true".equals(tm.fetchTripsSummary().get(0).get("isUploaded")));
        JsonObject trip = recorder.server.trips().get(0);
        // The server must have received every stored point, the same count as the local gpsCount.
        assertEquals(points, trip.getAsJsonArray("points").size());
        assertNotNull(trip.get("endTime"));
        assertEquals("AB12 CDE", trip.get("vehicleReg").getAsString());
        assertEquals("true", tm.fetchTripsSummary().get(0).get("isUploaded"));
        // After upload, the local summary holds the id the server gave the trip.
        assertEquals(trip.get("tripId").getAsString(), tm.fetchTripsSummary().get(0).get("serverTripId"));
    }
}
