/*
 * Base for the installation-wizard tests. It opens the wizard on a stub-server installation row
 * and gives one helper per wizard screen, each filling that screen and pressing next, so a
 * subclass builds a path by calling them in screen order. awaitFinished then blocks until the
 * server has the finished record and every named upload, and the local folder for the installation
 * is empty.
 */
package com.galvora.imainstallation.InstallationWizard;

import static com.galvora.imainstallation.WizardSteps.cancelCapture;
import static com.galvora.imainstallation.WizardSteps.capture;
import static com.galvora.imainstallation.WizardSteps.dismissAlert;
import static com.galvora.imainstallation.WizardSteps.shown;
import static com.galvora.imainstallation.WizardSteps.tap;
import static com.galvora.imainstallation.WizardSteps.type;

import android.os.Environment;

import com.galvora.imainstallation.R;
import com.galvora.imainstallation.StubRule;
import com.galvora.imainstallation.WizardSteps;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * One run of the installation wizard per test class: the wizard keeps its fragments and answers
 * in static fields, and FileProvider its roots, so each run starts in a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WizardFlow {

    /**
     * Gives every subclass the stub server, the polling await and the sign-in helper.
     */
    @Rule
    public StubRule stub = new StubRule();

    /**
     * Kept so a test can rotate the running activity through its controller.
     */
    protected ActivityController<InstallationWizardController> controller;

    protected InstallationWizardController open(int installationId) {
        // WizardSteps.openRow builds the intent that the list screen would use to open this
        // installation.
        controller = Robolectric.buildActivity(InstallationWizardController.class, WizardSteps.openRow(stub, installationId)).setup();
        return controller.get();
    }

    /**
     * Taps the given details answer and dismisses the alert that follows. It then photographs the
     * registration, types the VIN the pass test expects on the server and photographs the VIN.
     */
    protected void vehicleStep(InstallationWizardController w, int detailsAnswer) throws Exception {
        tap(w, detailsAnswer);
        dismissAlert();
        capture(w, R.id.take_registration_image);
        type(w, R.id.vin_text, "WF0XXXGCDX1234567");
        capture(w, R.id.take_vin_image);
        // a retake that is cancelled keeps the photo taken before
        cancelCapture(w, R.id.take_vin_image);
        tap(w, R.id.next_button);
    }

    /**
     * Answers are tapped in the order given; later questions appear only for some earlier answers,
     * e.g. standard_fit_no also needs a willing answer.
     */
    protected void batteryStep(InstallationWizardController w, int... answers) throws Exception {
        for (int answer : answers) tap(w, answer);
        capture(w, R.id.take_battery_image);
        cancelCapture(w, R.id.take_battery_image);
        tap(w, R.id.next_button);
    }

    /**
     * The LED answer can only be tapped once the server's reply to the IMEI check has revealed the
     * to_hide_check section, hence the wait.
     */
    protected void deviceStep(InstallationWizardController w, String imei, int ledAnswer) throws Exception {
        type(w, R.id.imei_text, imei);
        tap(w, R.id.check_imei_button);
        StubRule.await(() -> shown(w, R.id.to_hide_check));
        tap(w, ledAnswer);
        capture(w, R.id.record_video_button);
        capture(w, R.id.take_device_image);
        // Cancelling both retakes must keep the video and photo taken just before, or next would
        // be refused.
        cancelCapture(w, R.id.record_video_button);
        cancelCapture(w, R.id.take_device_image);
        tap(w, R.id.next_button);
    }

    /**
     * Covers two screens: the lights and windscreen answers with its photo, then the remaining
     * answers and the customer email.
     */
    protected void surveySteps(InstallationWizardController w) throws Exception {
        tap(w, R.id.ns_front_green);
        tap(w, R.id.os_rear_red);
        tap(w, R.id.mil_off);
        tap(w, R.id.windscreen_no);
        capture(w, R.id.take_windscreen_image);
        cancelCapture(w, R.id.take_windscreen_image);
        tap(w, R.id.next_button);
        tap(w, R.id.o2_yes);
        tap(w, R.id.wait2);
        type(w, R.id.customer_email_text, "emma.hart@example.com");
        tap(w, R.id.next_button);
    }

    /**
     * Fills both names and opens and closes each signature pad before pressing next; the tests
     * answer the dialog that follows.
     */
    protected void sign(InstallationWizardController w) {
        type(w, R.id.customer_name_text, "Emma Hart");
        tap(w, R.id.show_customer_signature);
        tap(w, R.id.done_customer_signature);
        type(w, R.id.installer_name_text, "John Smith");
        tap(w, R.id.show_installer_signature);
        tap(w, R.id.done_installer_signature);
        tap(w, R.id.next_button);
    }

    /** Opens the installation and answers every step so that it passes, up to the finish dialog. */
    protected InstallationWizardController passAllSteps(int installationId) throws Exception {
        InstallationWizardController w = open(installationId);
        vehicleStep(w, R.id.details_correct_yes);
        batteryStep(w, R.id.battery_ok_yes, R.id.standard_fit_yes);
        // This IMEI is the device whose server status the pass tests check afterwards.
        deviceStep(w, "356938035643809", R.id.led_working_yes);
        surveySteps(w);
        sign(w);
        return w;
    }

    protected JsonArray awaitFinished(int installationId, String... files) {
        // The fail tests pass no files, so for them only the record and the empty folder are
        // awaited.
        StubRule.await(() -> stub.server.installation(installationId).has("finished") && !stub.server.installationData().isEmpty());
        for (String file : files) {
            StubRule.await(() -> stub.server.upload(installationId, file) != null);
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "IMA/" + installationId);
        // The folder holds both the files and the pending records, as UnsentInstallationTest
        // counts, so empty means nothing is left queued for this installation.
        StubRule.await(() -> folder.list().length == 0);
        // Only the first data record is returned, so the tests expect one record per finished
        // installation.
        return stub.server.installationData().get(0).getAsJsonArray("params");
    }

}
