/*
 * Answers yes on the battery but no on standard fit and no on willingness to carry on. The wizard
 * then goes straight to signatures, and the server must store the fail code and a standard-fit
 * value of 0.
 */
package com.galvora.imainstallation.InstallationWizard;

import static com.galvora.imainstallation.WizardSteps.answer;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.galvora.imainstallation.R;

import org.junit.Test;

public class UnwillingInstallerFailTest extends WizardFlow {

    @Test
    public void aBadBatteryOrAnUnwillingInstallerFailsTheInstallation() throws Exception {
        InstallationWizardController w = open(9001);
        vehicleStep(w, R.id.details_correct_yes);
        // willing_nos is only asked because standard_fit_no was chosen; the no answer ends the
        // steps before the device screen.
        batteryStep(w, R.id.battery_ok_yes, R.id.standard_fit_no, R.id.willing_nos);
        sign(w);
        answer(DialogInterface.BUTTON_NEGATIVE);

        awaitFinished(9001);
        assertEquals(8, stub.server.installation(9001).get("passedID").getAsInt());
        // The pass test stores 1 here, from standard_fit_yes.
        assertEquals(0, stub.server.installation(9001).get("standardFit").getAsInt());
    }
}
