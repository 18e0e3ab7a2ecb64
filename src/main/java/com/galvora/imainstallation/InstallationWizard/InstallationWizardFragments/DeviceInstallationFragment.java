/*
 * Runs the device step of an installation. The installer checks the device IMEI against the
 * server, and a valid IMEI yields a device id that unlocks the rest of the form. The remaining
 * steps are an LED-working question, a 10-second video and a photo of the fitted device.
 * Vehicle-specific fitting instructions are fetched from the server and shown in an embedded web
 * viewer. An LED answer of No can mark the device as faulty on the server and reset the form for
 * another IMEI. Static fields keep the device id and the LED buttons, so the static methods can
 * validate the step and report the id without an instance.
 */
package com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.cyrolio.framework.Communications;
import com.cyrolio.framework.Config;
import com.cyrolio.framework.communications.GGD;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.galvora.imainstallation.R;
import com.galvora.imainstallation.Utils.InstallationClass;
import com.galvora.imainstallation.Utils.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInstallationFragment extends Fragment {
    static final int REQUEST_DEVICE_VIDEO_CAPTURE = 114;
    static final int REQUEST_DEVICE_IMAGE_CAPTURE = 115;
    private static ScrollView myScroll;
    private static RadioButton ledWorkingYes, ledWorkingNo;
    private static LinearLayout firstLine;
    /**
     * -1 means no IMEI has been accepted yet. getInstallationFlag rejects that value, and
     * getDeviceID returns it as "-1".
     */
    private static int deviceID = -1;
    private static InstallationClass installationClass;
    Button recordVideo;
    ImageButton playVideo;
    VideoView deviceVideoView;
    RelativeLayout videoPlaybackScreen;
    Button closePlaybackWindow;
    private EditText imeiNumberText;
    private Button checkIMEI;
    private Button installationInstructions;
    private RadioGroup ledWorkingGroups;
    private Button takeDeviceImage;
    private RoundedImageView deviceImageView;
    private RelativeLayout hideToCheck;
    private WebView instructionsView;
    private Button closeInstructions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_device_installation, container, false);

        // The installation's id names the media folder and lookup keys, and its vehicle make and
        // model select the fitting instructions.
        installationClass = Utils.getInstallation();
        recordVideo = rootView.findViewById(R.id.record_video_button);
        playVideo = rootView.findViewById(R.id.play_video_button);
        deviceVideoView = rootView.findViewById(R.id.device_video_view);
        videoPlaybackScreen = rootView.findViewById(R.id.playback_video_window);
        closePlaybackWindow = rootView.findViewById(R.id.close_playback);

        imeiNumberText = rootView.findViewById(R.id.imei_text);
        checkIMEI = rootView.findViewById(R.id.check_imei_button);
        installationInstructions = rootView.findViewById(R.id.instructions_button);

        ledWorkingGroups = rootView.findViewById(R.id.line10);
        ledWorkingYes = rootView.findViewById(R.id.led_working_yes);
        ledWorkingNo = rootView.findViewById(R.id.led_working_no);

        takeDeviceImage = rootView.findViewById(R.id.take_device_image);
        deviceImageView = rootView.findViewById(R.id.device_image_view);
        hideToCheck = rootView.findViewById(R.id.to_hide_check);

        myScroll = rootView.findViewById(R.id.my_scroll);
        firstLine = rootView.findViewById(R.id.line4);

        instructionsView = rootView.findViewById(R.id.instructions_web_view);
        closeInstructions = rootView.findViewById(R.id.close_instructions_view);

        // Scrolling stays disabled until the server accepts an IMEI. The LED-answer reset disables
        // it again.
        myScroll.setEnabled(false);
        closeInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instructionsView.setVisibility(View.GONE);
            }
        });
        installationInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.startProgress("Contacting server", "Please wait...");
                // Calls the server procedure IMA.GetSpecialFittingInstructions with the vehicle
                // make and model. Only the JSONArray overload of the handler is overridden here.
                GGD.genericMethod(new Communications.CyrolioResponseHandler() {
                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        super.onSuccess(jsonArray);
                        Utils.stopProgress();
                        instructionsView.setVisibility(View.VISIBLE);
                        // An empty result loads the default T31 instructions PDF. The get(0) below
                        // then throws a JSONException, which is caught, so the default stays
                        // loaded.
                        if (jsonArray.length() == 0)
                        {
                            instructionsView.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + Config.get("CommsUrl") + "ima/fittinginstructions/T31InstallationInstructions.pdf");
                        }
                        try {
                            // The response is read as an array of arrays, and only the first row
                            // of the first inner array is used.
                            JSONObject obj = (JSONObject) ((JSONArray) jsonArray.get(0)).get(0);
                            if (null != obj) {
                                // Spaces are encoded as %20 so the document name can be appended
                                // as part of the viewer's url query parameter.
                                String lastURL = obj.getString("DocumentUrl").replaceAll(" ", "%20");
                                instructionsView.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + Config.get("CommsUrl") + "ima/fittinginstructions/" + lastURL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, "IMA.GetSpecialFittingInstructions", installationClass.getVehicleMake(), installationClass.getVehicleModel());
            }
        });

        checkIMEI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.startProgress("Contacting server", "Please wait...");
                // An empty field is rejected before any server call. The progress dialog is opened
                // and closed again so the alert is the only thing left shown.
                if (imeiNumberText.getText().toString().equals("")) {
                    Utils.stopProgress();
                    Utils.makeAlert("Attention", "Please enter a IMEI number!");
                } else {
                    // The handler's result type decides the outcome for IMA.CheckIMEI. The String
                    // "NOT" means the IMEI was rejected, and an Integer is the accepted device id.
                    GGD.genericMethod(new Communications.CyrolioResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            if (s.equals("NOT")) {
                                Utils.stopProgress();
                                Utils.makeAlert("Attention", "Please check the IMEI number! If the IMEI number is correct the device might be faulty!");

                                InputMethodManager in = (InputMethodManager) Utils.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(imeiNumberText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }

                        @Override
                        public void onSuccess(Integer s) {
                            // These steps unlock the form: scrolling is enabled, the device is
                            // activated locally, the id is stored for validation and the hidden
                            // section is shown.
                            myScroll.setEnabled(true);

                            Utils.activateDevice(imeiNumberText.getText().toString());

                            deviceID = s;
                            hideToCheck.setVisibility(View.VISIBLE);
                            // Scrolls to the bottom of the first line so the newly shown section
                            // is in view.
                            myScroll.scrollTo(0, firstLine.getBottom());
                            Utils.stopProgress();
                            InputMethodManager in = (InputMethodManager) Utils.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(imeiNumberText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }, "IMA.CheckIMEI", imeiNumberText.getText().toString());
                }

            }
        });
        ledWorkingGroups.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a No answer starts the dialog. Clearing the group later also fires this
                // listener, but then No is unchecked, so nothing happens.
                boolean checked = ledWorkingNo.isChecked();
                if (checked) {
                    AlertDialog alertDialog = new AlertDialog.Builder(Utils.getContext()).setTitle("Attention")
                            .setMessage("Are you able to install another device?")
                            .setPositiveButton("Yes, I have another device!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Utils.makeAlert("Attention", "You need to enter the new device IMEI number. The current device will be marked accordingly!");

                                    // The server is told the current deviceID is faulty. This call
                                    // must come before deviceID is reset to -1 below, or the wrong
                                    // id would be sent.
                                    GGD.genericMethod(new Communications.CyrolioResponseHandler() {
                                        @Override
                                        public void onSuccess(Integer s) {

                                        }
                                    }, "IMA.SetDeviceAsFaulty", deviceID);

                                    // These steps return the form to its state before the IMEI
                                    // check, so a new IMEI must be checked before
                                    // getInstallationFlag can pass.
                                    myScroll.scrollTo(0, 0);
                                    deviceID = -1;
                                    imeiNumberText.setText("");
                                    ledWorkingGroups.clearCheck();
                                    hideToCheck.setVisibility(View.INVISIBLE);
                                    myScroll.setEnabled(false);
                                }
                            })
                            .setNegativeButton("No, I don't have another device!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The LED No answer stays checked on this path, so
                                    // installationPass returns false while getInstallationFlag can
                                    // still return 0.
                                    Utils.makeAlert("Attention", "Please leave the device on the vehicle and continue with the installation!");
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher).show();
                    // Dialog buttons exist only after show(), so their colours are set on the
                    // returned dialog.
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                }
            }
        });

        if (null != Utils.getImagePath("device_image1", installationClass.getInstallationId()))
        {
            Picasso.with(Utils.getContext()).load("file:" + Utils.getImagePath("device_image1", installationClass.getInstallationId())).resize(800, 800).centerInside().into(deviceImageView);
        }
