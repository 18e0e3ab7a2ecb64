/*
 * Walks the diagnosis wizard with a FAIL verdict and checks the outcome: the customer signature is
 * skipped, the result is recorded against 9003 with passedID -4, and the wizard hands over to the
 * installation wizard for 9002 while finishing itself.
 */
package com.galvora.imainstallation.DiagnosisWizard;

import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galvora.imainstallation.InstallationWizard.InstallationWizardController;
import com.galvora.imainstallation.R;
import com.galvora.imainstallation.Utils.Utils;

import org.junit.Test;

public class DiagnosisFailTest extends DiagnosisFlow {

    @Test
    public void aFailedDiagnosisIsSentAndOpensANewInstallation() throws Exception {
        DiagnosisWizardController w = walkToInstallerSignature(R.id.device_check_fail, "Failure Reason");
        // After the installer's signature a failure goes straight to the completion screen.
        assertFalse(shown(w, R.id.customer_signature_screeen));
        assertTrue(shown(w, R.id.completion_screen));
        tap(w, R.id.completion_next_button);

        awaitFinished(-4);
        // The fifth parameter of the first installation data record holds "not aplicable".
        assertEquals("not aplicable", stub.server.installationData().get(0).getAsJsonArray("params").get(4).getAsString());
        assertEquals(InstallationWizardController.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertEquals(9002, (int) Utils.getInstallation().getInstallationId());
        assertTrue(w.isFinishing());
    }
}
