/*
 * Started Android service that runs the shared TMFlightRecorder with the token from its start
 * intent. It turns every listener callback into a package-restricted "tmservice intent" broadcast,
 * which TMService's receiver reads back. Stopping the service stops the recorder.
 */
package com.galvora.library;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.galvora.FRUtilities.TMFlightRecorder;

/**
 * This class is used as a formal service to wrap TMFlightRecorder and return messages back through BroadcastReceiver
 */

public class TMServiceClass extends Service {

    /**
     * Shared recorder, taken with the application context in onCreate.
     */
    private TMFlightRecorder tmService;

    /**
     *
     * Lifecycle methods
     *
     *************************************************************************************************************/

    public TMServiceClass() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate(){
        tmService = TMFlightRecorder.getSharedInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // The default onStartCommand calls onStart below and returns START_STICKY (1). ORing with
        // START_REDELIVER_INTENT (3) gives 3, so after a kill the system restarts the service with
        // the last intent.
        return super.onStartCommand(intent, flags, startId) | START_REDELIVER_INTENT;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        String driverToken = null;

        // With no extras the token stays null, and that null is passed to the recorder.
        Bundle extras = intent.getExtras();
        if(extras !=null)
             driverToken = (String)extras.get("token");

        tmService.startServiceWithUserToken(driverToken, new OnServiceCompleteListener() {
            @Override
            public void onSuccess(String userToken) {
                // setPackage keeps the broadcast inside this app, and the extra keys match what
                // TMService reads.
                Intent intent = new Intent("tmservice intent");
                intent.setPackage(getPackageName());
                intent.putExtra("completion", "success");
                intent.putExtra("message", userToken);
                sendBroadcast(intent);
            }

            @Override
            public void onProgress(TMTripState state, String tripDetails) {
                Intent intent = new Intent("tmservice intent");
                intent.setPackage(getPackageName());
                intent.putExtra("completion", "progress");
                // The enum is stored as a Serializable extra.
                intent.putExtra("state", state);
                intent.putExtra("message", tripDetails);
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(String failureReason) {
                Intent intent = new Intent("tmservice intent");
                intent.setPackage(getPackageName());
                intent.putExtra("completion", "failed");
                intent.putExtra("message", failureReason);
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops recording whenever the service is destroyed.
        tmService.stopTMService();
    }

}
