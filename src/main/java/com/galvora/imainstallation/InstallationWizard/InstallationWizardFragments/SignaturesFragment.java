/*
 * Collects the customer's and installer's typed names and hand-drawn signatures, and shows whether
 * the installation passed or failed. onCreateView binds the views, takes the current installation
 * from Utils, styles the two InkView pads and wires open, reset and done buttons for each.
 * Pressing done hides that pad and saves its drawing as an image tied to the installation id. The
 * static refresh methods ask the vehicle, battery or device fragment whether installation passed,
 * rewrite the result labels and store a numeric installationCase, while checkSignatures validates
 * the names. setListener must be called before the view is created, and the static methods need
 * onCreateView to have filled the static fields.
 */
package com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.simplify.ink.InkView;
import com.galvora.imainstallation.R;
import com.galvora.imainstallation.Utils.FragmentStartedListener;
import com.galvora.imainstallation.Utils.InstallationClass;
import com.galvora.imainstallation.Utils.Utils;

public class SignaturesFragment extends Fragment
{
    /**
     * Static so the static refresh methods can reach them; they point at the views of the most
     * recently created instance.
     */
    private static TextView successOneLabel, customerSuccessLabel, installerSuccessLabel;

    private RelativeLayout customerHiddenView, installerHiddenView;
    private Button openCustomerSignature, resetCustomerSignature, doneCustomerSignature, openInstallerSignature, resetInstallerSignature, doneInstallerSignature;

    private InkView customerSignature, installerSignature;

    public static EditText customerName, installerName;

    /**
     * Read from Utils in onCreateView; its id names the saved signature images.
     */
    private static InstallationClass installationClass;

    /**
     * Used without a null check in onCreateView and onHiddenChanged, so setListener has to run
     * before either of them.
     */
    private static FragmentStartedListener fragmentListener;

    public static void setListener(FragmentStartedListener listener)
    {
        fragmentListener = listener;
    }

    public SignaturesFragment() {}

