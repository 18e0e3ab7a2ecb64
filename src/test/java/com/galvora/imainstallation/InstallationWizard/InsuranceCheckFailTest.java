package com.galvora.imainstallation.InstallationWizard;

import static com.galvora.imainstallation.WizardSteps.alert;
import static com.galvora.imainstallation.WizardSteps.answer;
import static com.galvora.imainstallation.WizardSteps.capture;
import static com.galvora.imainstallation.WizardSteps.dismissAlert;
import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static com.galvora.imainstallation.WizardSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;

import com.galvora.imainstallation.R;
import com.galvora.imainstallation.StubRule;
import com.galvora.imainstallation.WizardSteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class InsuranceCheckFailTest extends WizardFlow {

    @Test
    public void wrongVehicleDetailsJumpToSignaturesAndFailTheInsuranceCheck() throws Exception {
        InstallationWizardController w = open(9001);
        tap(w, R.id.details_correct_no);
        assertEquals("If any of the vehicle details are not correct please ask the driver to call their insurance company. After the call, please click refresh to confirm the vehicle details are now correct!", alert());
        dismissAlert();
        assertTrue(shown(w, R.id.refresh_vehicle_details));
        vehicleStep(w, R.id.details_correct_no);
        assertEquals("FAILED", ((android.widget.TextView) w.findViewById(R.id.success_text)).getText().toString());
        sign(w);
        answer(DialogInterface.BUTTON_NEGATIVE);

        awaitFinished(9001);
        assertEquals(7, stub.server.installation(9001).get("passedID").getAsInt());
        assertEquals(4, stub.server.installation(9001).get("installationStatusID").getAsInt());
    }
}
