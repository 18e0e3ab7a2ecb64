/*
 * Takes the path where the device's LED does not work and the negative answer is given to the
 * follow-up question. The wizard then asks the installer to leave the device fitted, still
 * collects video, photo and survey answers, and changes the installer's confirmation line. The
 * stub server must then hold a fail code and reason for installation 9001.
 */
package com.galvora.imainstallation.InstallationWizard;

import static com.galvora.imainstallation.WizardSteps.alert;
import static com.galvora.imainstallation.WizardSteps.answer;
import static com.galvora.imainstallation.WizardSteps.capture;
import static com.galvora.imainstallation.WizardSteps.dismissAlert;
import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static com.galvora.imainstallation.WizardSteps.type;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import com.galvora.imainstallation.R;
import com.galvora.imainstallation.StubRule;

import org.junit.Test;

public class DeviceFailTest extends WizardFlow {

    @Test
    public void aDeadLedWithNoSpareDeviceFailsTheDevice() throws Exception {
        InstallationWizardController w = open(9001);
        vehicleStep(w, R.id.details_correct_yes);
        batteryStep(w, R.id.battery_ok_yes, R.id.standard_fit_yes);
        // A different IMEI from the one passAllSteps uses, so the stub device record of the pass
        // tests is untouched.
        type(w, R.id.imei_text, "356938035643817");
        tap(w, R.id.check_imei_button);
        StubRule.await(() -> shown(w, R.id.to_hide_check));
        tap(w, R.id.led_working_no);
        // The negative answer leads to the leave-the-device alert below rather than the new-IMEI
        // alert the positive answer gives in StepServerCallsTest.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Please leave the device on the vehicle and continue with the installation!", alert());
        dismissAlert();
        capture(w, R.id.record_video_button);
        capture(w, R.id.take_device_image);
        tap(w, R.id.next_button);
        surveySteps(w);
        // On this path the signature screen's installer line states the device was not installed.
        assertEquals("As the installer please sign to confirm that you have NOT INSTALLED THE DEVICE",
                ((TextView) w.findViewById(R.id.line9)).getText().toString());
        sign(w);
        answer(DialogInterface.BUTTON_NEGATIVE);

        awaitFinished(9001);
        assertEquals(9, stub.server.installation(9001).get("passedID").getAsInt());
        // The pass test stores "501" here, so this field differs between the pass and the dead-LED
        // path.
        assertEquals("502", stub.server.installation(9001).get("deviceIdOrReason").getAsString());
    }
}