    /**
     * Outcome of the last refresh: -1 when the step passed, 0 from the vehicle refresh, 1 or 2
     * from the battery refresh, 3 from the device refresh.
     */
    public static int installationCase = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_signatures, container, false);

        openCustomerSignature = rootView.findViewById(R.id.show_customer_signature);
        resetCustomerSignature = rootView.findViewById(R.id.reset_customer_signature);
        doneCustomerSignature = rootView.findViewById(R.id.done_customer_signature);
        customerSignature = rootView.findViewById(R.id.customer_signature);
        customerName = rootView.findViewById(R.id.customer_name_text);
        customerHiddenView = rootView.findViewById(R.id.customer_signature_holder);

        openInstallerSignature = rootView.findViewById(R.id.show_installer_signature);
        resetInstallerSignature = rootView.findViewById(R.id.reset_installer_signature);
        doneInstallerSignature = rootView.findViewById(R.id.done_installer_signature);
        installerSignature = rootView.findViewById(R.id.installer_signature);
        installerName = rootView.findViewById(R.id.installer_name_text);
        installerHiddenView = rootView.findViewById(R.id.installer_signature_holder);

        successOneLabel = rootView.findViewById(R.id.success_text);
        customerSuccessLabel = rootView.findViewById(R.id.line5);
        installerSuccessLabel = rootView.findViewById(R.id.line9);

        installationClass = Utils.getInstallation();

        // Both pads draw in the same dark red with stroke widths between 1.5 and 6.
        customerSignature.setColor(getResources().getColor(android.R.color.holo_red_dark));
        customerSignature.setMinStrokeWidth(1.5f);
        customerSignature.setMaxStrokeWidth(6f);

        installerSignature.setColor(getResources().getColor(android.R.color.holo_red_dark));
        installerSignature.setMinStrokeWidth(1.5f);
        installerSignature.setMaxStrokeWidth(6f);

        // Opening only makes the holder visible; the drawing inside is kept while hidden and is
        // cleared only by the reset button.
        openCustomerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { customerHiddenView.setVisibility(View.VISIBLE); }
        });

        resetCustomerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                customerSignature.clear();
            }
        });

        doneCustomerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                customerHiddenView.setVisibility(View.GONE);
                // Closing the pad also saves it: the drawing is rendered onto a whiteNormal
                // background and handed to Utils.createImage under the name "customer_signature"
                // and the installation id.
                Utils.createImage("customer_signature", installationClass.getInstallationId(), customerSignature.getBitmap(getResources().getColor(R.color.whiteNormal)));
            }
        });

        openInstallerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                installerHiddenView.setVisibility(View.VISIBLE);
            }
        });

        resetInstallerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                installerSignature.clear();
            }
        });

        doneInstallerSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                installerHiddenView.setVisibility(View.GONE);
                // Same save step as the customer pad, under the name "installer_signature".
                Utils.createImage("installer_signature", installationClass.getInstallationId(), installerSignature.getBitmap(getResources().getColor(R.color.whiteNormal)));
            }
        });
        // Reports the step as ready every time the view is built.
        fragmentListener.onSuccess(true);
        return rootView;
    }

    /**
     * Returns 0 when both names are filled, otherwise -1 after an alert about the first empty
     * name; the customer name is checked first, so at most one alert is shown per call.
     */
    public static int checkSignatures()
    {
        int checkResult = -1;
        if(customerName.getText().toString().equals(""))
            Utils.makeAlert("Attention", "Plese enter customer name in the specified box!");
        else if(installerName.getText().toString().equals(""))
            Utils.makeAlert("Attention", "Plese enter your name in the specified box!");
        else
            checkResult = 0;
        return checkResult;
    }

    public static void refreshSignaturesVehicle()
    {
        // A pass resets installationCase to -1 and shows green SUCCESSFUL wording; a failure
        // stores 0 and shows red FAILED wording.
        if(VehicleFragment.installationPass())
        {
            installationCase = -1;
            successOneLabel.setText("SUCCESSFUL");
            successOneLabel.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.greenNormal));
            customerSuccessLabel.setText("BY SIGNING, YOU ARE CONFIRMING THAT THE DEVICE HAS BEEN SUCCESFULLY INSTALLED AND AGREE TO ALL TERMS AND CONDITIONS");
            installerSuccessLabel.setText("As the installer please sign to confirm that you have INSTALLED THE DEVICE");
        }
        else
        {
            installationCase = 0;
            successOneLabel.setText("FAILED");
            successOneLabel.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.redNormal));
            customerSuccessLabel.setText("BY SIGNING, YOU ARE CONFIRMING THAT THE DEVICE HAS NOT BEEN INSTALLED AND AGREE TO ALL TERMS AND CONDITIONS");
            installerSuccessLabel.setText("As the installer please sign to confirm that you have NOT INSTALLED THE DEVICE");
        }
    }

    public static void refreshSignaturesBattery()
    {
        if(BatteryFragment.installationPass())
        {
            installationCase = -1;
            successOneLabel.setText("SUCCESSFUL");
            successOneLabel.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.greenNormal));
            customerSuccessLabel.setText("BY SIGNING, YOU ARE CONFIRMING THAT THE DEVICE HAS BEEN SUCCESFULLY INSTALLED AND AGREE TO ALL TERMS AND CONDITIONS");
            installerSuccessLabel.setText("As the installer please sign to confirm that you have INSTALLED THE DEVICE");
        }
        else
        {
            // The two checks run one after the other, so when both "no" buttons are checked, 2
            // overwrites 1. When neither is checked, installationCase keeps its previous value,
            // such as -1 from an earlier pass or a code set by another refresh.
            if(BatteryFragment.batteryOkNo.isChecked())
                installationCase = 1;

            if(BatteryFragment.willingNo.isChecked())
                installationCase = 2;

            successOneLabel.setText("FAILED");
            successOneLabel.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.redNormal));
            customerSuccessLabel.setText("BY SIGNING, YOU ARE CONFIRMING THAT THE DEVICE HAS NOT BEEN INSTALLED AND AGREE TO ALL TERMS AND CONDITIONS");
            installerSuccessLabel.setText("As the installer please sign to confirm that you have NOT INSTALLED THE DEVICE");
        }
    }

    public static void refreshSignaturesDevice()
    {
        // A device failure is recorded as case 3, with the same pass and fail wording as the other
        // refresh methods.
        if(DeviceInstallationFragment.installationPass())
        {
            installationCase = -1;
            successOneLabel.setText("SUCCESSFUL");
            successOneLabel.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.greenNormal));
            customerSuccessLabel.setText("BY SIGNING, YOU ARE CONFIRMING THAT THE DEVICE HAS BEEN SUCCESFULLY INSTALLED AND AGREE TO ALL TERMS AND CONDITIONS");
            installerSuccessLabel.setText("As the installer please sign to confirm that you have INSTALLED THE DEVICE");
        }
        else
        {
            installationCase = 3;
            successOneLabel.setText("FAILED");
            successOneLabel.setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.redNormal));
            customerSuccessLabel.setText("BY SIGNING, YOU ARE CONFIRMING THAT THE DEVICE HAS NOT BEEN INSTALLED AND AGREE TO ALL TERMS AND CONDITIONS");
            installerSuccessLabel.setText("As the installer please sign to confirm that you have NOT INSTALLED THE DEVICE");
        }
    }

    /**
     * Showing a hidden fragment does not recreate its view, so the listener is signalled again
     * here each time the step becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(hidden)
            Log.e("PLM", "hidden");
        else
        {
            fragmentListener.onSuccess(true);
            Log.e("PLM", "not hidden");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.e("PLM", "start");
    }
}
