/*
 * Runs fused location updates for the flight recorder in two modes, pre-trip and trip, and decides
 * when trips start and end. Almost all state is static and shared, and the constructor reassigns
 * it, so getLManager must have built the manager before the static methods run. While the recorder
 * flag is on, each valid fix goes to autoAssessor, which applies the mileage limit, geofences and
 * minimum speed; the fix is also cached for a running trip. The assessor's one-shot timer ends a
 * quiet trip and returns to pre-trip tracking through the handler.
 */
package com.galvora.FRUtilities;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galvora.library.TMTripState;

import java.util.Timer;
import java.util.TimerTask;

public class TMGoogleLocationManager {
    private static final float requiredGPSAccuracyMeters = 5;
    /**
     * Multiplies a speed in metres per second to give miles per hour; 10 m/s gives about 22.37
     * mph.
     */
    private static final double mpsToMph = 2.23693629;

    private static Context context;
    private static GoogleApiClient mGoogleApiClient;
    private static LocationRequest mLocationRequest;
    private static GGDConfig config;
    private static TMGoogleLocationManager.autoAssessor flightAssessor;

    private static int gpsPoints = 0;

    private static TMGoogleLocationManager locationManager = null;
    static boolean tripStarted = false;      // Indicates that a trip has started

    /**
     * Gates the listener: any fix that arrives while this is false is dropped.
     */
    private static boolean flightRecorderStarted = false;
    private static Handler handler = null;

    // Listener for location
    private static LocationListener lListener = new LocationListener() {

        /**
         * Location listener callback
         */
        @Override
        public void onLocationChanged(Location location) {
            if (flightRecorderStarted && TMUtilities.isValidLocation(location)) {

                if (flightAssessor == null) {
                    flightAssessor = TMGoogleLocationManager.autoAssessor.sharedAssessor(context);
                }

                flightAssessor.assessRecording(location);
                TripRecorder tr = TripRecorder.getRecorder(context);
                // Points are cached under the running trip's id only; fixes between trips still
                // drive start and stop decisions but are not stored.
                if (tr.tripRunning()) {
                    GGDTripDb.cacheGPSPoint(tr.tripid, location);
                }
            }
        }
    };


    public static synchronized TMGoogleLocationManager getLManager(Context ctx) {
        if (locationManager == null)
            locationManager = new TMGoogleLocationManager(ctx);
        return locationManager;
    }


