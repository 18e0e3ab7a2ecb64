/*
 * Collects the battery-check answers for one installation and a photo of the battery voltage.
 * onCreateView builds three chained yes/no questions: the standard-fit question appears only after
 * a battery answer other than No, and the willingness question appears only after a standard-fit
 * No. Each change clears the questions below it. The camera writes the photo under the
 * installation's folder, and Picasso shows it in the view when the view is created, on resume and
 * after a capture. The static methods read the radio buttons kept in static fields, so callers
 * elsewhere can validate and score the answers.
 */
package com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.galvora.imainstallation.R;
import com.galvora.imainstallation.Utils.InstallationClass;
import com.galvora.imainstallation.Utils.Utils;

import java.io.File;

public class BatteryFragment extends Fragment {
    static final int REQUEST_BATTERY_IMAGE_CAPTURE = 113;
    /**
     * These are static so the static methods can read the current answers without an instance.
     * They are set only in onCreateView, so those methods need a created view first, and each new
     * view replaces the buttons they read.
     */
    private static RadioButton batteryOkYes, standardFitYes, standardFitNo, willingYes;
    private static InstallationClass installationClass;
    public static RadioButton willingNo;
    public static RadioButton batteryOkNo;
    private RadioGroup batteryOkGroup;
    private RadioGroup standardFitGroup;
    private RadioGroup willingGroup;
    private TextView standardFitText;
    private TextView willingText;
    private Button takeBatteryImage;
    private RoundedImageView batteryImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_battery_check, container, false);

        batteryOkGroup = rootView.findViewById(R.id.line4);
        batteryOkYes = rootView.findViewById(R.id.battery_ok_yes);
        batteryOkNo = rootView.findViewById(R.id.battery_ok_no);

        standardFitText = rootView.findViewById(R.id.line5);
        standardFitGroup = rootView.findViewById(R.id.line6);
        standardFitYes = rootView.findViewById(R.id.standard_fit_yes);
        standardFitNo = rootView.findViewById(R.id.standard_fit_no);

        willingText = rootView.findViewById(R.id.line7);
        willingGroup = rootView.findViewById(R.id.line8);
        willingYes = rootView.findViewById(R.id.willing_yes);
        willingNo = rootView.findViewById(R.id.willing_nos);


        takeBatteryImage = rootView.findViewById(R.id.take_battery_image);
        batteryImageView = rootView.findViewById(R.id.battery_image_view);

        standardFitText.setVisibility(View.GONE);
        standardFitGroup.setVisibility(View.GONE);

        willingText.setVisibility(View.GONE);
        willingGroup.setVisibility(View.GONE);

        // The installation is fetched once per view. Its id names both the photo folder below and
        // every image-path lookup in this class.
        installationClass = Utils.getInstallation();

        // Shows a photo already taken for this installation, for example when the fragment is
        // rebuilt.
        if (null != Utils.getImagePath("battery_voltage_image", installationClass.getInstallationId()))
        {
            Picasso.with(Utils.getContext()).load("file:" + Utils.getImagePath("battery_voltage_image", installationClass.getInstallationId())).resize(800, 800).centerInside().into(batteryImageView);
        } //////////////////////////////////////////////////////////
        ///////////////// Take a battery photo...  ///////////////
        ////////////////////////////////////////////////////////
        takeBatteryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The path is external storage/IMA/<installationId>/battery_voltage_image.jpg. The
                // base name must stay equal to the "battery_voltage_image" key passed to
                // Utils.getImagePath, or the lookups will not find the captured file.
                File file = new File(Environment.getExternalStorageDirectory() +
                        File.separator + "IMA" + File.separator + installationClass.getInstallationId() + File.separator + "battery_voltage_image.jpg");
                // A content URI is passed instead of a file URI so the camera app can write the
                // file. The authority string has to match a FileProvider declared for this app.
                Uri photoURI = FileProvider.getUriForFile(Utils.getContext(),
                        "com.galvora.imainstallation.provider",
                        file);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result comes back to this fragment's onActivityResult with request code 113.
                getActivity().startActivityFromFragment(BatteryFragment.this, cameraIntent, REQUEST_BATTERY_IMAGE_CAPTURE);
            }
        });

        batteryOkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The branch depends on the state of batteryOkNo rather than on checkedId. Any
                // state other than No counts as Yes and reveals the next question.
                boolean checked = batteryOkNo.isChecked();
                if (checked) {
                    standardFitText.setVisibility(View.GONE);
                    standardFitGroup.setVisibility(View.GONE);

                    willingText.setVisibility(View.GONE);
                    willingGroup.setVisibility(View.GONE);

                    // Answers in hidden groups are cleared because getInstallationFlag and
                    // installationPass still read standardFitNo and willingNo even when those
                    // groups are hidden.
                    standardFitGroup.clearCheck();
                    willingGroup.clearCheck();
                } else {
                    standardFitText.setVisibility(View.VISIBLE);
                    standardFitGroup.setVisibility(View.VISIBLE);

                    // Every change to the battery answer restarts the chain, so the willingness
                    // question stays hidden until standard fit is answered again.
                    standardFitGroup.clearCheck();
                    willingGroup.clearCheck();

                    willingText.setVisibility(View.GONE);
                    willingGroup.setVisibility(View.GONE);
                }
            }
        });
        standardFitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean checked = standardFitNo.isChecked();
                // A standard-fit No is the only path that reveals the willingness question.
                if (checked) {

                    willingText.setVisibility(View.VISIBLE);
                    willingGroup.setVisibility(View.VISIBLE);

                    willingGroup.clearCheck();
                } else {
                    willingText.setVisibility(View.GONE);
                    willingGroup.setVisibility(View.GONE);
                    // Clearing on Yes stops an earlier willingness No from surviving while hidden
                    // and making installationPass return false.
                    willingGroup.clearCheck();
                }

            }
        });
        willingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean checked = willingNo.isChecked();
                if (checked) {

                } else {

                }
            }
        });
        return rootView;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    ///////////////// return 1 - standard fit /////////////////////
    ///////////////// return 0 - not standard fit /////////////////
    ///////////////////////////////////////////////////////////////
    public static int standardFit() {
        // The default is 1, so if neither button is checked the battery counts as a standard fit.
        int s = 1;
        if (standardFitNo.isChecked()) {
            s = 0;
        } else if (standardFitYes.isChecked()) {
            s = 1;
        }
        return s;
    }

    /**
     * Returns -1 after showing an alert when something is missing, 1 when the battery failed or
     * the installer will not carry on, and 0 otherwise. The checks run in order and the first
     * failure wins.
     */
    public static int getInstallationFlag()
    {
        int s = -1;
        // Both buttons have the same state only when neither is checked, because the group allows
        // at most one checked button. The same test is used for the other groups.
        if (batteryOkNo.isChecked() == batteryOkYes.isChecked())
        {
            Utils.makeAlert("Attention", "Please check battery!");
        }
        else if (batteryOkYes.isChecked() && standardFitYes.isChecked() == standardFitNo.isChecked())
        {
            Utils.makeAlert("Attention", "Please select if the battery is a standard fit!");
        }
        else if (standardFitNo.isChecked() && (willingNo.isChecked() == willingYes.isChecked()))
        {
            Utils.makeAlert("Attention", "Please select if you are able to carry on the installation");
        }
        else if (Utils.getImagePath("battery_voltage_image", installationClass.getInstallationId()) == null)
        {
            Utils.makeAlert("Attention", "Please take a voltage photo!");
        }
        else if (batteryOkNo.isChecked() || willingNo.isChecked())
        {
            s = 1;
        }
        else
        {
            s = 0;
        }
        return s;
    }

    public static boolean installationPass()
    {
        boolean s = true;
        // This returns false on the same conditions that make getInstallationFlag return 1, but it
        // does no completeness checks and shows no alerts.
        if (batteryOkNo.isChecked() || willingNo.isChecked())
        {
            s = false;
        }
        return s;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. The preview is reloaded whenever a file path now exists, so a
        // cancelled capture shows the previous photo, if there was one.
        if (requestCode == REQUEST_BATTERY_IMAGE_CAPTURE) {
            if (null != Utils.getImagePath("battery_voltage_image", installationClass.getInstallationId())) {
                // The capture rewrites the same file path, so Picasso's cached bitmap for that
                // path is dropped first. Otherwise the old photo would be shown again.
                Picasso.with(Utils.getContext()).invalidate("file:" + Utils.getImagePath("battery_voltage_image", installationClass.getInstallationId()));
                Picasso.with(Utils.getContext()).load("file:" + Utils.getImagePath("battery_voltage_image", installationClass.getInstallationId())).resize(800, 800).centerInside().into(batteryImageView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the preview matches the file on disk after the fragment comes
        // back into view.
        if (null != Utils.getImagePath("battery_voltage_image", installationClass.getInstallationId())) {
            Picasso.with(Utils.getContext()).load("file:" + Utils.getImagePath("battery_voltage_image", installationClass.getInstallationId())).resize(800, 800).centerInside().into(batteryImageView);
        }
    }
}