//////////////////////////////////////////////////////////
//////////////// Close playback Window ///////////////
//////////////////////////////////////////////////////////
        closePlaybackWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceVideoView.stopPlayback();
                videoPlaybackScreen.setVisibility(View.GONE);
            }
        });
////////////////////////////////////////////////////
/////////////// Take a video  /////////////////////
//////////////////////////////////////////////////
        recordVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Recording is limited to 10 seconds. A quality value of 0 asks the camera app for
                // low quality.
                cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                // The file is stored at external storage/IMA/<installationId>/device_video.mp4.
                // Its base name has to match the "device_video" key passed to Utils.getVideoPath.
                File file = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "IMA" + File.separator +
                        installationClass.getInstallationId() + File.separator +
                        "device_video.mp4");
                Uri videoURI = FileProvider.getUriForFile(Utils.getContext(),
                        "com.galvora.imainstallation.provider",
                        file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
                getActivity().startActivityFromFragment(DeviceInstallationFragment.this, cameraIntent, REQUEST_DEVICE_VIDEO_CAPTURE);
            }
        });


        ///////////////////////////////////////////////////////////
        /////////////// Take a device Image  /////////////////////
        ////////////////////////////////////////////////////////
        takeDeviceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The base name device_image1 has to match the key used by Utils.getImagePath for
                // the preview and for validation.
                File file = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "IMA" + File.separator +
                        installationClass.getInstallationId() + File.separator +
                        "device_image1.jpg");
                Uri photoURI = FileProvider.getUriForFile(Utils.getContext(),
                        "com.galvora.imainstallation.provider",
                        file);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                getActivity().startActivityFromFragment(DeviceInstallationFragment.this, cameraIntent, REQUEST_DEVICE_IMAGE_CAPTURE);
            }
        });
