/*
 * Static helpers for the start checks: network, location providers and permission. Also checks on
 * fixes and activity-recognition results. A lazily created singleton carries optional
 * text-to-speech. processMotionActivity hands confident activity results to TMGMotionManager,
 * deciding whether a driving trip may start.
 */
package com.galvora.FRUtilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;

import com.google.android.gms.location.DetectedActivity;

public class TMUtilities {


	/**
	 * Created only by getSharedUtility and kept for the life of the process.
	 */
	private static TMUtilities _utility = null;
	private Context context = null;
	public TextToSpeech mTts = null;


	private static final float requiredGPSAccuracyMeters = 40;
	
	/**
	 * Maps a DetectedActivity type to a label; any unlisted type gives "N/A".
	 */
	public static String getActivityName(int activityType){
		String activityName="";
		switch (activityType){
		
		case  DetectedActivity.IN_VEHICLE :
			activityName="In Vehicle";
			break;
		case  DetectedActivity.ON_BICYCLE :
			activityName="On Bicycle";
			break;
		case  DetectedActivity.ON_FOOT :
			activityName="On Foot";
			break;
		case  DetectedActivity.STILL :
			activityName="Still";
			break;
		case  DetectedActivity.UNKNOWN :
			activityName="Unknown";
			break;
		case  DetectedActivity.TILTING :
			activityName="Tilting";
			break;
		case  DetectedActivity.WALKING :
			activityName="Walking";
			break;
		case  DetectedActivity.RUNNING :
			activityName="Running";
			break;
		default :
			activityName="N/A";
			break;
		}
		return activityName;
	}
	
	public static boolean processMotionActivity(DetectedActivity detectedActivity){
		int confidence=detectedActivity.getConfidence();
		int activityType=detectedActivity.getType();
		
		// Only confidence strictly above 50 counts: IN_VEHICLE at 51 is passed to
		// TMGMotionManager, at 50 it returns false.
		if(confidence > 50){
			
			if(activityType == DetectedActivity.IN_VEHICLE)
				return TMGMotionManager.deviceIsInVehicle();
			else if(activityType == DetectedActivity.ON_FOOT || activityType == DetectedActivity.WALKING 
					|| activityType == DetectedActivity.ON_BICYCLE || activityType == DetectedActivity.RUNNING )
				TMGMotionManager.getMotionManager(null).deviceCannotBeInVehicle();
			
		}
		// Foot, walking, bicycle and running only notify the motion manager and still return
		// false, as do all other types.
		return false;
		
	}
	//returns whether device is connected to internet or not 
	public static boolean isInternetAvailable(Context context) {
		boolean available = false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Any active network object counts as available; its connection state isn't examined.
		if (ni != null) {
			available = true;
		}
		return available;
	}
	
	//returns whether the gps or network location provider is enabled
	public static boolean isLocationServiceAllowed(Context context) {
		boolean available = false;
		
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		
		// An exception from either provider query is treated as that provider being disabled.
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		if (gps_enabled || network_enabled) {
			available = true;
		} 
		
		return available;
	}
	
	public static boolean runtimePermissionAllowed(Context context){
		// Context.checkSelfPermission needs API 23 or later, so callers must check the version
		// first.
		int hasAccessFineLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		if (hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
			return false;
		}else{
			return true;
		}
	}
	
	private TMUtilities(Context cxt) {

		this.context = cxt;

	}

	/**
	 * Only the first call creates the instance and starts the TTS data check with the given
	 * request code; later calls return it and ignore their activity.
	 */
	public static synchronized TMUtilities getSharedUtility(Activity activity) {
		if (_utility == null) {
			_utility = new TMUtilities(activity.getApplicationContext());
			// Initialisation of Text-To-Speech Engines
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			activity.startActivityForResult(checkIntent, 123);
		}
		return _utility;
	}

	/**
	 * Both an accuracy and a speed must be present; their values are not compared against any
	 * limit.
	 */
	public static Boolean isValidLocation(Location location) {
		if (!location.hasAccuracy()) {
			return false;
		}
		if (!location.hasSpeed()) {
			return false;
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	public void speakText(String textToSpeak) {

		// Nothing is spoken until mTts is assigned elsewhere; QUEUE_FLUSH drops any speech still
		// queued.
		if (mTts != null) {
			mTts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
		}
	}
}
