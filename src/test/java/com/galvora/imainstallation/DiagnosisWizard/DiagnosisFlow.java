/*
 * Base for the diagnosis wizard tests: walkToInstallerSignature opens the wizard for installation
 * 9002's appointment and drives it through verdict, photos, reason and installer name, checking
 * the alert each step raises when its input is missing. awaitFinished then checks what the server
 * holds for the diagnosis install 9003. Subclasses choose the verdict and check what follows the
 * installer's signature.
 */
package com.galvora.imainstallation.DiagnosisWizard;

import static com.galvora.imainstallation.WizardSteps.alert;
import static com.galvora.imainstallation.WizardSteps.cancelCapture;
import static com.galvora.imainstallation.WizardSteps.capture;
import static com.galvora.imainstallation.WizardSteps.rotate;
import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static com.galvora.imainstallation.WizardSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galvora.imainstallation.R;
import com.galvora.imainstallation.StubRule;
import com.galvora.imainstallation.WizardSteps;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** One run of the diagnosis wizard per test class, as FileProvider keeps its roots statically. */
@RunWith(RobolectricTestRunner.class)
public abstract class DiagnosisFlow {

    @Rule
    public StubRule stub = new StubRule();

    /** Opens the diagnosis of installation 9002's appointment and walks it to the installer's signature. */
    protected DiagnosisWizardController walkToInstallerSignature(int verdict, String reasonTitle) throws Exception {
        // The wizard is built from WizardSteps.openRow for row 9002 and kept as a controller so it
        // can be rotated below.
        ActivityController<DiagnosisWizardController> controller = Robolectric.buildActivity(DiagnosisWizardController.class, WizardSteps.openRow(stub, 9002)).setup();
        DiagnosisWizardController w = controller.get();
        // Next with no verdict chosen is refused with an alert.
        tap(w, R.id.device_check_next_button);
        assertEquals("Please select PASS or FAIL", alert());
        tap(w, verdict);
        tap(w, R.id.device_check_next_button);
        assertTrue(shown(w, R.id.capture_image_screen));
        // turning the device keeps the wizard on its step
        w = rotate(controller);
        assertTrue(shown(w, R.id.capture_image_screen));
        // a first photo that is cancelled leaves none
        cancelCapture(w, R.id.take_registration_image_button);
        tap(w, R.id.capture_image_next_button);
        assertEquals("Please take the registration image!", alert());
        // The registration photo is required before the device photo is asked for.
        capture(w, R.id.take_registration_image_button);
        tap(w, R.id.capture_image_next_button);
        assertEquals("Please take the device image!", alert());
        capture(w, R.id.take_device_image_button);
        // a retake that is cancelled keeps the photo taken before
        cancelCapture(w, R.id.take_device_image_button);
        tap(w, R.id.capture_image_next_button);
        // The reason screen's title depends on the verdict, hence the reasonTitle parameter.
        assertEquals(reasonTitle, ((TextView) w.findViewById(R.id.diagnosis_reason_title)).getText().toString());
        tap(w, R.id.diagnosis_reason_next_button);
        assertEquals("Please enter the reason in the specified box!", alert());
        type(w, R.id.diagnosis_reason_text, "Fuse replaced");
        tap(w, R.id.diagnosis_reason_next_button);
        tap(w, R.id.installer_signature_next_button);
        assertEquals("Please enter installer name!", alert());
        type(w, R.id.installer_name_text, "John Smith");
        tap(w, R.id.installer_signature_next_button);
        // Returned right after tapping next on the installer signature, so the caller checks which
        // screen comes next.
        return w;
    }

    /**
     * passedId is the result code the server must hold for 9003, such as -4 for a failure.
     */
    protected void awaitFinished(int passedId) {
        // Both the finished flag and at least one installation data record have to arrive before
        // the fields are read.
        StubRule.await(() -> stub.server.installation(9003).has("finished") && !stub.server.installationData().isEmpty());
        assertEquals(passedId, stub.server.installation(9003).get("passedID").getAsInt());
        assertEquals("Fuse replaced", stub.server.installation(9003).get("deviceIdOrReason").getAsString());
        // Uploads finish separately, so the two photos and the installer's signature are each
        // awaited.
        StubRule.await(() -> stub.server.upload(9003, "device_image1.jpg") != null && stub.server.upload(9003, "device_image2.jpg") != null
                && stub.server.upload(9003, "installer_signature.jpg") != null);
    }
}
