/*
 * Uploads locally recorded trips to a server through GGD, one trip at a time and oldest first.
 * UploadTrip's static methods forward to one lazily created TripUploader, which runs a daemon
 * Timer that calls beginUpload every two minutes. Each round closes stale trips except the one
 * being recorded and starts a server trip if the oldest has no server id. sendGPSPoints then sends
 * point bundles, re-calling itself until none remain, and ends and removes the trip before moving
 * to the next. The uploading flag, shared by timer rounds and response callbacks, keeps rounds
 * from overlapping, and Wi-Fi state gates rounds when the config is Wi-Fi only.
 */
package com.galvora.FRUtilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrolio.framework.CyrolioLogger;
import com.cyrolio.framework.Communications;
import com.cyrolio.framework.Config;
import com.cyrolio.framework.communications.GGD;
import com.galvora.library.TMTripState;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UploadTrip {

    /**
     * The database is initialized before upload() because the timer's first run fires immediately,
     * with zero delay, and reads GGDTripDb.
     */
    public UploadTrip(Context ctx){
        GGDTripDb.initialize(ctx);
        TripUploader.getUploader(ctx).upload();
    }

    public static void startUploadingTrip(Context ctx) {
        TripUploader.getUploader(ctx).beginUpload();
    }

    public static void updateWifiNetworkInfo(Context ctx, Boolean aIsWifiConnected){

        // Wi-Fi changes are passed on only while getFlightHasStarted is true; at other times they
        // are dropped and the stored flag keeps its old value.
        if(TMGoogleLocationManager.getLManager(ctx).getFlightHasStarted()){
            TripUploader.getUploader(ctx).updateWifiNetworkInfo(aIsWifiConnected);
        }
    }

    public static void stopUploadTimer(Context ctx){
        TripUploader.getUploader(ctx).cancelTimer();
    }

    private static final class TripUploader {
        private static final String LOG_TAG = "CYROLIO";
        /**
         * Built once from the first Context passed to getUploader; contexts passed on later calls
         * are ignored.
         */
        private static TripUploader uploader = null;
        private Context ctx;
        private Timer timer;
        /**
         * Counts consecutive rounds skipped while uploading is still true; it is reset whenever a
         * round goes ahead.
         */
        private int uploadcount = 0;
        Boolean isWifiOnly = false;
        /**
         * Static and seeded once in getUploader from the active network, then overwritten by each
         * updateWifiNetworkInfo call.
         */
        static Boolean isWifiConnected = false;
        private static NetworkInfo mWifi;
        private GGDConfig config = null;
        /**
         * Volatile because it is also written outside the synchronized methods, by
         * updateWifiNetworkInfo and the GGD response callbacks.
         */
        private volatile boolean uploading = false;
        private CyrolioLogger logger;

        private TripUploader(Context ctx){
            this.ctx = ctx;
            logger = CyrolioLogger.getLogger();
            logger.appendLog("Starting trip uploader");

            config = GGDConfig.getGGDConfig(ctx);
            // Read once at construction, so a later change to the config's Wi-Fi-only setting is
            // not seen by this instance.
            isWifiOnly = config.getWifiOnly();
        }

        /**
         * Synchronized so that two first calls cannot each create an instance.
         */
        public static synchronized TripUploader getUploader(Context ctx) {
            if (uploader == null) {
                uploader = new TripUploader(ctx);
                ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo info = connManager.getActiveNetworkInfo();

                // Counts as Wi-Fi only when the active network is Wi-Fi and connected; with no
                // active network the flag stays false.
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()){
                    isWifiConnected = true;
                }
            }
            return uploader;
        }

        public void updateWifiNetworkInfo(Boolean aIsWifiConnected){

            isWifiConnected = aIsWifiConnected;

            // Outside Wi-Fi-only mode a change only updates the flag; in that mode a connect with
            // no upload running restarts the timer, and otherwise the timer is cancelled.
            if(isWifiOnly){
                if(isWifiConnected && !uploading){
                    upload();
                } else {
                    cancelTimer();
                }
            }
        }

        private synchronized void cancelTimer(){
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Does nothing while a timer exists; the period is 60 * 1000 * 2 = 120000 ms, so rounds
         * run at 0 s, then about every two minutes after the previous run.
         */
        public synchronized void upload() {

            if (timer == null) {
                timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    public void run() {
                        beginUpload();
                    }
                }, 0, 60 * 1000 * 2);
            }
        }

        private synchronized void beginUpload() {
            // Clearing the flag here lets the first round after Wi-Fi returns start a new upload
            // without waiting out the skip counter.
            if (isWifiOnly && !isWifiConnected) {
                uploading = false;
                return;
            }
            // An upload still marked as running is retried after five skipped rounds
            if (uploading && uploadcount < 5) {
                uploadcount = uploadcount + 1;
                return;
            }
            // Worked case: a round starts at minute 0 and its flag stays set; the rounds at
            // minutes 2 to 10 raise the count to 5, and the round at minute 12 falls through and
            // starts over.
            uploadcount = 0;

            uploading = true;

            final long currentTripID = TripRecorder.getRecorder(ctx).tripid;

            // Passing the recorder's current trip id leaves the trip still being recorded open.
            GGDTripDb.closeAllUnclosedTripsExclude(currentTripID);

            final GGDTripDb.GGDTrip oldestTrip = GGDTripDb.getOldestTrip();
            if (oldestTrip != null) {
                // A server id of -1 means the server has no trip yet; the id is saved in memory
                // and in the database before points are sent, so later rounds take the else
                // branch.
                if (oldestTrip.serverTripId == -1) {
                    // An empty DeviceId config value is sent as 0; any other value is parsed as an
                    // int.
                    GGD.startTrip(new Communications.CyrolioResponseHandler<Double>() {

                        @Override
                        public void onSuccess(double tripid) {
                            TMTripManager.getPreTripManager(ctx).postProgress(TMTripState.TMServerTripStarted, "tripid:" + (long) tripid);
                            oldestTrip.serverTripId = (long) tripid;
                            GGDTripDb.setServerId(oldestTrip, (long) tripid);
                            sendGPSPoints(oldestTrip);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            t.printStackTrace();
                            // Clearing the flag lets the next timer round try this trip again.
                            uploading = false;
                        }
                    }, oldestTrip.vehicleReg, oldestTrip.description, oldestTrip.startMileage, oldestTrip.startTime, oldestTrip.from, oldestTrip.to, Integer.parseInt("".equals(Config.get(Config.Cyrolio.DeviceId)) ? "0" : Config.get(Config.Cyrolio.DeviceId)));
                } else {
                    sendGPSPoints(oldestTrip);
                }
            } else {
                uploading = false;
                // With no trips left, the timer is kept while a flight has started, so newly
                // recorded trips are still picked up.
                if (!TMGoogleLocationManager.getLManager(ctx).getFlightHasStarted()) {
                    cancelTimer();
                }
            }
        }

        /**
         * Sends as follows: no points on an ended trip ends and removes it; more than 50 points,
         * or any points on an ended trip, are sent as a bundle; an open trip with 1 to 50 points,
         * say 30, waits for a later round.
         */
        private void sendGPSPoints(final GGDTripDb.GGDTrip oldestTrip) {

            // Trip events are given the server id on every pass, before points are read.
            GGDTripDb.updateTripEvents(oldestTrip.localTripId, oldestTrip.serverTripId);
            final ArrayList<GGD.Location> points = GGDTripDb.getPoints(oldestTrip);
            if (points.size() == 0) {
                if (oldestTrip.endTime != null) {
                    GGD.endTrip(new Communications.CyrolioResponseHandler<Double>() {
                        @Override
                        public void onSuccess(double value) {
                            TMTripManager.getPreTripManager(ctx).postProgress(TMTripState.TMserverTripEnded, "tripid:" + oldestTrip.serverTripId);
                            GGDTripDb.removeTrip(oldestTrip);
                            uploading = false;
                            // The flag is cleared first so this direct call is not treated as a
                            // skipped round, and the next trip starts without waiting for the
                            // timer.
                            beginUpload();

                        }

                        @Override
                        public void onFailure(Throwable t) {
                            uploading = false;
                        }
                    }, (int)oldestTrip.serverTripId, oldestTrip.endMileage, oldestTrip.endTime);
                } else {
                    uploading = false;
                }
            } else if (points.size() > 50 || oldestTrip.endTime != null) {
                GGD.sendGPSBundle(new Communications.CyrolioResponseHandler<GGD.Void>() {
                    @Override
                    public void onSuccess() {
                        // Removes as many points as were sent, then re-calls itself with uploading
                        // still true, so one round drains the trip batch by batch.
                        GGDTripDb.removeGPSPoints(oldestTrip, points.size());
                        sendGPSPoints(oldestTrip);
                        TMTripManager.getPreTripManager(ctx).postProgress(TMTripState.TMTripGpsPointsUploaded, "servertripid:" + oldestTrip.serverTripId + ", size:" + points.size());
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        uploading = false;
                    }
                }, oldestTrip.serverTripId, points);
            } else {
                uploading = false;
            }
        }
    }

}
