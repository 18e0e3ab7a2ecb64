/*
 * Test helpers that act out the installer's part on the wizard screens under Robolectric. They
 * cover signing in and opening a list row, tapping and typing, answering the camera intent,
 * rotating, and reading or answering the latest dialog. Most steps end by advancing the main
 * looper 100 ms, so that posted work and dialogs settle before the test looks. openRow signs in
 * through StubRule, so its server must already be started by the rule.
 */
package com.galvora.imainstallation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.time.Duration;

/** What the installer does on the screens: taps, typing, and the camera app's part. */
public final class WizardSteps {

    /**
     * Static helpers only; no instances.
     */
    private WizardSteps() {
    }

    public static void idle() {
        // idleFor advances the paused main looper's clock by 100 ms and runs the tasks due in that
        // window, whereas StubRule.await polls on real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Signs in and opens the row of the list that holds the given installation. */
    public static Intent openRow(StubRule stub, int installationId) {
        // The intent signIn returns is the one LoginActivity started, so the list screen is built
        // with the extras the app itself passed.
        AwaitingInstallationActivity list = Robolectric.buildActivity(AwaitingInstallationActivity.class, stub.signIn("jsmith", "Fit2Install!")).setup().get();
        ListView rows = list.findViewById(R.id.appointment_list);
        // The adapter is filled from the server's reply, so without this wait the loop below could
        // see no rows.
        StubRule.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Every row whose installation id matches is clicked, not only the first; if none
            // matches, nothing is clicked.
            if (((com.galvora.imainstallation.Utils.InstallationClass) rows.getAdapter().getItem(i)).getInstallationId() == installationId) {
                rows.getAdapter().getView(i, null, rows).performClick();
            }
        }
        // Null when no click started an activity, for example when no row held the id.
        return shadowOf(list).getNextStartedActivity();
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a capture button, then plays the camera app: writes the file at EXTRA_OUTPUT and returns. */
    public static void capture(Activity activity, int buttonId) throws Exception {
        tap(activity, buttonId);
        // The capture button is expected to start an activity for result; the Uri the app put in
        // EXTRA_OUTPUT is where the camera app would write.
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // Four fixed bytes, so the file exists and is not empty when the app handles the
            // result.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // receiveResult pairs the result with the pending start and calls onActivityResult with
        // RESULT_OK and no data, as a camera that wrote to EXTRA_OUTPUT does.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** Taps a capture button, then backs out of the camera app without taking anything. */
    public static void cancelCapture(Activity activity, int buttonId) {
        tap(activity, buttonId);
        // RESULT_CANCELED with nothing written lets a test check how the screen treats a
        // backed-out capture.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    /** Turns the device to landscape and returns the activity that then shows the screen. */
    public static <T extends Activity> T rotate(ActivityController<T> controller) {
        // Copies the current configuration so that only the orientation differs.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change may recreate the activity, so the instance the test held may be
        // gone; the caller should use the returned one.
        controller.configurationChange(landscape);
        idle();
        return controller.get();
    }

    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is closed, so a test can assert that no
        // alert is up; otherwise the text of the standard message view.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void dismissAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dismisses only when a dialog exists, then lets the looper settle.
        if (dialog != null) dialog.dismiss();
        idle();
    }

    /**
     * button takes AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, and the latest
     * dialog is taken to be an appcompat AlertDialog.
     */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    public static boolean shown(Activity activity, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
