/*
 * Checks the step screens that call the server. Refresh reloads vehicle details changed on the
 * stub server, and the instructions button loads a PDF viewer URL built from the server address.
 * Checking an IMEI sets the device's status on the server. Reporting a dead LED with a spare
 * device marks it faulty and clears the IMEI, so next is refused until a new one is checked.
 */
package com.galvora.imainstallation.InstallationWizard;

import static com.galvora.imainstallation.WizardSteps.alert;
import static com.galvora.imainstallation.WizardSteps.answer;
import static com.galvora.imainstallation.WizardSteps.dismissAlert;
import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static com.galvora.imainstallation.WizardSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvora.imainstallation.R;
import com.galvora.imainstallation.StubRule;

import org.junit.Test;

public class StepServerCallsTest extends WizardFlow {

    /**
     * Reads a TextView's current text by id; casting fails if the id is not a TextView.
     */
    private static String text(InstallationWizardController w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    @Test
    public void vehicleRefreshInstructionsActivationAndAFaultyDevice() throws Exception {
        InstallationWizardController w = open(9001);
        // The registration is changed on the server before refresh, so the refreshed screen must
        // show the new value rather than the one loaded at start.
        stub.server.vehicle("POL-1001").addProperty("vehicleRegistration", "AB12 XYZ");
        tap(w, R.id.details_correct_no);
        dismissAlert();
        tap(w, R.id.refresh_vehicle_details);
        StubRule.await(() -> text(w, R.id.vehicle_registration_text).equals("AB12 XYZ"));
        tap(w, R.id.details_correct_yes);
        // Answering yes after a refresh hides the refresh button again.
        assertFalse(shown(w, R.id.refresh_vehicle_details));
        vehicleStep(w, R.id.details_correct_yes);
        batteryStep(w, R.id.battery_ok_yes, R.id.standard_fit_yes);

        tap(w, R.id.instructions_button);
        StubRule.await(() -> shown(w, R.id.instructions_web_view));
        // The PDF address is the stub server URL plus a path ending in the vehicle's make and
        // model, with the space encoded as %20. The whole address is passed as the url parameter
        // of the embedded viewer.
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=" + stub.server.url() + "ima/fittinginstructions/Ford%20Focus%202018.pdf",
                shadowOf((WebView) w.findViewById(R.id.instructions_web_view)).getLastLoadedUrl());
        tap(w, R.id.close_instructions_view);
        assertFalse(shown(w, R.id.instructions_web_view));

        type(w, R.id.imei_text, "356938035643809");
        tap(w, R.id.check_imei_button);
        // The IMEI check both reveals the device section and sets this device's server status to
        // 4, the value InstallationPassTest also expects.
        StubRule.await(() -> shown(w, R.id.to_hide_check) && stub.server.device("356938035643809").get("status").getAsInt() == 4);

        tap(w, R.id.led_working_no);
        // The positive answer takes the spare-device path: the current device is flagged faulty on
        // the server.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You need to enter the new device IMEI number. The current device will be marked accordingly!", alert());
        StubRule.await(() -> stub.server.device("356938035643809").get("faulty").getAsBoolean());
        // The IMEI field is cleared and the checked section hidden, so a new IMEI has to be
        // checked.
        assertEquals("", text(w, R.id.imei_text));
        assertFalse(shown(w, R.id.to_hide_check));
        dismissAlert();
        tap(w, R.id.next_button);
        // With the old IMEI cleared, next is refused until a new one passes the check.
        assertEquals("Please check the IMEI of the device!", alert());
    }
}
