/*
 * Exercises GGDTripDb without the service: points are cached straight into two trips. The test
 * then checks display points, mileage in both units, the summary's start time, and the event
 * counts and mileage from getStats. A day trip of 13 fixes gives one harsh acceleration, one harsh
 * braking and one speeding. A night trip adds one time-of-day event, and excluding trips then
 * drops them from the stats.
 */
package com.galvora.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.galvora.FRUtilities.GGDTripDb;
import com.galvora.FRUtilities.TMTripManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TripDbTest {

    /**
     * Today's date at the given local hour and minute, with seconds and milliseconds zeroed, so
     * the day trip's start formats as 13:05:00.
     */
    private static long today(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private static void cache(long trip, long time, float speed, int i) {
        Location fix = new Location("gps");
        // Latitude rises 0.001 degrees per index while longitude stays fixed, so consecutive fixes
        // are one fixed step apart.
        fix.setLatitude(53.5 + i * 0.001);
        fix.setLongitude(-1.1);
        fix.setSpeed(speed);
        fix.setAccuracy(3);
        fix.setTime(time);
        GGDTripDb.cacheGPSPoint(trip, fix);
    }

    @Test
    public void storedPointsGiveTheTripsMileageEventsAndStats() {
        GGDTripDb.initialize(RuntimeEnvironment.getApplication());
        TMTripManager.getPreTripManager(RuntimeEnvironment.getApplication()).initTMThread(null);
        long time = today(13, 5);
        // The day trip starts at today's 13:05, the same time as its first fix.
        long trip = GGDTripDb.startTrip("Depot", "Site", "", 0, "AB12 CDE", new Date(time));

        // one fix a second, 0.001 degrees of latitude (111.2 m) apart; 15 -> 19 m/s is a harsh
        // acceleration, 34 m/s (76 mph) is over the default 75 mph limit, 31 -> 26 m/s is harsh braking
        float[] speeds = {15, 15, 19, 19, 22, 25, 28, 31, 34, 35, 31, 26, 23};
        for (int i = 0; i < speeds.length; i++) {
            cache(trip, time + i * 1000, speeds[i], i);
        }
        GGDTripDb.endTrip(trip, new Date(), 12);

        assertEquals(13, GGDTripDb.getPointsToDisplay(GGDTripDb.getAllTrips().get(0)).size());
        // Twelve gaps of 111.2 m make about 1334 m, so argument 1 gives 1.334 km and argument 0
        // gives 1.334 × 0.6213 miles.
        assertEquals(1.334, GGDTripDb.getMileage(1), 0.001);
        assertEquals(1.334 * 0.6213, GGDTripDb.getMileage(0), 0.001);
        // The summary's tripStart is expected to end with the local start time.
        assertTrue(TMService.getSharedInstance(RuntimeEnvironment.getApplication()).fetchTripsSummary().get(0).get("tripStart").endsWith(" 13:05:00"));

        // a trip whose exclusion was never set counts
        GGDTripDb.PerformanceStats stats = GGDTripDb.getStats(100);
        assertEquals(1, stats.getAccelerations());
        assertEquals(1, stats.getBrakings());
        assertEquals(1, stats.getSpeedings());
        assertEquals(0, stats.getTimeOfDayViolations());
        assertEquals(1.334 * 0.6213, stats.getMileageSum(), 0.001);

        // driving at night is one time-of-day event however many fixes it has; a slower fix within
        // the same second is no harsh braking
        time = today(23, 0);
        long night = GGDTripDb.startTrip("Site", "Depot", "", 0, "AB12 CDE", new Date(time));
        for (int i = 0; i < 6; i++) {
            cache(night, time + i * 1000, 10, i);
        }
        // Half a second after the fix at 5000 ms, speed falls from 10 to 9 m/s; the test expects
        // this to add no braking, so the count stays 1.
        cache(night, time + 5500, 9, 6);
        GGDTripDb.endTrip(night, new Date(), 14);
        stats = GGDTripDb.getStats(100);
        assertEquals(1, stats.getTimeOfDayViolations());
        assertEquals(1, stats.getBrakings());

        // an excluded trip does not count
        assertEquals(2, GGDTripDb.updateTripExclusion(-1, true));
        // updateTripExclusion(-1, true) is expected to mark both trips and return 2, after which
        // their speeding no longer counts.
        assertEquals(0, GGDTripDb.getStats(100).getSpeedings());
    }
}
