/*
 * Stand-in for Google Play services (a program on the device, absent under Robolectric): only
 * the members this project calls.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
