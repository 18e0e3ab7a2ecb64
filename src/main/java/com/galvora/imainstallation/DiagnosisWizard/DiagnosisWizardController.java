/*
 * Runs a six-screen diagnosis wizard inside one activity by switching which RelativeLayout is
 * visible: device check, photo capture, reason text, installer signature, customer signature and
 * completion. The static pass flag holds the PASS/FAIL choice. It sets the reason screen's
 * wording, decides whether the customer signature step is shown, fills the completion text and
 * picks the activity opened at the end. Photos and signatures are saved as files under a folder
 * keyed by the installation id from Utils.getDiagnosisData, and Utils.getImagePath returning
 * non-null counts as the file being present. Finishing makes two GGD.genericMethod calls; the
 * second call's onSuccess uploads the installation data and moves on.
 */
package com.galvora.imainstallation.DiagnosisWizard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrolio.framework.Communications;
import com.cyrolio.framework.communications.GGD;
import com.makeramen.roundedimageview.RoundedImageView;
import com.simplify.ink.InkView;
import com.squareup.picasso.Picasso;
import com.galvora.imainstallation.AwaitingInstallationActivity;
import com.galvora.imainstallation.InstallationWizard.InstallationWizardController;
import com.galvora.imainstallation.R;
import com.galvora.imainstallation.Utils.InstallationClass;
import com.galvora.imainstallation.Utils.Utils;

import java.io.File;

/**
 * Every screen is declared in the one layout, and navigation only hides one screen and shows
 * another, so typed text, drawn ink and the radio choice stay in place when the user goes back and
 * forward.
 */
public class DiagnosisWizardController extends AppCompatActivity {
    /**
     * Loaded in onCreate and read by almost every handler for the installation id. Because it is
     * static, a newer instance replaces it for any older one still alive.
     */
    private static InstallationClass diagnosisInstallationClass;
    /**
     * Static context pointing at the most recently created instance. Dialogs, FileProvider,
     * Picasso and the final intents all use it from inside callbacks.
     */
    static Context ctx;
    /**
     * Shown just before the second finish call and dismissed only inside that call's onSuccess.
     */
    static ProgressDialog progress;
    RelativeLayout deviceCheckScreen;
    Button deviceCheckNextButton;
    RadioButton deviceCheckPass;
    RadioButton deviceCheckFail;
    TextView deviceCheckTitle;
    RelativeLayout installerSignatureScreen;
    Button installerSignatureNextButton;
    Button installerSignaturePreviousButton;
    InkView installerSignature;
    TextView installerSignatureTitle;
    EditText installerNameText;
    Button resetInstallerSignature;
    /**
     * Static, so it outlives an instance; onCreate resets it to true and the PASS/FAIL radio
     * listeners overwrite it.
     */
    static boolean pass;
    RelativeLayout customerSignatureScreen;
    Button customerSignatureNextButton;
    Button customerSignaturePreviousButton;
    InkView customerSignature;
    TextView customerSignatureTitle;
    EditText customerName;
    Button resetCustomerSignature;
    RelativeLayout completionScreen;
    Button completionFinishButton;
    Button completionPreviousButton;
    TextView completionScreenTitle;
    TextView completionLine1;
    TextView completionLine2;
    TextView completionLine3;
    TextView completionLine4;
    TextView completionLine5;
    ImageView completionIcon;
    TextView completionFailText;
    RelativeLayout captureImageScreen;
    Button captureImageNextButton;
    Button captureImagePreviousButton;
    TextView captureImageTitle;
    Button takeDeviceImage;
    Button takeRegistrationImage;
    /**
     * Static targets for Picasso loads in onActivityResult and onResume; each onCreate rebinds
     * them to the current layout.
     */
    static RoundedImageView deviceImageView;
    static RoundedImageView registrationImageView;
    RelativeLayout diagnosisReasonScreen;
    Button diagnosisReasonNextButton;
    Button diagnosisReasonPreviousButton;
    TextView diagnosisReasonTitle;
    TextView diagnosisReasonSubtitle;
    EditText diagnosisReasonText;


