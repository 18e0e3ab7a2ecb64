package com.galvora.library;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.galvora.FRUtilities.GGDTripDb;
import com.galvora.FRUtilities.TMTripManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TripDbTest {

    @Test
    public void storedPointsGiveTheTripsMileageEventsAndStats() {
        GGDTripDb.initialize(RuntimeEnvironment.getApplication());
        TMTripManager.getPreTripManager(RuntimeEnvironment.getApplication()).initTMThread(null);
        long trip = GGDTripDb.startTrip("Depot", "Site", "", 0, "AB12 CDE", new Date());

        // one fix a second, 0.001 degrees of latitude (111.2 m) apart; 15 -> 19 m/s is a harsh
        // acceleration, 34 m/s (76 mph) is over the default 75 mph limit, 31 -> 26 m/s is harsh braking
        float[] speeds = {15, 15, 19, 19, 22, 25, 28, 31, 34, 35, 31, 26, 23};
        long time = System.currentTimeMillis();
        for (int i = 0; i < speeds.length; i++) {
            Location fix = new Location("gps");
            fix.setLatitude(53.5 + i * 0.001);
            fix.setLongitude(-1.1);
            fix.setSpeed(speeds[i]);
            fix.setAccuracy(3);
            fix.setTime(time + i * 1000);
            GGDTripDb.cacheGPSPoint(trip, fix);
        }
        GGDTripDb.endTrip(trip, new Date(), 12);

        assertEquals(13, GGDTripDb.getPointsToDisplay(GGDTripDb.getAllTrips().get(0)).size());
        assertEquals(1.334, GGDTripDb.getMileage(1), 0.001);
        assertEquals(1.334 * 0.6213, GGDTripDb.getMileage(0), 0.001);

        // stats count included trips only
        assertEquals(0, GGDTripDb.getStats(100).getSpeedings());
        assertEquals(1, GGDTripDb.updateTripExclusion(-1, false));
        GGDTripDb.PerformanceStats stats = GGDTripDb.getStats(100);
        assertEquals(1, stats.getAccelerations());
        assertEquals(1, stats.getBrakings());
        assertEquals(1, stats.getSpeedings());
        assertEquals(0, stats.getTimeOfDayViolations());
        assertEquals(1.334 * 0.6213, stats.getMileageSum(), 0.001);
    }
}
