/*
 * Stand-in for Google Play services (a program on the device, absent under Robolectric). On a
 * device, Play services sends each detected activity to the pending intent it keeps; here the
 * intent is kept, and whoever plays the detector sends the result to it.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognitionApi {

    private PendingIntent callbackIntent;

    public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        this.callbackIntent = callbackIntent;
    }

    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        if (callbackIntent != null && callbackIntent.equals(this.callbackIntent)) {
            this.callbackIntent = null;
        }
    }
}
