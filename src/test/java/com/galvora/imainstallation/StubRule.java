package com.galvora.imainstallation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyrolio.framework.Config;
import com.galvora.imainstallation.Login.LoginActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs a fresh stub server for each test, on one port for the whole test class since the app keeps
 * addresses in static fields, points the config-service setting at it, signs in, and waits for
 * replies, running the main looper meanwhile.
 */
public class StubRule extends ExternalResource {

    private static int port = 0;
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(System.getProperty("stub.seed"));
        server.start(port);
        port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/$", "$1"));
        Config.initialize(RuntimeEnvironment.getApplication());
        Config.set(Config.Cyrolio.ConfigUrl, server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Signs in through LoginActivity, as the installer does, and returns the activity it starts. */
    public Intent signIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_text)).setText(username);
        ((EditText) login.findViewById(R.id.password_text)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && !Config.get("driverToken").startsWith("{"));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
