/*
 * Shows the current installation's vehicle make, model and registration, asks the installer to
 * confirm them, and takes a registration photo and a VIN photo. onCreateView stores its views and
 * the installation from Utils.getInstallation() in static fields. The static installationPass and
 * getInstallationFlag read those fields, so both need onCreateView to have run first. Each camera
 * button gives the camera app a FileProvider URI for a fixed file name in the installation's
 * folder. Utils.getImagePath with that same name then finds the photo, which is loaded into its
 * RoundedImageView on creation, on return from the camera and on resume.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrolio.framework.Communications;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.galvora.imainstallation.R;
import com.galvora.imainstallation.Utils.InstallationClass;
import com.galvora.imainstallation.Utils.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleFragment extends Fragment {

    //Local View Elements
    public static EditText vinText;
    /**
     * These are static so that the static check methods can reach them without an instance; each
     * onCreateView call replaces them with the newest inflated views.
     */
    private static TextView makeText;
    private static TextView modelText;
    private static TextView registrationText;
    private static RadioGroup detailsCorrect;
    private static RadioButton detailsCorrectYes;
    private static RadioButton detailsCorrectNO;
    private static Button refreshDetails;

    private static Button takeRegistrationImage;
    /**
     * The image views are instance fields, used only by this fragment's own callbacks.
     */
    private RoundedImageView registrationImage;

    private static Button takeVinImage;
    private RoundedImageView vinImage;

    //Local managing Elements
    static final int REQUEST_REGISTRATION_IMAGE_CAPTURE = 111;
    /**
     * onActivityResult compares the returned request code against these to pick which photo to
     * reload: 111 for registration, 112 for VIN.
     */
    static final int REQUEST_VIN_IMAGE_CAPTURE = 112;

    /**
     * Shared by the click listeners and by getInstallationFlag, which needs its installation id to
     * look up the photos.
     */
    private static InstallationClass installationClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //local layout handling
        View rootView = inflater.inflate(R.layout.fragment_vehicle_check, container, false);
        makeText = rootView.findViewById(R.id.vehicle_make_text);
        modelText = rootView.findViewById(R.id.vehicle_model_text);
        registrationText = rootView.findViewById(R.id.vehicle_registration_text);
        // line10 is the RadioGroup that holds the yes and no buttons.
        detailsCorrect = rootView.findViewById(R.id.line10);
        detailsCorrectYes = rootView.findViewById(R.id.details_correct_yes);
        detailsCorrectNO = rootView.findViewById(R.id.details_correct_no);
        refreshDetails = rootView.findViewById(R.id.refresh_vehicle_details);
        takeRegistrationImage = rootView.findViewById(R.id.take_registration_image);
        registrationImage = rootView.findViewById(R.id.registration_image_view);
        vinText = rootView.findViewById(R.id.vin_text);
        takeVinImage = rootView.findViewById(R.id.take_vin_image);
        vinImage = rootView.findViewById(R.id.vin_image_view);

        //load Installation for this fragment
        installationClass = Utils.getInstallation();

        //view elements set-up
        makeText.setText(installationClass.getVehicleMake());
        modelText.setText(installationClass.getVehicleModel());
        registrationText.setText(installationClass.getVehiclesRegistration());

        refreshDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the vehicle again by policy GUID; on success, only the three labels are
                // updated.
                Utils.refreshVehicle(installationClass.getPolicyGuid(), new Communications.CyrolioResponseHandler() {
                    @Override
                    public void onSuccess(JSONArray response) {
                        super.onSuccess(response);
                        // A JSONException, for example from a missing key, is caught and ignored,
                        // so the labels keep their previous text.
                        try {
                            // The response is read as an array whose first element is itself an
                            // array of vehicle objects; only the first vehicle is used.
                            JSONArray resp = (JSONArray) response.get(0);
                            JSONObject vehicle = (JSONObject) resp.get(0);

                            String make = vehicle.get("vehicleMake").toString();
                            String model = vehicle.get("vehicleModel").toString();
                            String reg = vehicle.get("vehicleRegistration").toString();

                            makeText.setText(make);
                            modelText.setText(model);
                            registrationText.setText(reg);

                        } catch (JSONException ignore) { }
                    }
                });
            }
        });
        // Hidden at first; it becomes visible only once No is selected.
        refreshDetails.setVisibility(View.GONE);


        detailsCorrect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is ignored and the No button is read directly, so every change shows
                // the alert and the refresh button, or hides the button.
                boolean b = detailsCorrectNO.isChecked();

                if(b){
                    Utils.makeAlert("Alert", "If any of the vehicle details are not correct please ask the driver to call their insurance company. After the call, please click refresh to confirm the vehicle details are now correct!");
                    refreshDetails.setVisibility(View.VISIBLE);
                }else{
                    refreshDetails.setVisibility(View.GONE);
                }
            }
        });

        takeRegistrationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The registration photo is saved as device_image2.jpg under IMA/<installationId>
                // on external storage, and that name is what getImagePath is later asked for.
                File img_file = new File(Environment.getExternalStorageDirectory() + File.separator + "IMA" + File.separator + installationClass.getInstallationId() + File.separator + "device_image2" + ".jpg");

                // getUriForFile needs the authority string to match a provider declared in the
                // manifest, and throws IllegalArgumentException if the file is outside the
                // provider's configured paths.
                Uri photoURI = FileProvider.getUriForFile(
                        Utils.getContext(),
                        "com.galvora.imainstallation.provider",img_file);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // startActivityFromFragment sends the result back to this fragment's
                // onActivityResult with the given request code.
                getActivity().startActivityFromFragment(VehicleFragment.this, cameraIntent, REQUEST_REGISTRATION_IMAGE_CAPTURE);
            }
        });

        takeVinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The VIN photo uses the same folder, with the file name vin_image.jpg.
                File img_file = new File(Environment.getExternalStorageDirectory() + File.separator + "IMA" + File.separator + installationClass.getInstallationId() + File.separator + "vin_image" + ".jpg");

                Uri photoURI = FileProvider.getUriForFile(
                        Utils.getContext(),
                        "com.galvora.imainstallation.provider",img_file);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                getActivity().startActivityFromFragment(VehicleFragment.this, cameraIntent, REQUEST_VIN_IMAGE_CAPTURE);
            }
        });


        // Reloads photos taken earlier so that a recreated view still shows them; resize(800, 800)
        // with centerInside scales the image to fit inside 800x800 while keeping its aspect ratio.
        if(Utils.getImagePath("vin_image", installationClass.getInstallationId()) !=null) {
            Picasso.with(Utils.getContext())
                    .load("file:" + Utils.getImagePath("vin_image", installationClass.getInstallationId()))
                    .resize(800, 800)
                    .centerInside().into(vinImage);
        }
        if(Utils.getImagePath("device_image2", installationClass.getInstallationId())!=null){
            Picasso.with(Utils.getContext())
                    .load("file:" + Utils.getImagePath("device_image2", installationClass.getInstallationId()))
                    .resize(800, 800)
                    .centerInside().into(registrationImage);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read: EXTRA_OUTPUT makes the camera write straight to the
        // file, so the photo is found by its name.
        if (requestCode == REQUEST_VIN_IMAGE_CAPTURE) {
            if(Utils.getImagePath("vin_image", installationClass.getInstallationId()) !=null) {
                // Every retake reuses the same path, so Picasso's cache entry for that URI is
                // cleared first; without this, the previous image would be shown.
                Picasso.with(Utils.getContext()).invalidate("file:" + Utils.getImagePath("vin_image", installationClass.getInstallationId()));
                Picasso.with(Utils.getContext())
                        .load("file:" + Utils.getImagePath("vin_image", installationClass.getInstallationId()))
                        .resize(800,800)
                        .centerInside()
                        .into(vinImage);
            }
        }

        if (requestCode == REQUEST_REGISTRATION_IMAGE_CAPTURE) {
            if(Utils.getImagePath("device_image2", installationClass.getInstallationId()) !=null){
                Picasso.with(Utils.getContext()).invalidate("file:" + Utils.getImagePath("device_image2", installationClass.getInstallationId()));
                Picasso.with(Utils.getContext())
                        .load("file:" + Utils.getImagePath("device_image2", installationClass.getInstallationId()))
                        .resize(800,800)
                        .centerInside().into(registrationImage);
            }
        }

    }

    /**
     * True unless No is checked, so it is also true when neither option is selected.
     */
    public static boolean installationPass(){
        return (!detailsCorrectNO.isChecked());
    }


    // 0 - device can be installed
    // 1 - vehicle needs to be checked
    // -1 - general installation error
    public static int getInstallationFlag(){
        // Stays -1 at the first check that fails, which also shows an alert. The checks run in
        // this order: answer selected, registration photo, VIN entered, VIN photo.
        int install = -1;

        // The RadioGroup allows at most one checked button, so equal states mean neither is
        // checked.
        if(detailsCorrectNO.isChecked() == detailsCorrectYes.isChecked())
            Utils.makeAlert("Attention", "Please select if the details are correct!");
        else if( Utils.getImagePath("device_image2", installationClass.getInstallationId())==null )
            Utils.makeAlert("Attention", "Please take registration photo!");
        else if(vinText.getText().toString().equals(""))
            Utils.makeAlert("Attention", "Please enter VIN!");
        else if( Utils.getImagePath("vin_image", installationClass.getInstallationId())==null )
            Utils.makeAlert("Attention", "Please take VIN photo!");
        else
        {
            // Reached only when every check passes: Yes gives 0 and No gives 1.
            install = detailsCorrectYes.isChecked() ? 0 : 1;
        }

        return install;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the photos again each time the fragment resumes; unlike onActivityResult, it does
        // not invalidate the cache first.
        if(Utils.getImagePath("vin_image", installationClass.getInstallationId()) !=null) {
            Picasso.with(Utils.getContext())
                    .load("file:" + Utils.getImagePath("vin_image", installationClass.getInstallationId()))
                    .resize(800,800)
                    .centerInside().into(vinImage);
        }
        if(Utils.getImagePath("device_image2", installationClass.getInstallationId()) != null){
            Picasso.with(Utils.getContext())
                    .load("file:" + Utils.getImagePath("device_image2", installationClass.getInstallationId()))
                    .resize(800,800)
                    .centerInside().into(registrationImage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
