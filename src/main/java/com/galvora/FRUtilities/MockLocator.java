/*
 * Feeds a test location provider with made-up fixes so location code can run without real GPS. The
 * first call to getMockLocator builds the single instance, which registers and enables the
 * provider, starts the thread, and schedules a timer that pushes a new fix about once per second.
 * Fixes are pushed from the timer's own thread, not from this HandlerThread. The instance lives in
 * a static field, so any Context passed on a later call is ignored.
 */
package com.galvora.FRUtilities;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

public class MockLocator extends HandlerThread {

    LocationManager mLocManager;

    /**
     * Static and created only once, so at most one repeating fix task exists per process.
     */
    private static Timer timer;
    private static String mTestProvider = "MOCKGPS";

    static MockLocator _mocklocator;

    public static MockLocator getMockLocator(Context ctx) {
        if (_mocklocator == null) {
            _mocklocator = new MockLocator(ctx);
            _mocklocator.start();

            if (timer == null) {
                timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {


                        double lng = -1.997774;
                        double lat = 53.334012;

                        // Adds jitter in [0, 0.00005) degrees, so fixes land near latitude 53.334,
                        // longitude -1.998.
                        _mocklocator.setMockLocation(lat + (Math.random() * 0.5 / 10000), lng + (Math.random() * 0.5 / 10000), 20.0f);

                    }
                }, 0, 1000); // timer is setup to trigger every second (wait time 0);
            }


        }
        return _mocklocator;
    }


    private MockLocator(Context ctx) {
        super("GGD.MockLocator");
        addMockLocationManager(ctx);
    }

    private void addMockLocationManager(Context ctx) {
        mLocManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // An already registered provider of this name is reused, so a second registration attempt
        // is avoided.
        if (mLocManager.getProvider(mTestProvider) == null) {
            mLocManager.addTestProvider(mTestProvider, false, false, true, false, false, false, false, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
        }
        mLocManager.setTestProviderEnabled(mTestProvider, true);
    }

    /**
     * Each fix is stamped with both wall-clock and elapsed-realtime time at the moment it is
     * pushed, so consumers see it as current; speed is in metres per second.
     */
    private void setMockLocation(double latitude, double longitude, float speed) {
        Location newLocation = new Location(mTestProvider);
        newLocation.setLatitude(latitude);
        newLocation.setLongitude(longitude);
        newLocation.setSpeed(speed);
        newLocation.setTime(System.currentTimeMillis());
        // A test provider takes only complete fixes: with an accuracy and an elapsed realtime.
        newLocation.setAccuracy(3.0f);
        newLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        mLocManager.setTestProviderLocation(mTestProvider, newLocation);
    }
}
