/*
 * Drives the sign-in screen against the stub server. A correct sign-in stores a token and both
 * server URLs and opens the awaiting list. A wrong password shows the server's error, and an empty
 * field is refused before any URL is stored. The negative answer to the ownership question stops
 * the sign-in. Config values left empty show how far a sign-in got.
 */
package com.galvora.imainstallation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrolio.framework.Config;
import com.galvora.imainstallation.Login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public StubRule stub = new StubRule();

    /**
     * Reads the standard message text of a dialog by android.R.id.message.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds a fresh LoginActivity, fills both fields and presses sign in, leaving the follow-up
     * dialog for the caller.
     */
    private LoginActivity enter(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_text)).setText(username);
        ((EditText) activity.findViewById(R.id.password_text)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test
    public void signingInStoresTheTokenAndOpensTheList() {
        // StubRule.signIn completes a sign-in and returns the intent of the activity it started.
        Intent next = stub.signIn("jsmith", "Fit2Install!");

        assertEquals(AwaitingInstallationActivity.class.getName(), next.getComponent().getClassName());
        // The stored token is 36 characters long.
        assertEquals(36, Config.get("driverToken").length());
        assertEquals(stub.server.url(), Config.get("CommsUrl"));
        assertEquals(stub.server.url().replaceAll("/$", ""), Config.get("ApiUrl"));
    }

    @Test
    public void wrongPasswordShowsTheError() {
        enter("jsmith", "guess");
        // The sign-in click raises the ownership question; its positive button sends the
        // credentials.
        Dialog owner = ShadowDialog.getLatestDialog();
        ((AlertDialog) owner).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The server's reply comes later, so wait until a new dialog replaces the question before
        // reading it.
        StubRule.await(() -> ShadowDialog.getLatestDialog() != owner);
        assertEquals("The username and/or password are incorrect!", message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A refused sign-in leaves the token empty.
        assertEquals("", Config.get("driverToken"));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnythingIsSent() {
        enter("jsmith", "");

        assertEquals("Please enter a valid username and/or password!", message(ShadowDialog.getLatestDialog()));
        // The URL is stored only once a sign-in is sent, so it is still empty here.
        assertEquals("", Config.get("CommsUrl"));
    }

    @Test
    public void notTheOwnerIsToldToAskForAnAccount() {
        enter("jsmith", "Fit2Install!");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted so the follow-up dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please contact RS to create a new account!", message(ShadowDialog.getLatestDialog()));
        assertEquals("", Config.get("CommsUrl"));
    }

    @Test
    public void backAsksBeforeClosing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Back asks first: a confirmation dialog appears.
        activity.onBackPressed();

        assertEquals("Are you sure you want to close de application?!", message(ShadowDialog.getLatestDialog()));
    }
}
