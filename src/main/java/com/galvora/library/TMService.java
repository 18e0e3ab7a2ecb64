/*
 * Process-wide facade that starts TMServiceClass with a driver token and passes its "tmservice
 * intent" broadcasts on to an OnServiceCompleteListener. It does this through a receiver
 * registered at runtime. The status queries go to the shared TMFlightRecorder or to TMUtilities.
 * Every method uses the static context, so getSharedInstance must be called with a Context first.
 */
package com.galvora.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.galvora.FRUtilities.TMFlightRecorder;
import com.galvora.FRUtilities.TMUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class TMService {
    private static TMService        _tmService          = null;
    /**
     * Set only by the first getSharedInstance call; Contexts passed later are ignored.
     */
    private static Context          context             = null;
    private static BroadcastReceiver receiver           = null;
    /**
     * Tracks whether receiver is currently registered, so that it is unregistered at most once.
     */
    private static boolean registered = false;

    public static TMService getSharedInstance(Context mainContext) {
        if (_tmService == null){
            _tmService = new TMService();
            context = mainContext;
        }
        return _tmService;
    }

    /**
     * A null or empty token reports failure at once and does not start the service.
     */
    public void startServiceWithUserToken( final String driverToken, final OnServiceCompleteListener completion) {

        if (driverToken!=null&&!driverToken.equals("")) {

            Intent tmServiceIntent = new Intent(context, TMServiceClass.class);
            tmServiceIntent.putExtra("token", driverToken);

            // Each call builds a new receiver and replaces the one held in the field.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (completion!=null) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            String frCompletion = bundle.getString("completion");
                            String message = bundle.getString("message");

                            // These strings match the "completion" values sent by TMServiceClass.
                            if (frCompletion.equals("success")) {
                                completion.onSuccess(message);
                            } else if (frCompletion.equals("progress")) {
                                // The enum comes back as a Serializable extra and is cast back to
                                // TMTripState.
                                TMTripState tripState = (TMTripState)bundle.get("state");
                                completion.onProgress(tripState, message);
                            } else if (frCompletion.equals("failed")) {
                                // Only failure unregisters the receiver. Success and progress keep
                                // it listening for more broadcasts.
                                if (registered)
                                    context.unregisterReceiver(receiver);
                                registered = false;

                                completion.onFailure(message);
                            }
                        }
                    }
                }
            };

            // From API 33 an export flag is passed. RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, new IntentFilter("tmservice intent"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter("tmservice intent"));
            }
            // The receiver is registered before the service starts, so the service's first
            // broadcast is not missed.
            registered = true;
            context.startService(tmServiceIntent);

        } else if (completion!=null) completion.onFailure("Driver token is invalid");
    }

    public void stopTMService() {

        // Does nothing unless the recorder reports that it is running. In that case the receiver
        // also stays registered.
        if (isFlightRecorderRunning()){
            if (registered)
                context.unregisterReceiver(receiver);
            registered = false;
            context.stopService(new Intent(context, TMServiceClass.class));
        }

    }

    public ArrayList<HashMap<String, String>> fetchTripsSummary() {
        TMFlightRecorder frService = TMFlightRecorder.getSharedInstance(context);
        return frService.fetchTripsSummary();
    }

    public boolean isFlightRecorderRunning(){
        return TMFlightRecorder.getSharedInstance(context).isFlightRecorderRunning();
    }

    public boolean isGPSConnected(){
        return TMUtilities.isLocationServiceAllowed(context);
    }

    public boolean isRuntimePermissionGranted(){
        return TMUtilities.runtimePermissionAllowed(context);
    }

}
