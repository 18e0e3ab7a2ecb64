/*
 * Answers that the vehicle details are wrong twice. The first answer shows the call-the-insurer
 * alert and a refresh button; the second goes from the vehicle screen straight to a FAILED result
 * with the signatures. The test checks that both names are required in turn before finishing, and
 * that the server stores the fail codes.
 */
package com.galvora.imainstallation.InstallationWizard;

import static com.galvora.imainstallation.WizardSteps.alert;
import static com.galvora.imainstallation.WizardSteps.answer;
import static com.galvora.imainstallation.WizardSteps.dismissAlert;
import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static com.galvora.imainstallation.WizardSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.galvora.imainstallation.R;

import org.junit.Test;

public class InsuranceCheckFailTest extends WizardFlow {

    @Test
    public void wrongVehicleDetailsJumpToSignaturesAndFailTheInsuranceCheck() throws Exception {
        InstallationWizardController w = open(9001);
        tap(w, R.id.details_correct_no);
        // The first no only instructs and reveals refresh; it does not fail the check yet.
        assertEquals("If any of the vehicle details are not correct please ask the driver to call their insurance company. After the call, please click refresh to confirm the vehicle details are now correct!", alert());
        dismissAlert();
        assertTrue(shown(w, R.id.refresh_vehicle_details));
        // The second no, given inside vehicleStep, is what moves the wizard to the FAILED
        // signature screen.
        vehicleStep(w, R.id.details_correct_no);
        assertEquals("FAILED", ((android.widget.TextView) w.findViewById(R.id.success_text)).getText().toString());
        tap(w, R.id.next_button);
        // The customer name is checked before the installer name, so the two alerts appear in this
        // order.
        assertEquals("Plese enter customer name in the specified box!", alert());
        type(w, R.id.customer_name_text, "Emma Hart");
        tap(w, R.id.next_button);
        assertEquals("Plese enter your name in the specified box!", alert());
        sign(w);
        answer(DialogInterface.BUTTON_NEGATIVE);

        awaitFinished(9001);
        assertEquals(7, stub.server.installation(9001).get("passedID").getAsInt());
        // The pass test stores 5 here, so a failed insurance check changes the installation status
        // as well as the outcome code.
        assertEquals(4, stub.server.installation(9001).get("installationStatusID").getAsInt());
    }
}