//////////////////////////////////////////////////////////////////
//////////////////// Play video from device  ////////////////////
////////////////////////////////////////////////////////////////
        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback opens the overlay only when a recorded video path exists. The
                // completion listener and the close button both hide the overlay again.
                if (null != Utils.getVideoPath("device_video", installationClass.getInstallationId())) {
                    deviceVideoView.setVideoURI(Uri.parse(Utils.getVideoPath("device_video", installationClass.getInstallationId())));
                    deviceVideoView.start();
                    videoPlaybackScreen.setVisibility(View.VISIBLE);
                } else {
                    Utils.makeAlert("Alert", "Please record video first!");
                }
            }
        });

        deviceVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoPlaybackScreen.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    /**
     * Returns false only when the LED answer is No. Like the other static methods, it needs
     * onCreateView to have set the static buttons first.
     */
    public static boolean installationPass() {
        boolean s = true;
        if (ledWorkingNo.isChecked()) {
            s = false;
        }
        return s;
    }


    /**
     * Returns 0 when the step is complete, or -1 after an alert naming the first missing item. The
     * checks run in order: accepted IMEI, LED answer, video, then photo. For example, with an
     * accepted IMEI, the LED answered and a video but no photo, the result is -1 with the photo
     * alert.
     */
    public static int getInstallationFlag() {
        int s = -1;

        if (deviceID == -1) {
            Utils.makeAlert("Attention", "Please check the IMEI of the device!");
        } else if (ledWorkingNo.isChecked() == ledWorkingYes.isChecked()) {
            Utils.makeAlert("Attention", "Plese select if LED light is working!");
        } else if (Utils.getVideoPath("device_video", installationClass.getInstallationId()) == null) {
            Utils.makeAlert("Attention", "Plese record a video of the installed device!");
        } else if (Utils.getImagePath("device_image1", installationClass.getInstallationId()) == null) {
            Utils.makeAlert("Attention", "Plese take a photo of the installed device!");
        } else {
            s = 0;
        }
        return s;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, and video captures are not handled here. For the photo,
        // Picasso's cache entry for the reused path is invalidated before reloading, so the new
        // image is shown.
        if (requestCode == REQUEST_DEVICE_IMAGE_CAPTURE) {
            if (null != Utils.getImagePath("device_image1", installationClass.getInstallationId())) {
                Picasso.with(Utils.getContext()).invalidate("file:" + Utils.getImagePath("device_image1", installationClass.getInstallationId()));
                Picasso.with(Utils.getContext()).load("file:" + Utils.getImagePath("device_image1", installationClass.getInstallationId())).resize(800, 800).centerInside().into(deviceImageView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != Utils.getImagePath("device_image1", installationClass.getInstallationId())) {
            // Reloads the device photo from disk each time the fragment resumes.
            Picasso.with(Utils.getContext()).load("file:" + Utils.getImagePath("device_image1", installationClass.getInstallationId())).resize(800, 800).centerInside().into(deviceImageView);
        }
    }

    /**
     * The id is returned as text, so it is "-1" until the server accepts an IMEI and again after a
     * faulty-device reset.
     */
    public static String getDeviceID() {
        return deviceID + "";
    }
}
