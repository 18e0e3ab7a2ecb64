/*
 * Passes every step and answers the finish dialog positively. It then adds a comment, which must
 * close the wizard at once. Afterwards it waits for the record and all eight uploads and checks
 * the server-side effects. These are the installation status codes, the full params array, the VIN
 * copied onto the vehicle, the device status and one image record per file.
 */
package com.galvora.imainstallation.InstallationWizard;

import static com.galvora.imainstallation.WizardSteps.answer;
import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static com.galvora.imainstallation.WizardSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.galvora.imainstallation.R;
import com.galvora.imainstallation.StubRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class InstallationPassTest extends WizardFlow {

    @Test
    public void aPassWithACommentIsSavedAndSent() throws Exception {
        InstallationWizardController w = passAllSteps(9001);
        // The positive answer opens the comment view instead of finishing straight away.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(w, R.id.mention_view));
        type(w, R.id.comment_text, "Fitted behind the glovebox");
        tap(w, R.id.finish_comment);
        assertTrue(w.isFinishing());

        // Blocks until the finished record, each named upload and an empty local folder are all
        // present, then returns the params of the first data record.
        JsonArray data = awaitFinished(9001, "device_image1.jpg", "device_image2.jpg", "vin_image.jpg", "battery_voltage_image.jpg",
                "windscreen_image.jpg", "device_video.mp4", "customer_signature.jpg", "installer_signature.jpg");
        JsonObject installation = stub.server.installation(9001);
        assertEquals(5, installation.get("installationStatusID").getAsInt());
        assertEquals(7, installation.get("appointmentStatusID").getAsInt());
        assertEquals(6, installation.get("passedID").getAsInt());
        assertEquals("501", installation.get("deviceIdOrReason").getAsString());
        assertEquals(1, installation.get("standardFit").getAsInt());
        // The regex strips the first two string elements so the comparison ignores them. For
        // example, ["a","b",9001,...] becomes [9001,...], which the expected text starts with.
        assertEquals("[9001,\"John Smith\",\"Emma Hart\",\"WF0XXXGCDX1234567\",\"not set\",\"RED\",\"GREEN\",\"not set\",\"OFF\",\"NO\","
                + "\"YES\",\"15-30 min\",\"emma.hart@example.com\",\"Fitted behind the glovebox\",-1,6]", data.toString().replaceAll("^\\[\"[^\"]*\",\"[^\"]*\",", "["));
        // The vehicle update arrives after the installation record, so wait for the VIN to become
        // non-empty before comparing it.
        StubRule.await(() -> !stub.server.vehicle("POL-1001").get("vin").getAsString().isEmpty());
        assertEquals("WF0XXXGCDX1234567", stub.server.vehicle("POL-1001").get("vin").getAsString());
        assertEquals(4, stub.server.device("356938035643809").get("status").getAsInt());
        // One image record per uploaded file, eight in all.
        assertEquals(8, stub.server.imageRecords().size());
    }
}
