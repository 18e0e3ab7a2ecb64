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

public class UnwillingInstallerFailTest extends WizardFlow {

    @Test
    public void aBadBatteryOrAnUnwillingInstallerFailsTheInstallation() throws Exception {
        InstallationWizardController w = open(9001);
        vehicleStep(w, R.id.details_correct_yes);
        batteryStep(w, R.id.battery_ok_yes, R.id.standard_fit_no, R.id.willing_nos);
        sign(w);
        answer(DialogInterface.BUTTON_NEGATIVE);

        awaitFinished(9001);
        assertEquals(8, stub.server.installation(9001).get("passedID").getAsInt());
        assertEquals(0, stub.server.installation(9001).get("standardFit").getAsInt());
    }
}
