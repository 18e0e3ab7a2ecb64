/*
 * A single shared manager that relays progress, success and failure to the caller's listener
 * through a Handler, and chooses how the pre-trip phase watches for driving. initTMThread must run
 * before any post, because it creates the handler the posts use. The configured mode decides
 * between activity recognition and location tracking when starting, restarting and stopping.
 */
package com.galvora.FRUtilities;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.galvora.library.OnServiceCompleteListener;
import com.galvora.library.TMTripState;

public class TMTripManager {
	/**
	 * Created on first request; the context passed by any later call is ignored.
	 */
	private static TMTripManager _ptManager = null;
	private Context context;
	GGDConfig config;

	private SensorManager mSensorManager;
	public OnServiceCompleteListener tmServiceCompletion=null;

	public TMTripManager(Context cxt) {
		this.context = cxt;
		config=GGDConfig.getGGDConfig(context);
		mSensorManager= (SensorManager) cxt.getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized TMTripManager getPreTripManager(Context ctx) {
		if (_ptManager == null) {
			_ptManager = new TMTripManager(ctx);
		}
		return _ptManager;
	}
	private boolean isPlayServiceAvailable(Context context){
		return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
	}
	
	// mode 2 uses activity recognition; without Play services it falls back to mode 3 (speed trigger)
	public int fetchPreTripMode(){
		
		// For example, a configured 2 stays 2 with Play services and becomes 3 without; any other
		// value is returned unchanged.
		int preTripMode=config.getPreTripMode();
		if(preTripMode ==2){
			if(isPlayServiceAvailable(context)){
				preTripMode =2;
			}
			else{
				preTripMode =3;
			}
		}
		return preTripMode;
	}

	public void startPreTripRecorder() {
		if(fetchPreTripMode() ==2){
			// we have to start TM Activity Recognition API
			TMGMotionManager.getMotionManager(context).startMotionChecking();
		}
		else{
			//we have to go for speed triger mode of location update checking
			TMGoogleLocationManager.getLManager(context).startLocationTracking();
		}
	}
	
	/**
	 * Mode 2 is left alone; only location tracking is restarted.
	 */
	public void reStartPreTripRecorder() {
		if(fetchPreTripMode() !=2){
			TMGoogleLocationManager.getLManager(context).startLocationTracking();
		}
	}

	public void stopFlightRecorder() {
		if(fetchPreTripMode() ==2){
			TMGMotionManager.getMotionManager(context).stopMotionChecking();
		}

		// Location recording stops, then any open trip is ended, then the upload timer is stopped.
		TMGoogleLocationManager.getLManager(context).stopFlightRecording();
		if(TripRecorder.getRecorder(context).tripRunning()) {
			TripRecorder.getRecorder(context).endTrip();
		}
		UploadTrip.stopUploadTimer(context);
	}

	Handler handler=null;
	/**
	 * The new Handler binds to the calling thread's looper, so the listener's callbacks run on
	 * that thread.
	 */
	public void initTMThread(OnServiceCompleteListener completion){

		tmServiceCompletion=completion;
		handler=new Handler();
		
	}
	
	public void postProgress(final TMTripState tripState,final String details){
		handler.post(new   Runnable() {
            public void run() {
            		// The null check runs when the message executes, so a listener cleared in
            		// between gets nothing.
            		if(tmServiceCompletion!=null){
            			tmServiceCompletion.onProgress(tripState,details);
            		}
            	
            }
        });
	}
	
	public void postSuccess(final String message){
			// A fresh Handler is created on the calling thread here, so success runs on the looper
			// of whichever thread posts it.
			handler=new Handler();
			handler.post(new   Runnable() {
	            public void run() {
	            		if(tmServiceCompletion!=null){
	            			tmServiceCompletion.onSuccess(message);
	            		}
	            	
	            }
	        });
	}
	
	public void postFailure(final String message){
		handler.post(new   Runnable() {
            public void run() {
            	if(tmServiceCompletion!=null)
            	tmServiceCompletion.onFailure(message);
            }
        });
}
}
