/*
 * Steps through the vehicle, battery and device screens pressing next too early each time, and
 * checks the alert that names what is missing. A cancelled first photo counts as none, and
 * rotation keeps the current step. The unknown-IMEI reply hides the device section, and two
 * presses of previous return to the vehicle screen with the typed VIN kept.
 */
package com.galvora.imainstallation.InstallationWizard;

import static com.galvora.imainstallation.WizardSteps.alert;
import static com.galvora.imainstallation.WizardSteps.cancelCapture;
import static com.galvora.imainstallation.WizardSteps.capture;
import static com.galvora.imainstallation.WizardSteps.rotate;
import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static com.galvora.imainstallation.WizardSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvora.imainstallation.R;
import com.galvora.imainstallation.StubRule;

import org.junit.Test;

public class WizardStepChecksTest extends WizardFlow {

    @Test
    public void eachStepNamesWhatIsMissingAndPreviousGoesBack() throws Exception {
        InstallationWizardController w = open(9001);
        // The first screen has no previous button; it appears from the second screen on.
        assertFalse(shown(w, R.id.previous_button));
        tap(w, R.id.next_button);
        assertEquals("Please select if the details are correct!", alert());
        tap(w, R.id.details_correct_yes);
        // a first photo that is cancelled leaves none
        cancelCapture(w, R.id.take_registration_image);
        tap(w, R.id.next_button);
        // Cancelling the first capture leaves no photo, so this alert still appears.
        assertEquals("Please take registration photo!", alert());
        capture(w, R.id.take_registration_image);
        tap(w, R.id.next_button);
        assertEquals("Please enter VIN!", alert());
        type(w, R.id.vin_text, "VIN1");
        tap(w, R.id.next_button);
        assertEquals("Please take VIN photo!", alert());
        capture(w, R.id.take_vin_image);
        tap(w, R.id.next_button);
        assertTrue(shown(w, R.id.previous_button));

        // turning the device keeps the wizard on its step
        w = rotate(controller);
        tap(w, R.id.next_button);
        assertEquals("Please check battery!", alert());
        tap(w, R.id.battery_ok_yes);
        assertTrue(shown(w, R.id.line6));
        // line8, the willingness question, stays hidden until standard_fit_no is chosen.
        assertFalse(shown(w, R.id.line8));
        tap(w, R.id.next_button);
        assertEquals("Please select if the battery is a standard fit!", alert());
        tap(w, R.id.standard_fit_no);
        assertTrue(shown(w, R.id.line8));
        tap(w, R.id.next_button);
        assertEquals("Please select if you are able to carry on the installation", alert());
        tap(w, R.id.willing_yes);
        cancelCapture(w, R.id.take_battery_image);
        tap(w, R.id.next_button);
        assertEquals("Please take a voltage photo!", alert());
        capture(w, R.id.take_battery_image);
        tap(w, R.id.next_button);

        // The tap above moved to the device screen; this one presses next there with no IMEI
        // checked.
        tap(w, R.id.next_button);
        assertEquals("Please check the IMEI of the device!", alert());
        tap(w, R.id.check_imei_button);
        // An empty IMEI is refused before any server call.
        assertEquals("Please enter a IMEI number!", alert());
        type(w, R.id.imei_text, "490154203237518");
        tap(w, R.id.check_imei_button);
        // The server's answer for an unknown IMEI comes later, so poll for the alert; the device
        // section stays hidden.
        StubRule.await(() -> "Please check the IMEI number! If the IMEI number is correct the device might be faulty!".equals(alert()));
        assertFalse(shown(w, R.id.to_hide_check));

        tap(w, R.id.previous_button);
        tap(w, R.id.previous_button);
        assertFalse(shown(w, R.id.previous_button));
        assertNotNull(w.findViewById(R.id.vin_text));
        // Going back reuses the vehicle screen's state, so the VIN typed before is still there.
        assertEquals("VIN1", ((android.widget.EditText) w.findViewById(R.id.vin_text)).getText().toString());
    }
}
