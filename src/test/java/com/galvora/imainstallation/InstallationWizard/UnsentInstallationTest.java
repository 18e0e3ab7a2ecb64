/*
 * Finishes a passing installation with the stub server stopped, then brings up a server that
 * accepts files but not their links, then signs in again. After each stage the files and records
 * left in the installation's local folder are counted, and the last stage must send everything.
 * Each stage waits for the app's upload attempt to settle, then lets time pass to show no further
 * attempt changes the result.
 */
package com.galvora.imainstallation.InstallationWizard;

import static com.galvora.imainstallation.WizardSteps.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.galvora.imainstallation.AwaitingInstallationActivity;
import com.galvora.imainstallation.StubRule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import stubserver.StubServer;

public class UnsentInstallationTest extends WizardFlow {

    /**
     * True once the latest dialog, the upload progress, is closed and exactly the given number of
     * log entries carry the tag "failed because:"; each stage expects one more.
     */
    private static boolean uploadsSettled(int failedVehicleCalls) {
        Dialog progress = ShadowDialog.getLatestDialog();
        return !progress.isShowing() && ShadowLog.getLogsForTag("failed because:").size() == failedVehicleCalls;
    }

    /**
     * Waits on wall-clock time through StubRule.await, so the app keeps running while the test
     * waits.
     */
    private static void letTimePass(int millis) {
        long end = System.currentTimeMillis() + millis;
        StubRule.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void whatTheServerDoesNotTakeStaysAndIsSentAtTheNextStart() throws Exception {
        InstallationWizardController w = passAllSteps(9001);
        File folder = new File(Environment.getExternalStorageDirectory(), "IMA/9001");
        int port = Integer.parseInt(stub.server.url().replaceAll(".*:(\\d+)/$", "$1"));

        // no server: each call fails once, and the 8 files and 3 records stay
        stub.server.stop();
        answer(DialogInterface.BUTTON_NEGATIVE);
        StubRule.await(() -> uploadsSettled(1));
        // Waiting past the settled point shows no retry happens on its own and the count stays at
        // one.
        letTimePass(500);
        assertTrue(uploadsSettled(1));
        assertEquals(11, folder.list().length);

        // a server that lost the session takes a file but not its link: the file stays
        stub.server = new StubServer(System.getProperty("stub.seed"));
        stub.server.start(port);
        // Opening the list without a sign-in intent triggers the resend of what is still stored.
        Robolectric.buildActivity(AwaitingInstallationActivity.class).setup();
        StubRule.await(() -> uploadsSettled(2));
        letTimePass(500);
        assertEquals(11, folder.list().length);
        // The files were taken but no image record was linked to them, so all eleven entries stay.
        assertTrue(stub.server.imageRecords().isEmpty());

        // signed in again, the next start sends all of it; the camera and permission screens
        // opened so far are done with
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // signIn returns the intent of the list screen, which starts it with the fresh session.
        Robolectric.buildActivity(AwaitingInstallationActivity.class, stub.signIn("jsmith", "Fit2Install!")).setup();
        awaitFinished(9001, "device_image1.jpg", "device_image2.jpg", "vin_image.jpg", "battery_voltage_image.jpg",
                "windscreen_image.jpg", "device_video.mp4", "customer_signature.jpg", "installer_signature.jpg");
        assertEquals(8, stub.server.imageRecords().size());
        // The resend finishes the installation with the status code of a normal pass.
        assertEquals(5, stub.server.installation(9001).get("installationStatusID").getAsInt());
    }
}