    /**
     * Matched in onActivityResult to decide which of the two photos to reload; any other request
     * code is ignored there.
     */
    static final int REQUEST_DEVICE_IMAGE_CAPTURE = 101;
    static final int REQUEST_REGISTRATION_IMAGE_CAPTURE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnosis_wizard_controller);
        // Reset here because the static value could still hold FAIL from an earlier run of the
        // wizard.
        pass = true;
        ctx = this;
        // Utils gets the context before the next two calls, getDiagnosisData and
        // createInstallationFolder, use it.
        Utils.setContext(ctx);
        diagnosisInstallationClass = Utils.getDiagnosisData();
        // Creates the per-installation folder that photos and signature images are later written
        // into.
        Utils.createInstallationFolder(diagnosisInstallationClass.getInstallationId());
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please wait...");
        // Touches outside the dialog do not dismiss it while the finish call is pending.
        progress.setCanceledOnTouchOutside(false);

        //ScreensInitialization
        deviceCheckScreen = findViewById(R.id.device_check_screen);
        deviceCheckNextButton = findViewById(R.id.device_check_next_button);
        deviceCheckPass = findViewById(R.id.device_check_pass);
        deviceCheckFail = findViewById(R.id.device_check_fail);
        deviceCheckTitle = findViewById(R.id.device_check_title);

        captureImageScreen = findViewById(R.id.capture_image_screen);
        captureImageNextButton = findViewById(R.id.capture_image_next_button);
        captureImagePreviousButton = findViewById(R.id.capture_image_previous_button);
        captureImageTitle = findViewById(R.id.capture_image_title);
        takeDeviceImage = findViewById(R.id.take_device_image_button);
        takeRegistrationImage = findViewById(R.id.take_registration_image_button);
        deviceImageView = findViewById(R.id.device_image);
        registrationImageView = findViewById(R.id.registration_image);

        diagnosisReasonScreen = findViewById(R.id.diagnosis_reason_screen);
        diagnosisReasonNextButton = findViewById(R.id.diagnosis_reason_next_button);
        diagnosisReasonPreviousButton = findViewById(R.id.diagnosis_reason_previous_button);
        diagnosisReasonTitle = findViewById(R.id.diagnosis_reason_title);
        diagnosisReasonSubtitle = findViewById(R.id.diagnosis_reason_subtitle);
        diagnosisReasonText = findViewById(R.id.diagnosis_reason_text);

        installerSignatureScreen = findViewById(R.id.installer_signature_screeen);
        installerSignatureNextButton = findViewById(R.id.installer_signature_next_button);
        installerSignaturePreviousButton = findViewById(R.id.installer_signature_previous_button);
        installerSignatureTitle = findViewById(R.id.installer_signature_title);
        installerSignature = findViewById(R.id.installer_ink);
        installerNameText = findViewById(R.id.installer_name_text);
        resetInstallerSignature = findViewById(R.id.reset_installer_signature);

        customerSignatureScreen = findViewById(R.id.customer_signature_screeen);
        customerSignatureNextButton = findViewById(R.id.customer_signature_next_button);
        customerSignaturePreviousButton = findViewById(R.id.customer_signature_previous_button);
        customerSignatureTitle = findViewById(R.id.customer_signature_title);
        customerSignature = findViewById(R.id.customer_ink);
        customerName = findViewById(R.id.customer_name_text);
        resetCustomerSignature = findViewById(R.id.reset_customer_signature);

        completionScreen = findViewById(R.id.completion_screen);
        completionFinishButton = findViewById(R.id.completion_next_button);
        completionPreviousButton = findViewById(R.id.completion_previous_button);
        completionScreenTitle = findViewById(R.id.completion_title);
        completionIcon = findViewById(R.id.completion_icon);
        completionLine1 = findViewById(R.id.completion_line1);
        completionLine2 = findViewById(R.id.completion_line2);
        completionLine3 = findViewById(R.id.completion_line3);
        completionLine4 = findViewById(R.id.completion_line4);
        completionLine5 = findViewById(R.id.completion_line5);
        completionFailText = findViewById(R.id.completion_fail_text);

        // Clearing only wipes the ink on screen; the signature image is written when the Next
        // button of that step is pressed.
        resetCustomerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerSignature.clear();
            }
        });
        resetInstallerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installerSignature.clear();
            }
        });
        // The flag changes on each radio click, so it always matches the last radio the user
        // tapped.
        deviceCheckPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass = true;
            }
        });
        deviceCheckFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass = false;
            }
        });
        deviceCheckNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the step until a radio is checked, even though pass already defaults to
                // true.
                if (deviceCheckPass.isChecked() || deviceCheckFail.isChecked()) {
                    deviceCheckScreen.setVisibility(View.GONE);
                    captureImageScreen.setVisibility(View.VISIBLE);
                } else {
                    showAlertWithMessage("Please select PASS or FAIL");
                }
            }
        });
        captureImageNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration photo (device_image2) is checked before the device photo
                // (device_image1), so with both missing the registration message is the one shown.
                if (Utils.getImagePath("device_image2", diagnosisInstallationClass.getInstallationId()) == null) {
                    showAlertWithMessage("Please take the registration image!");
                } else if (Utils.getImagePath("device_image1", diagnosisInstallationClass.getInstallationId()) == null) {
                    showAlertWithMessage("Please take the device image!");
                } else {
                    // The wording is chosen each time this step is left, so going back and
                    // switching PASS/FAIL updates the reason screen on the next forward pass.
                    if (pass) {
                        diagnosisReasonTitle.setText("Corrective Actions");
                        diagnosisReasonSubtitle.setText("Please enter details of any corrective actions (e.g fuse change)");
                    } else {
                        diagnosisReasonTitle.setText("Failure Reason");
                        diagnosisReasonSubtitle.setText("Please enter reason for diagnosis failure below");
                    }
                    captureImageScreen.setVisibility(View.GONE);
                    diagnosisReasonScreen.setVisibility(View.VISIBLE);
                }
            }
        });
        captureImagePreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImageScreen.setVisibility(View.GONE);
                deviceCheckScreen.setVisibility(View.VISIBLE);
            }
        });
        diagnosisReasonNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected, so a reason made only of spaces is
                // accepted.
                if (diagnosisReasonText.getText().toString().equals("") || diagnosisReasonText.getText().toString() == null) {
                    showAlertWithMessage("Please enter the reason in the specified box!");
                } else {
                    diagnosisReasonScreen.setVisibility(View.GONE);
                    installerSignatureScreen.setVisibility(View.VISIBLE);
                }
            }
        });
        diagnosisReasonPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diagnosisReasonScreen.setVisibility(View.GONE);
                captureImageScreen.setVisibility(View.VISIBLE);
            }
        });
        installerSignatureNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the reason step: only an exactly empty name is rejected.
                if (installerNameText.getText().toString().equals("") || installerNameText.getText().toString() == null) {
                    showAlertWithMessage("Please enter installer name!");
                } else {
                    // The ink is rendered onto a white background colour and saved as
                    // installer_signature before the screen changes, and again on every press of
                    // Next here.
                    Utils.createImage("installer_signature", diagnosisInstallationClass.getInstallationId(), installerSignature.getBitmap(getResources().getColor(R.color.whiteNormal)));
                    installerSignatureScreen.setVisibility(View.GONE);
                    if (pass) {
                        customerSignatureScreen.setVisibility(View.VISIBLE);
                        completionIcon.setImageResource(R.mipmap.new_diagnosis_pass);
                        completionLine1.setText("You have confirmed that the device is:");
                        completionLine2.setText("1. Fitted correctly");
                        completionLine3.setText("2. Power and gound leads are connected correctly and securely");
                        completionLine4.setText("3. The fuse is not blown");
                        completionLine5.setText("4. The device LED is working");
                        completionFailText.setText("");
                    } else {
                        completionIcon.setImageResource(R.mipmap.new_diagnosis_fail);
                        completionLine1.setText("You have confirmed that the device is:");
                        completionLine2.setText("Not working correctly and needs to be replaced");
                        completionLine3.setText("");
                        completionLine4.setText("");
                        completionLine5.setText("");
                        completionFailText.setText("Please proceed to remove the device! When clicking FINISH you will be taken to a new installation where you can install the new device!");
                        completionScreen.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Returns to the reason step; the typed reason and the drawn ink are kept.
        installerSignaturePreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installerSignatureScreen.setVisibility(View.GONE);
                diagnosisReasonScreen.setVisibility(View.VISIBLE);
            }
        });
        // Same empty-name rule; the customer signature is saved as customer_signature only when a
        // name is present.
        customerSignatureNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerName.getText().toString().equals("") || customerName.getText().toString() == null) {
                    showAlertWithMessage("Please enter customer name!");
                } else {
                    Utils.createImage("customer_signature", diagnosisInstallationClass.getInstallationId(), customerSignature.getBitmap(getResources().getColor(R.color.whiteNormal)));
                    customerSignatureScreen.setVisibility(View.GONE);
                    completionScreen.setVisibility(View.VISIBLE);
                }
            }
        });
        // Goes back to the installer step, which writes its signature file again if Next is
        // pressed.
        customerSignaturePreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerSignatureScreen.setVisibility(View.GONE);
                installerSignatureScreen.setVisibility(View.VISIBLE);
            }
        });
        completionFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fallback covers the FAIL path, which never shows the customer step. If a
                // name was typed during an earlier PASS run, the field still holds it and it is
                // sent.
                String custName = "not aplicable";
                if (!customerName.getText().toString().equals("")) {
                    custName = customerName.getText().toString();
                }
                String insName = installerNameText.getText().toString();
                String diagReas = diagnosisReasonText.getText().toString();
                Integer insID = diagnosisInstallationClass.getInstallationId();
                // The handler of this call is empty, and the code makes the second call right
                // after it without waiting for this one's onSuccess. The installation id, the
                // installer name, the customer name and the reason are the only values taken from
                // the wizard; the rest are literals.
                GGD.genericMethod(new Communications.CyrolioResponseHandler() {
                    @Override
                    public void onSuccess(String o) {

                    }
                }, "IMA.SetInstallationData",
                        insID,
                        insName,
                        custName,
                        "not applicable",
                        "not applicable",
                        "not applicable",
                        "not applicable",
                        "not applicable",
                        "not applicable",
                        "not applicable",
                        "not applicable",
                        "not applicable",
                        "not applicable",
                        diagReas,//diagnosis reason
                        1,
                        1);
                // Shown here because only the second call's success handler moves the user on.
                progress.show();
                // Both branches send the same arguments apart from the sixth: -3 for PASS and -4
                // for FAIL. They also differ in what runs on success.
                if (pass) {
                    GGD.genericMethod(new Communications.CyrolioResponseHandler<Integer>() {
                        @Override
                        public void onSuccess(Integer o) {
                            progress.dismiss();
                            // Uploads the installation data before leaving, keyed by the same
                            // installation id used for the folder.
                            Utils.uploadDataToAzure(diagnosisInstallationClass.getInstallationId());
                            Intent intent = new Intent(ctx, AwaitingInstallationActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the task, so Back from the awaiting
                            // screen cannot return to this wizard or to anything opened before it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    },
                            "IMA.FinishInstallation3",
                            diagnosisInstallationClass.getAppointmentId(),
                            diagnosisInstallationClass.getInstallationId(),
                            6,
                            4,
                            diagnosisReasonText.getText().toString(),
                            -3,
                            1
                    );
                    //if the diagnosis is pass
                } else {
                    // On FAIL the installation wizard is opened without clearing the task, and
                    // finish() then removes only this activity. Utils.stopProgress is called here
                    // as well as dismissing this activity's dialog.
                    GGD.genericMethod(new Communications.CyrolioResponseHandler<Integer>() {
                        @Override
                        public void onSuccess(Integer o) {
                            progress.dismiss();
                            Utils.uploadDataToAzure(diagnosisInstallationClass.getInstallationId());
                            Intent intent = new Intent(ctx, InstallationWizardController.class);
                            Utils.stopProgress();
                            startActivity(intent);
                            finish();
                        }
                    },
                            "IMA.FinishInstallation3",
                            diagnosisInstallationClass.getAppointmentId(),
                            diagnosisInstallationClass.getInstallationId(),
                            6,
                            4,
                            diagnosisReasonText.getText().toString(),
                            -4,
                            1);
                    //if the diagnosis is fail
                }
            }
        });
        // Mirrors the forward path: PASS came through the customer signature step, and FAIL came
        // straight from the installer step.
        completionPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completionScreen.setVisibility(View.GONE);
                if (pass) {
                    customerSignatureScreen.setVisibility(View.VISIBLE);
                } else {
                    installerSignatureScreen.setVisibility(View.VISIBLE);
                }
            }
        });
        // The device photo always goes to device_image1.jpg in the installation folder, so a
        // retake replaces the earlier file at the same path.
        takeDeviceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoURI;
                // The camera app writes the file directly in IMA/<installationId> under external
                // storage and does not create that folder. Because of this,
                // createInstallationFolder in onCreate has to have run first.
                File destination = new File(Environment.getExternalStorageDirectory() + File.separator + "IMA" + File.separator + diagnosisInstallationClass.getInstallationId() + File.separator + "device_image1" + ".jpg");
                // The authority string must match a FileProvider declared in the app manifest, or
                // getUriForFile throws.
                photoURI = FileProvider.getUriForFile(ctx, "com.galvora.imainstallation.provider", destination);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result arrives in onActivityResult under REQUEST_DEVICE_IMAGE_CAPTURE.
                startActivityForResult(cameraIntent, REQUEST_DEVICE_IMAGE_CAPTURE);
            }
        });
        takeRegistrationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the device photo, but the file is device_image2.jpg and the
                // request code is REQUEST_REGISTRATION_IMAGE_CAPTURE.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoURI;
                File destination = new File(Environment.getExternalStorageDirectory() + File.separator + "IMA" + File.separator + diagnosisInstallationClass.getInstallationId() + File.separator + "device_image2" + ".jpg");
                photoURI = FileProvider.getUriForFile(ctx, "com.galvora.imainstallation.provider", destination);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, REQUEST_REGISTRATION_IMAGE_CAPTURE);
            }
        });
        // Both pads get the same red ink and a stroke width between 1.5 and 6.
        installerSignature.setColor(getResources().getColor(android.R.color.holo_red_dark));
        installerSignature.setMinStrokeWidth(1.5f);
        installerSignature.setMaxStrokeWidth(6.f);
        customerSignature.setColor(getResources().getColor(android.R.color.holo_red_dark));
        customerSignature.setMinStrokeWidth(1.5f);
        customerSignature.setMaxStrokeWidth(6.f);
    }

    /**
     * resultCode is not checked; the photo is reloaded whenever its file exists, so a cancelled
     * retake still shows the earlier photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DEVICE_IMAGE_CAPTURE) {
            if (Utils.getImagePath("device_image1", diagnosisInstallationClass.getInstallationId()) != null) {
                // The path is the same for every capture, so the cached bitmap for that URI is
                // dropped first; otherwise Picasso would show the previous photo from memory.
                Picasso.with(ctx).invalidate("file:" + Utils.getImagePath("device_image1", diagnosisInstallationClass.getInstallationId()));
                // resize(800, 800) with centerInside keeps the aspect ratio inside an 800 by 800
                // box; for example, a 4000 by 3000 photo is scaled to 800 by 600.
                Picasso.with(ctx).load("file:" + Utils.getImagePath("device_image1", diagnosisInstallationClass.getInstallationId())).resize(800, 800).centerInside().into(deviceImageView);
            }
        } else if (requestCode == REQUEST_REGISTRATION_IMAGE_CAPTURE) {
            if (Utils.getImagePath("device_image2", diagnosisInstallationClass.getInstallationId()) != null) {
                Picasso.with(ctx).invalidate("file:" + Utils.getImagePath("device_image2", diagnosisInstallationClass.getInstallationId()));
                Picasso.with(ctx).load("file:" + Utils.getImagePath("device_image2", diagnosisInstallationClass.getInstallationId())).resize(800, 800).centerInside().into(registrationImageView);
            }
        }
    }

    /**
     * Reloads both photos whenever the activity comes to the front, including after recreation.
     * After a capture, this and onActivityResult can both load the same image.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Utils.getImagePath("device_image1", diagnosisInstallationClass.getInstallationId()) != null) {
            Picasso.with(ctx).invalidate("file:" + Utils.getImagePath("device_image1", diagnosisInstallationClass.getInstallationId()));
            Picasso.with(ctx).load("file:" + Utils.getImagePath("device_image1", diagnosisInstallationClass.getInstallationId())).resize(800, 800).centerInside().into(deviceImageView);
        }
        if (Utils.getImagePath("device_image2", diagnosisInstallationClass.getInstallationId()) != null) {
            Picasso.with(ctx).invalidate("file:" + Utils.getImagePath("device_image2", diagnosisInstallationClass.getInstallationId()));
            Picasso.with(ctx).load("file:" + Utils.getImagePath("device_image2", diagnosisInstallationClass.getInstallationId())).resize(800, 800).centerInside().into(registrationImageView);
        }
    }

    /**
     * Used for every validation message; OK only closes the dialog, and the user stays on the
     * current screen.
     */
    void showAlertWithMessage(String message) {
        new AlertDialog.Builder(ctx)
                .setTitle("Attention")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * Back does not step through the screens; it only offers to close the whole wizard, and
     * finish() runs only on yes.
     */
    @Override
    public void onBackPressed() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Are you sure you want to close de wizard?!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
        // The buttons exist only after show() has built the dialog, so they are coloured after
        // that call.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
    }
}
