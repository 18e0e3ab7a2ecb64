/*
 * Watches device motion through activity recognition and uses it to wake location tracking.
 * startMotionChecking tears down any earlier session, then connects a GoogleApiClient whose
 * results go by PendingIntent to the recognition service, and registers a receiver for that
 * service's "ImActive" broadcast. When no trip is running, each broadcast starts pre-trip tracking
 * and the assessor's timeout. stopMotionChecking undoes the update request, the connection and the
 * receiver. The two static counters are shared by all callers.
 */
package com.galvora.FRUtilities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.galvora.library.TMActivityRecognitionIntentService;

import java.util.Timer;
import java.util.TimerTask;

public class TMGMotionManager {

    private Context context;
    private static TMGMotionManager _motionManager = null;

    private GoogleApiClient mGoogleApiClient;
    private PendingIntent mActivityRecognitionPendingIntent;
    private GGDConfig config;

    private BroadcastReceiver receiver;
    private Handler handler = null;

    private Boolean isInVehicle = false;
    private TimerTask timeout = null;
    private Timer timer = null;

    static int shouldStopTripRecording = 0;
    static int shouldStartTripRecording = 0;


    public TMGMotionManager(Context cxt) {
        this.context = cxt;
        config = GGDConfig.getGGDConfig(context);
        handler = new Handler();
    }

    public static synchronized TMGMotionManager getMotionManager(Context ctx) {
        if (_motionManager == null)
            _motionManager = new TMGMotionManager(ctx);
        return _motionManager;
    }

    public void startMotionChecking() {
        // Stopping first removes the earlier update request and unregisters the earlier receiver,
        // so a restart does not leave two receivers listening for "ImActive".
        stopMotionChecking();
        setupMotionCheck();
    }

    public void setupMotionCheck() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        if (mGoogleApiClient.isConnected()) {
                            // The 5 is the requested detection interval in milliseconds; the
                            // platform may deliver results less often.
                            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 5,
                                    mActivityRecognitionPendingIntent);
                        } else {
                            mGoogleApiClient.connect();
                        }
                    }


                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // Fall back to plain location tracking
                        TMGoogleLocationManager.getLManager(context).startLocationTracking();
                    }
                });

        mGoogleApiClient = builder.build();
        Intent intent = new Intent(context, TMActivityRecognitionIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated setups reuse one PendingIntent,
        // which lets removeActivityUpdates match the one that was registered.
        mActivityRecognitionPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mGoogleApiClient.connect();

        // Receive the "ImActive" broadcast sent by the activity recognition service
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stop motion checking if the flight recorder has not started or the pre-trip mode is not 2
                if (!TMGoogleLocationManager.getLManager(context).getFlightHasStarted() || TMTripManager.getPreTripManager(context).fetchPreTripMode() != 2) {
                    // This unregisters the receiver but does not return, so the trip checks below
                    // still run for the broadcast that has just arrived.
                    stopMotionChecking();
                }

                TripRecorder tr = TripRecorder.getRecorder(context);

                // With no trip running, pre-trip tracking starts and the assessor timer is reset;
                // if no trip begins within the trip timeout, the assessor returns to pre-trip
                // mode.
                if (!tr.tripRunning()) {
                    // Start location ;
                    TMGoogleLocationManager.getLManager(context).startLocationTracking();

                    TMGoogleLocationManager.autoAssessor flightAssessor = TMGoogleLocationManager.autoAssessor.sharedAssessor(context);
                    flightAssessor.restartTimer();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("ImActive");
        context.registerReceiver(receiver, filter);
    }


    /**
     * Always clears the stop count. From any count of 0 or more, the increment makes it positive,
     * so it is reset and true is returned; for example, 0 becomes 1 and the call answers true.
     */
    public static Boolean deviceIsInVehicle() {
        shouldStopTripRecording = 0;

        shouldStartTripRecording++;
        if (shouldStartTripRecording > 0) {
            shouldStartTripRecording = 0;
            return true;
        }
        return false;
    }

    /**
     * Needs two calls in a row with no deviceIsInVehicle between them: the first takes the count
     * to 1, and the second takes it to 2, which passes the > 1 test, resets it and ends the trip.
     */
    public void deviceCannotBeInVehicle() {
        shouldStopTripRecording++;
        if (shouldStopTripRecording > 1) {
            shouldStopTripRecording = 0;
            stopTripRecording();
        }
        shouldStartTripRecording = 0;

    }

    private void stopTripRecording() {
        // Initialize subsequent recording
        TMGoogleLocationManager.autoAssessor flightAssessor = TMGoogleLocationManager.autoAssessor.sharedAssessor(context);
        flightAssessor.stopTripAndRestartTripTracking();
    }

    public void stopMotionChecking() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Removal and disconnect are skipped for a client that is not connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient,
                    mActivityRecognitionPendingIntent);
            mGoogleApiClient.disconnect();
        }
        // Clearing the field makes repeat calls skip unregisterReceiver, which throws for a
        // receiver that is not registered.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }


}
