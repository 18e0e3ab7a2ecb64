/*
 * Walks TMService's start checks in turn and asserts the failure each one reports through the
 * listener. The failing starts are an empty token, denied location permission, location turned
 * off, an account the server does not know and a driver whose settings cannot be fetched. Then
 * come a successful start, a second start refused while running, and a stop that removes GPS
 * listening. Last come offline starts that fail unless Config holds the same driver token. Each
 * step changes only what the next check needs, so the order matters; the rule's single service
 * controller is reused throughout.
 */
package com.galvora.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.cyrolio.framework.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecorderStartTest {

    @Rule
    public RecorderRule recorder = new RecorderRule();

    @Test
    public void everyFailureIsReportedAndAnOfflineStartUsesSavedSettings() {
        TMService tm = TMService.getSharedInstance(recorder.app);
        // Called directly rather than through recorder.start: the test expects this failure to be
        // reported at once, before any service is asked for, so reports.get(0) is read without
        // waiting.
        tm.startServiceWithUserToken("", recorder.listener);
        assertEquals("failure: Driver token is invalid", recorder.reports.get(0));

        shadowOf(recorder.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // awaitReport returns the latest matching entry, so reports need not be cleared before the
        // first awaited failure.
        recorder.start("drv-4b9e-speed");
        assertEquals("failure: Location permission was not granted by user!", recorder.awaitReport("failure"));
        assertFalse(tm.isRuntimePermissionGranted());

        shadowOf(recorder.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted back first, so the next failure can only come from location being
        // disabled.
        shadowOf(recorder.locationManager()).setLocationEnabled(false);
        recorder.start("drv-4b9e-speed");
        assertEquals("failure: Location services are disabled.", recorder.awaitReport("failure"));
        assertFalse(tm.isGPSConnected());

        shadowOf(recorder.locationManager()).setLocationEnabled(true);
        // Without clearing, awaitReport would return the earlier location failure at once.
        recorder.reports.clear();
        recorder.start("drv-0000-unknown");
        // startsWith because the message goes on after the GUID.
        assertTrue(recorder.awaitReport("failure").startsWith("failure: Invalid account. GUID: drv-0000-unknown"));

        recorder.reports.clear();
        recorder.start("drv-8e17-nosettings");
        assertTrue(recorder.awaitReport("failure").startsWith("failure: FR failed, GGD settings cannot be fetched. GUID: drv-8e17-nosettings"));
        assertFalse(tm.isFlightRecorderRunning());

        // this driver's server settings leave the device's own in force
        recorder.reports.clear();
        recorder.start("drv-7a3c-devicesettings");
        assertEquals("success: FR started", recorder.awaitReport("success"));
        assertTrue(tm.isFlightRecorderRunning());
        // The GPS listener can be registered after the success report, hence the wait.
        recorder.await(() -> !shadowOf(recorder.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        recorder.reports.clear();
        recorder.start("drv-7a3c-devicesettings");
        assertEquals("failure: TM SERVICE ALREADY STARTED", recorder.awaitReport("failure"));

        // Stopping only records a stop request under Robolectric, so the test destroys the service
        // itself to run its teardown before checking the listeners.
        tm.stopTMService();
        assertNotNull(shadowOf(recorder.app).getNextStoppedService());
        recorder.service.destroy();
        assertFalse(tm.isFlightRecorderRunning());
        assertTrue(shadowOf(recorder.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // offline, a start runs only on settings saved for the same driver
        ConnectivityManager network = (ConnectivityManager) recorder.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        shadowOf(network).setActiveNetworkInfo(null);
        recorder.reports.clear();
        recorder.start("drv-4b9e-speed");
        assertEquals("failure: No internet available to fetch settings", recorder.awaitReport("failure"));
        assertFalse(tm.isFlightRecorderRunning());
        // as a run that fetched this driver's settings leaves it when its process ends unstopped
        Config.set("driverToken", "drv-4b9e-speed");
        // With Config already holding this driver's token, the offline start is expected to
        // succeed, reporting "TM SERVICE started" instead of the online "FR started".
        recorder.start("drv-4b9e-speed");
        assertEquals("success: TM SERVICE started", recorder.awaitReport("success"));
        assertTrue(tm.isFlightRecorderRunning());
        recorder.await(() -> !shadowOf(recorder.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
