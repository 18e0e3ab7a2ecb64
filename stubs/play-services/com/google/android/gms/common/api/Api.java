/*
 * Stand-in for Google Play services (a program on the device, absent under Robolectric): an API
 * that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
