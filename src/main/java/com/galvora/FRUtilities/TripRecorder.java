/*
 * A single background thread that opens and closes trips in GGDTripDb and stores accurate location
 * fixes under the current trip id. Start and end requests are posted to its handler, so they run
 * one at a time in the order posted. Fixes tighter than the accuracy limit are cached and also
 * passed to an optional listener, relayed onto the thread that registered it.
 */
package com.galvora.FRUtilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.galvora.library.TMTripState;

import java.util.Date;

/**
 * TripRecorder tracks and stores GPS locations while a trip is running. It
 * must be run on a background thread.
 */
public class TripRecorder extends HandlerThread implements LocationListener {
	/**
	 * Fixes reporting 5 m or better are kept: 5.0 passes, 5.1 is dropped.
	 */
	private static final float requiredGPSAccuracyMeters = 5;
	private static final String LOG_TAG = "CYROLIO";

	private static TripRecorder _recorder = null;
	private static Context mctx;

	private LocationManager locationManager = null;
	private LocationListener callback = null;
	private Handler handler = null;
	/**
	 * -1 means no open trip; volatile because the recorder thread writes it while other threads
	 * read it through tripRunning.
	 */
	public volatile long tripid = -1;

	GGDConfig config;

	private TripRecorder(Context ctx) {
		super("GGD.TripRecorder");
		mctx = ctx;

		GGDTripDb.initialize(ctx);
		config = GGDConfig.getGGDConfig(ctx);
		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Blocks until onLooperPrepared has created the handler, so no post ever sees a null handler;
	 * the loop checks again after an interrupt or a spurious wake-up.
	 */
	public synchronized static TripRecorder getRecorder(Context ctx) {
		if (_recorder == null) {
			_recorder = new TripRecorder(ctx);
			_recorder.start(); // start called here instead of from HandlerThread
			synchronized (_recorder) {
				while (_recorder.handler == null) {
					try {
						_recorder.wait();
					} catch (InterruptedException e) {
						// Check again
					}
				}
			}
		}

		return _recorder;
	}

	public boolean tripRunning() {
		return tripid != -1;
	}

	// Thread lifecycle methods
	protected void onLooperPrepared() {
		// Created on the recorder thread's own looper, so every posted trip action runs there.
		handler = new Handler();

		synchronized (this) {
			notifyAll();
		}
	}

	public void setCallback(final LocationListener listener) {

		// Binds to the thread calling setCallback, which therefore needs a Looper; every listener
		// event is replayed on that thread.
		final Handler listenerHandler = new Handler();

		callback = new LocationListener() {

			public void onLocationChanged(final Location location) {
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {

						listener.onLocationChanged(location);
					}
				});
			}

			public void onProviderDisabled(final String provider) {
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {

						listener.onProviderDisabled(provider);
					}
				});
			}

			public void onProviderEnabled(final String provider) {
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {

						listener.onProviderEnabled(provider);
					}
				});
			}

			public void onStatusChanged(final String provider, final int status, final Bundle extras) {
				listenerHandler.post(new Runnable() {
					@Override
					public void run() {

						listener.onStatusChanged(provider, status, extras);
					}
				});
			}
		};
	}

	public void startTrip() {
		startTrip("", "", "", -1);
	}

	/**
	 * start new trip and bind trip to timestamp of current time
	 */
	public void startTrip(final String from, final String to, final String description, final int mileage) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// A start while a trip is open does nothing, so repeated starts keep the first id.
				if (tripid == -1) {
                    tripid = GGDTripDb.startTrip(from, to, description, mileage, GGDConfig.getGGDConfig(mctx).getVehicleReg(), new Date());
				}
			}

		});

	}

	/**
	 * start new trip based on GPS point provided, which will be used to start a
	 * new trip with that timestamp.
	 */
	public void startTripWithGpsPoint(final Location gpsPoint) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (tripid == -1) {
					// The trip's start time is taken from the fix's own timestamp rather than from
					// the current time.
					tripid = GGDTripDb.startTrip("", "", "", -1, GGDConfig.getGGDConfig(mctx).getVehicleReg(),
							new Date(gpsPoint.getTime()));
					TMTripManager.getPreTripManager(mctx).postProgress(TMTripState.TMLocalTripStarted,"tripid:"+tripid);
				}

			}

		});

	}

	public void endTrip() {
		endTrip(-1);
	}

	/**
	 * end the trip using mileage provided
	 */
	public void endTrip(final int mileage) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// It runs after any start posted earlier, so it closes the id that start set, then
				// marks no trip open.
				GGDTripDb.endTrip(tripid, new Date(), mileage);
				tripid = -1;
			}

		});
	}

	/**
	 * end the trip using captured timestamp of last gps point
	 */
	public void endTripUsingLastGps() {


		handler.post(new Runnable() {

			@Override
			public void run() {
				// Closes the trip at its last cached GPS point with mileage -1, then marks no trip
				// open.
				GGDTripDb.closeTripUsingLastGpsPoint(tripid, -1);
				tripid = -1;
			}

		});

	}

	// Location Listener callback methods
	public void onLocationChanged(Location location) {

		// getAccuracy returns 0.0 when a fix has no accuracy, so such fixes pass this check.
		if (Float.compare(location.getAccuracy(), requiredGPSAccuracyMeters) <= 0) {
			if (callback != null) {
				callback.onLocationChanged(location);
			}

			// Cached under the current id, which is -1 between trips.
			GGDTripDb.cacheGPSPoint(tripid, location);
		}
	}

	public void onProviderDisabled(String provider) {
		// Provider events are forwarded only when setCallback has registered a listener.
		if (callback != null) {
			callback.onProviderDisabled(provider);
		}
	}

	public void onProviderEnabled(String provider) {
		if (callback != null) {
			callback.onProviderEnabled(provider);
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (callback != null) {
			callback.onStatusChanged(provider, status, extras);
		}
	}
}
