/*
 * Stand-in for Google Play services (a program on the device, absent under Robolectric): only
 * the members this project calls. The stand-in is always there, so it always answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
