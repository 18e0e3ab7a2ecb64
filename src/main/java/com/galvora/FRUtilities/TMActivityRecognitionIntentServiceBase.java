/*
 * Handles activity recognition results, which arrive as intents on the service's worker thread;
 * intents without a result are ignored. While the flight recorder is off, any result turns motion
 * checking off. Once it is on, the most probable activity goes to
 * TMUtilities.processMotionActivity, and a true answer sends the "ImActive" broadcast that the
 * motion manager's receiver acts on.
 */
package com.galvora.FRUtilities;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.galvora.library.TMActivityRecognitionIntentService;

public class TMActivityRecognitionIntentServiceBase extends IntentService {

    private final String TAG = TMActivityRecognitionIntentService.class.getSimpleName();

    public TMActivityRecognitionIntentServiceBase() {
        super("TMActivityRecognitionIntentServiceBase");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            // Only the single most likely activity is judged; lower-ranked ones are dropped.
            DetectedActivity detectedActivity = result.getMostProbableActivity();


            // Stop motion activity checking if the flight recorder has not started
            if (!TMGoogleLocationManager.getLManager(getApplicationContext()).getFlightHasStarted()) {
                TMGMotionManager.getMotionManager(getApplicationContext()).stopMotionChecking();
            } else {
                if (TMUtilities.processMotionActivity(detectedActivity)) {
                    Intent newIntent = new Intent("ImActive");
                    sendBroadcast(newIntent);
                }
            }
        }
    }

}
