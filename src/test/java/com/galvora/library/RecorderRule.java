package com.galvora.library;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.galvora.imainstallation.StubRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the trip recorder as a caller and the device do: starts it through TMService, plays the
 * OS by running the service it asks for, and feeds location fixes. Each test class starts one
 * recorder, which is a set of process-wide singletons.
 */
public class RecorderRule extends StubRule {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    public ServiceController<TMServiceClass> service;
    private long time = System.currentTimeMillis();

    public final OnServiceCompleteListener listener = new OnServiceCompleteListener() {
        public void onSuccess(String userToken) {
            reports.add("success: " + userToken);
        }

        public void onProgress(TMTripState state, String tripDetails) {
            reports.add(state.name());
        }

        public void onFailure(String failureReason) {
            reports.add("failure: " + failureReason);
        }
    };

    @Override
    protected void before() throws Throwable {
        super.before();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the recorder for a driver and runs the service it asks the OS for. */
    public void start(String driverToken) {
        TMService.getSharedInstance(app).startServiceWithUserToken(driverToken, listener);
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(TMServiceClass.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    public String awaitReport(String prefix) {
        await(() -> last(prefix) != null);
        return last(prefix);
    }

    private String last(String prefix) {
        synchronized (reports) {
            for (int i = reports.size() - 1; i >= 0; i--) {
                if (reports.get(i).startsWith(prefix)) return reports.get(i);
            }
        }
        return null;
    }

    public LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Delivers a GPS fix at the given speed, one second after the last, a little further on. */
    public void fix(double latitude, double longitude, float metresPerSecond) {
        time += 1000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(metresPerSecond);
        location.setAccuracy(3);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        await(() -> true);
    }
}
