/*
 * Signs in with the given credentials and confirms ownership only when that dialog appears. It
 * then opens the awaiting list with the intent the sign-in started and prints the number of rows
 * and each row's four fields. With no started activity it fails with the message of the latest
 * dialog, so a refused sign-in reports its reason.
 */
package com.galvora.imainstallation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.galvora.imainstallation.Login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host does, against the stub server: LoginActivity, the username and
 * password given with -Dusername and -Dpassword, "I'm the owner of the account", then prints the
 * rows of the awaiting-installations screen. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Starts the stub server for the run; its URL is what the app signs in against.
     */
    @Rule
    public StubRule stub = new StubRule();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void start() {
        System.out.println("Stub server at " + stub.server.url() + "; signing in as " + System.getProperty("username"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_text)).setText(System.getProperty("username", ""));
        ((EditText) login.findViewById(R.id.password_text)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.sign_in_button).performClick();
        Dialog owner = ShadowDialog.getLatestDialog();
        // The button text is checked so a different dialog, such as an input error, is left for
        // the failure path below.
        if (owner instanceof AlertDialog && ((AlertDialog) owner).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().startsWith("I'm the owner")) {
            ((AlertDialog) owner).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Sign-in ends either by starting an activity or by showing a new dialog; peek leaves
            // the started intent for the next line.
            StubRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != owner);
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            // The dialog's decor view is passed because text takes a View.
            fail(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        }

        AwaitingInstallationActivity list = Robolectric.buildActivity(AwaitingInstallationActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.appointment_list);
        // The adapter is set only after the list arrives from the server, so wait for it.
        StubRule.await(() -> rows.getAdapter() != null);
        System.out.println("Awaiting installations: " + rows.getAdapter().getCount());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index.
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println(text(row, R.id.customer_name) + " | " + text(row, R.id.appointment_address) + " | "
                    + text(row, R.id.appointment_date) + " | " + text(row, R.id.appointment_vehicle));
        }
    }
}