    // We want to use this class as a singleton
    public TMGoogleLocationManager(Context cxt) {
        super();

        // new Handler() binds to the Looper of the constructing thread, so tasks posted later from
        // timer threads run on that thread.
        handler = new Handler();
        context = cxt;
        flightRecorderStarted = false;

        config = GGDConfig.getGGDConfig(context);
        flightAssessor = TMGoogleLocationManager.autoAssessor.sharedAssessor(context);

        mLocationRequest = new LocationRequest();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Every connection, including one made again after stopFlightRecording,
                        // starts in pre-trip mode.
                        createPreTripLocationRequest();
                        startLocationUpdates();
                    }


                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                });

        // The client is built but not connected here; startLocationTracking connects it, and
        // onConnected then installs the pre-trip request.
        mGoogleApiClient = builder.build();
    }

    protected static void createPreTripLocationRequest() {

        int pretripMode = TMTripManager.getPreTripManager(context).fetchPreTripMode();

		/*
            Determine the smallest displacement the system will respond to
		 */
        if (pretripMode == 2 || pretripMode == 3) {

            int distance = config.getGpsTriggerDistance();
            int frequency = (int) config.getGpsFrequency();

            mLocationRequest.setSmallestDisplacement(distance);
            mLocationRequest.setInterval(frequency * 1000); // in milliseconds
            mLocationRequest.setFastestInterval(4 * 1000); // in milliseconds
            mLocationRequest.setPriority(getAccuracyFromSettings());

        } else {

            // The displacement is set to 1 meter
            // Location update interval is taken from the configured GPS frequency
            mLocationRequest.setSmallestDisplacement(1);
            int frequency = (int) config.getGpsFrequency();

            mLocationRequest.setInterval(frequency * 1000); // in milliseconds
            // The fastest interval equals the interval, so requests from other apps cannot push
            // fixes here faster than the configured frequency.
            mLocationRequest.setFastestInterval(frequency * 1000); // in milliseconds
            mLocationRequest.setPriority(getAccuracyFromSettings());
        }
    }


    protected static void createTripLocationRequest() {
        // Set the smallest displacement the system will respond to
        // For now set it to zero to get all movement details
        mLocationRequest.setSmallestDisplacement(0);

        // The sampling rate is in seconds, and the accuracy setting is ignored; a rate of 1 gives
        // one high-accuracy fix per 1000 ms.
        int samplingRate = config.getSamplingRate();
        mLocationRequest.setInterval(samplingRate * 1000); // In milliseconds
        mLocationRequest.setFastestInterval(
                samplingRate * 1000); // In milliseconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected static void startLocationUpdates() {
        // Registering the same listener again replaces its earlier request, which is how switching
        // between the pre-trip and trip requests takes effect.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, lListener);
    }

    protected static void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, lListener);
        }
    }

    private static int getAccuracyFromSettings() {
        // Setting 2 maps to balanced power, 3 to low power, and any other value to high accuracy.
        int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;

        int trGpsAccuracy = config.getGpsAccuracy();
        if (trGpsAccuracy == 2)
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        else if (trGpsAccuracy == 3)
            priority = LocationRequest.PRIORITY_LOW_POWER;

        return priority;
    }

    // Start location tracking for pre trip,
    public void startLocationTracking() {
        // If the client is not yet connected, onConnected applies the request later, so both paths
        // end in pre-trip updates.
        if (mGoogleApiClient.isConnected()) {
            createPreTripLocationRequest();
            startLocationUpdates();
        } else {
            mGoogleApiClient.connect();
        }
    }

    public boolean hasTripStarted() {
        return tripStarted;
    }


    public static void startTripRecording() {
        tripStarted = true;
        createTripLocationRequest();
        startLocationUpdates();
    }


    public static void stopTripRecording() {
        tripStarted = false;
        // Removes all updates; tracking stays off until something restarts it, as
        // endTripAndStartPreTripMode does.
        stopLocationUpdates();
    }

    public static void endTripAndStartPreTripMode() {

        // The work is posted to the handler's thread because the assessor's timer thread reaches
        // this; handler is set only by the constructor.
        handler.post(new Runnable() {
            @Override
            public void run() {

                stopTripRecording();
                // Start the pretrip  manager
                TMTripManager.getPreTripManager(context).reStartPreTripRecorder();
            }
        });
    }

    public void stopFlightRecording() {
        // Clearing the flag first makes the listener drop any fix that arrives before the updates
        // are removed.
        flightRecorderStarted = false;
        stopTripRecording();
        mGoogleApiClient.disconnect();
    }


    public static void setFlightHasStarted(boolean hasStarted) {
        TMGoogleLocationManager.flightRecorderStarted = hasStarted;
    }

    public boolean getFlightHasStarted() {
        return flightRecorderStarted;
    }




    //////// INNER CLASS ///////////

    public static class autoAssessor {
        /**
         * Shared instance; the Context of the first caller is kept for its whole lifetime.
         */
        private static TMGoogleLocationManager.autoAssessor sharedAssessor = null;
        private Context ctx;
        private TripRecorder tr;
        private GGDConfig config;
        /**
         * Holds at most one pending trip timeout, because restartTimer cancels the old one before
         * scheduling another.
         */
        private Timer timer;

        private autoAssessor(Context ctx) {
            super();
            this.ctx = ctx;
            tr = TripRecorder.getRecorder(ctx);
            config = GGDConfig.getGGDConfig(ctx);
        }

        public static synchronized TMGoogleLocationManager.autoAssessor sharedAssessor(Context ctx) {
            if (sharedAssessor == null) {
                sharedAssessor = new TMGoogleLocationManager.autoAssessor(ctx);
            }
            return sharedAssessor;
        }

        private void startStopOnSpeed(Location location) {
            try {
                //Rate my drive : Check total distance is under the limit
                if ((Double.compare(GGDTripDb.getMileage(0), config.getRateMyDriveLimit()) > 0)
                        && (Double.compare(config.getRateMyDriveLimit(), 0) != 0)) {
                    if (tr.tripRunning()) {
                        tr.endTrip();
                    }

                    cancelTimer();
                }

                // Have we specified the minimum speed trigger option
                else if (config.getUseMinSpeedTrigger()) { // Stop and start based on speeds
                    // Ensure our tripRecorder is set up ;
                    if (tr == null) {
                        tr = TripRecorder.getRecorder(context);
                    }

                    // Assert if the device has passed the minimum speed recording
                    if (location.getSpeed() * mpsToMph > config.getMinimumSpeed()) {


                        if (!tr.tripRunning()) {
                            startTripRecording();
                            tr.startTripWithGpsPoint(location);
                        }

                        // Each fast fix pushes the timeout back, so a trip lasts as long as fixes
                        // stay above the minimum speed.
                        restartTimer();
                    } else { // Current speed is below required min speed
                        // A slow fix does not reset a pending timeout, so the trip ends one
                        // timeout after the last fast fix unless speed picks up again.
                        if (tr.tripRunning()) {
                            // Ensure the timer is running
                            ensureTimerIsON();
                        }
                    }
                }
            } catch (Exception e) {
                // Do nothing
            }
        }


        public void stopTrip() {
            if (tr.tripRunning()) {
                tr.endTripUsingLastGps();
                TMTripManager.getPreTripManager(context)
                        .postProgress(TMTripState.TMLocalTripEnded, "tripid:" + tr.tripid);
            }
        }

        /**
         * Unlike stopTrip, this returns to pre-trip mode even when no trip is running, which the
         * timeout and the motion receiver rely on.
         */
        public void stopTripAndRestartTripTracking() {
            if (tr.tripRunning()) {
                tr.endTripUsingLastGps();
                TMTripManager.getPreTripManager(context)
                        .postProgress(TMTripState.TMLocalTripEnded, "tripid:" + tr.tripid);
            }

            endTripAndStartPreTripMode();
        }

        private void assessRecording(Location location) {
            // Exceptions are swallowed here and in startStopOnSpeed, so a bad fix never throws
            // back into the location callback.
            try {
                // Inside any geofence, a running trip ends and its timeout is cancelled; outside
                // all geofences, or with geofences off, the speed rules decide.
                if (config.getUseGeoFences()) {
                    if (config.inAnyGeofence(location)) {
                        if (tr.tripRunning()) {
                            tr.endTrip();
                            cancelTimer();
                        }

                    } else { // the location is outside all geofences
                        startStopOnSpeed(location);
                    }
                }
                else { // Stop and start based on speeds
                    startStopOnSpeed(location);
                }
            } catch (Exception e) {
                // Do nothing
            }
        }

        public void restartTimer() {
            cancelTimer();
            // The one-shot task fires on the timer's thread after the trip timeout, which is given
            // in minutes; for example, 5 gives 300000 ms.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   stopTripAndRestartTripTracking();
                               }
                           },
                    config.getTripTimeOut() * 60000);
        }


        private void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Starts a timeout only when none is pending, so an existing deadline stays unchanged.
         */
        private void ensureTimerIsON() {
            if (timer == null)
                restartTimer();
        }
    } /// END OF inner class ////
}
