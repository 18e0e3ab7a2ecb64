/*
 * Walks the diagnosis wizard to its customer signature screen after a passing device check,
 * finishes it and checks three results. They are the customer name the stub server received, the
 * signature upload, and the activity the wizard opens next.
 */
package com.galvora.imainstallation.DiagnosisWizard;

import static com.galvora.imainstallation.WizardSteps.alert;
import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static com.galvora.imainstallation.WizardSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvora.imainstallation.AwaitingInstallationActivity;
import com.galvora.imainstallation.R;
import com.galvora.imainstallation.StubRule;

import org.junit.Test;

public class DiagnosisPassTest extends DiagnosisFlow {

    @Test
    public void aPassedDiagnosisIsSentAndReturnsToTheList() throws Exception {
        DiagnosisWizardController w = walkToInstallerSignature(R.id.device_check_pass, "Corrective Actions");
        assertTrue(shown(w, R.id.customer_signature_screeen));
        tap(w, R.id.customer_signature_next_button);
        // Pressing next with the name still empty shows this alert and keeps the signature screen,
        // so the name is typed only afterwards.
        assertEquals("Please enter customer name!", alert());
        type(w, R.id.customer_name_text, "Ravi Patel");
        tap(w, R.id.customer_signature_next_button);
        assertTrue(shown(w, R.id.completion_screen));
        tap(w, R.id.completion_next_button);

        awaitFinished(-3);
        StubRule.await(() -> stub.server.upload(9003, "customer_signature.jpg") != null);
        // Index 4 of the first installation-data record's params holds the customer name typed
        // above.
        assertEquals("Ravi Patel", stub.server.installationData().get(0).getAsJsonArray("params").get(4).getAsString());
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(AwaitingInstallationActivity.class.getName(), next.getComponent().getClassName());
        // Both flags together start the list in a new task with the old stack cleared, so back
        // from the list cannot reach the wizard.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }
}
