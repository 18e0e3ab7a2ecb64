/*
 * Records a vehicle check: a GREEN, AMBER or RED rating for each of four ns/os front and rear
 * positions, a MIL on or off state and a windscreen yes or no answer, plus a windscreen photo.
 * onCreateView binds the radio buttons to static fields that the static getters read, and wires a
 * button that starts the camera with an output file in the installation's folder, exposed through
 * a FileProvider. The preview is loaded with Picasso when the view is created, when the camera
 * returns and on every resume, but only when Utils.getImagePath finds an image for the
 * installation id. The getters return "not set" when no option is checked and need onCreateView to
 * have run first.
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.galvora.imainstallation.R;
import com.galvora.imainstallation.Utils.InstallationClass;
import com.galvora.imainstallation.Utils.Utils;

import java.io.File;

public class SnapOnSurveyFragment extends Fragment
{
    public static RadioButton nsFrontGREEN, nsFrontAMBER, nsFrontRED, nsRearGREEN, nsRearAMBER, nsRearRED,
                              osFrontGREEN, osFrontAMBER, osFrontRED, osRearGREEN, osRearAMBER, osRearRED,
                              milON, milOFF, windscreenYES, windscreenNO;
    /**
     * Fetched from Utils in onCreateView; its id names both the photo file and the lookup path.
     */
    private static InstallationClass installationClass;
    public RoundedImageView windscreenImageView;
    public Button takeWindscreenImage;
    /**
     * Request code that lets onActivityResult recognise the camera result.
     */
    static final int REQUEST_WINDSCREEN_IMAGE_CAPTURE = 116;

    public SnapOnSurveyFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_snap_on_survey, container, false);

        nsFrontGREEN = rootView.findViewById(R.id.ns_front_green);
        nsFrontAMBER = rootView.findViewById(R.id.ns_front_amber);
        nsFrontRED = rootView.findViewById(R.id.ns_front_red);
        osFrontGREEN = rootView.findViewById(R.id.os_front_green);
        osFrontAMBER = rootView.findViewById(R.id.os_front_amber);
        osFrontRED = rootView.findViewById(R.id.os_front_red);
        nsRearGREEN = rootView.findViewById(R.id.ns_rear_green);
        nsRearAMBER = rootView.findViewById(R.id.ns_rear_amber);
        nsRearRED = rootView.findViewById(R.id.ns_rear_red);
        osRearGREEN = rootView.findViewById(R.id.os_rear_green);
        osRearAMBER = rootView.findViewById(R.id.os_rear_amber);
        osRearRED = rootView.findViewById(R.id.os_rear_red);
        milOFF = rootView.findViewById(R.id.mil_off);
        milON = rootView.findViewById(R.id.mil_on);
        windscreenNO = rootView.findViewById(R.id.windscreen_no);
        windscreenYES = rootView.findViewById(R.id.windsceen_yes);
        takeWindscreenImage = rootView.findViewById(R.id.take_windscreen_image);
        windscreenImageView = rootView.findViewById(R.id.windscreen_image_view);

        installationClass = Utils.getInstallation();

        // Shows any photo already taken for this installation straight away, scaled down to fit
        // inside 800 by 800 while keeping its shape.
        if (Utils.getImagePath("windscreen_image", installationClass.getInstallationId()) != null)
            Picasso.with(Utils.getContext()).load("file:" + Utils.getImagePath("windscreen_image", installationClass.getInstallationId())).resize(800,800).centerInside().into(windscreenImageView);

        takeWindscreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is told to write to external storage under IMA, then the installation
                // id, then windscreen_image.jpg, so every capture for one installation targets the
                // same file.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "IMA" + File.separator + installationClass.getInstallationId() + File.separator + "windscreen_image" + ".jpg");
                // The camera app needs a content URI rather than a plain file path, and the
                // authority string must match the FileProvider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(Utils.getContext(), "com.galvora.imainstallation.provider", file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Starting through the activity with this fragment routes the result back to this
                // fragment's onActivityResult with the request code.
                SnapOnSurveyFragment.this.getActivity().startActivityFromFragment(SnapOnSurveyFragment.this, cameraIntent, REQUEST_WINDSCREEN_IMAGE_CAPTURE);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not examined, so a cancelled capture still reloads whatever file already
        // exists.
        switch (requestCode)
        {
            case REQUEST_WINDSCREEN_IMAGE_CAPTURE:
                if(Utils.getImagePath("windscreen_image", installationClass.getInstallationId()) != null)
                {
                    // The photo path never changes between captures, so the cached image for that
                    // URI is invalidated first; otherwise Picasso could keep showing the previous
                    // photo.
                    Picasso.with(Utils.getContext()).invalidate("file:" + Utils.getImagePath("windscreen_image", installationClass.getInstallationId()));
                    Picasso.with(Utils.getContext()).load("file:" + Utils.getImagePath("windscreen_image", installationClass.getInstallationId())).resize(800,800).centerInside().into(windscreenImageView);
                }
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on each resume so the preview matches the file even if it changed while the
        // fragment was paused.
        if (Utils.getImagePath("windscreen_image", installationClass.getInstallationId()) != null)
            Picasso.with(Utils.getContext()).load("file:" + Utils.getImagePath("windscreen_image", installationClass.getInstallationId())).resize(800,800).centerInside().into(windscreenImageView);
    }

    /**
     * Each rating getter returns the first checked option in the order GREEN, AMBER, RED, and "not
     * set" when none of the three is checked.
     */
    public static String getNSFront() { return nsFrontGREEN.isChecked() ? "GREEN" : nsFrontAMBER.isChecked() ? "AMBER" : nsFrontRED.isChecked() ? "RED" : "not set"; }
    public static String getOSFront() { return osFrontGREEN.isChecked() ? "GREEN" : osFrontAMBER.isChecked() ? "AMBER" : osFrontRED.isChecked() ? "RED" : "not set"; }
    public static String getNSRear() { return nsRearGREEN.isChecked() ? "GREEN" : nsRearAMBER.isChecked() ? "AMBER" : nsRearRED.isChecked() ? "RED" : "not set"; }
    public static String getOSRear() { return osRearGREEN.isChecked() ? "GREEN" : osRearAMBER.isChecked() ? "AMBER" : osRearRED.isChecked() ? "RED" : "not set"; }
    public static String getMil() { return milON.isChecked() ? "ON" : milOFF.isChecked() ? "OFF" : "not set"; }
    /**
     * NO is tested before YES; if neither is checked, the result is "not set".
     */
    public static String getWindscreen() { return windscreenNO.isChecked() ? "NO" : windscreenYES.isChecked() ? "YES" : "not set"; }
}
