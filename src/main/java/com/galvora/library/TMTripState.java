package com.galvora.library;

/**
 * Trip stages sent through onProgress, covering local recording and server upload.
 */
public enum TMTripState {
    TMLocalTripStarted,
    TMLocalTripEnded,
    TMTripGpsPointsCached,
    TMServerTripStarted,
    TMserverTripEnded,
    TMTripGpsPointsUploaded,

}
