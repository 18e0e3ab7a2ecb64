/*
 * Checks that activity-recognition results gate GPS tracking for a driver whose settings ask for
 * motion detection first. Results go straight into TMActivityRecognitionIntentService. Tracking is
 * read from whether any listener is registered for the GPS provider.
 */
package com.galvora.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionTest {

    @Rule
    public RecorderRule recorder = new RecorderRule();

    private void detect(int activity, int confidence) {
        // Builds the intent Play services would deliver: a single DetectedActivity at the given
        // confidence, stamped with the current wall and elapsed times.
        Intent intent = new Intent(recorder.app, TMActivityRecognitionIntentService.class).putExtra(ActivityRecognitionResult.EXTRA_RESULT,
                new ActivityRecognitionResult(new DetectedActivity(activity, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // Runs the service's handler on the test thread instead of waiting for the OS to dispatch
        // the intent.
        Robolectric.buildIntentService(TMActivityRecognitionIntentService.class, intent).create().handleIntent();
        // An always-true condition makes await just run the main looper once, so work the service
        // posted takes effect before the check.
        recorder.await(() -> true);
    }

    private boolean tracking() {
        return !shadowOf(recorder.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
    }

    @Test
    public void beingInAVehicleArmsLocationTracking() {
        // This driver's settings ask for motion detection before location tracking
        recorder.start("drv-51c2-motion");
        assertEquals("success: FR started", recorder.awaitReport("success"));

        // The test expects in-vehicle at 40 followed by walking at 90 to leave tracking off, and
        // in-vehicle at 75 to start it.
        detect(DetectedActivity.IN_VEHICLE, 40);
        detect(DetectedActivity.WALKING, 90);
        assertEquals(false, tracking());

        detect(DetectedActivity.IN_VEHICLE, 75);
        assertTrue(tracking());
    }
}
