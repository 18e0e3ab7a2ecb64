/*
 * Gives the app one shared recorder built on TMServiceBase; the start and stop overrides only pass
 * through to the base class.
 */
package com.galvora.FRUtilities;

import android.content.Context;

import com.galvora.library.OnServiceCompleteListener;

public class TMFlightRecorder extends TMServiceBase {
    private static TMFlightRecorder _tmFlightRecorder = null ;

    private TMFlightRecorder(Context cxt) {
        super(cxt);
    }


    /**
     * Synchronized so concurrent first calls build one instance; the Context from the first call
     * is kept and later ones are ignored.
     */
    public static synchronized TMFlightRecorder getSharedInstance(Context ctx)
    {
        if (_tmFlightRecorder == null)
            _tmFlightRecorder = new TMFlightRecorder(ctx);

        return _tmFlightRecorder;
    }

    @Override
    public void startServiceWithUserToken(String driverToken, OnServiceCompleteListener completion) {
        super.startServiceWithUserToken(driverToken, completion);
    }


    @Override
    public void stopTMService() {
        super.stopTMService();
    }
}
