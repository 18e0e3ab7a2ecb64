/*
 * Callbacks that report a trip token, progress states, or a failure reason.
 */
package com.galvora.library;

public interface OnServiceCompleteListener {

    public void onSuccess(String userToken);
    public void onProgress(TMTripState state, String tripDetails);
    public void onFailure(String failureReason);

}
