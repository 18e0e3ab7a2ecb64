/*
 * Shows the installation appointments fetched from the server and keeps the full installation
 * lists in static fields. onCreate stores the activity, context and views in statics, so the
 * static getAwaitingInstallations callback and getDiagnosticInstallForAppointmentID can reach
 * them. The list is fetched again on create, on resume and on swipe-to-refresh. Each fetch puts
 * status-3 installs in a separate list for lookup by appointment id and shows the other active
 * ones. On API 23 and up it also asks for runtime permissions, and on each create it reports an
 * app version string to the server, saving a device id when none is stored.
 */
package com.galvora.imainstallation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrolio.framework.Communications;
import com.cyrolio.framework.Config;
import com.cyrolio.framework.communications.GGD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvora.imainstallation.Settings.AppSettingsActivity;
import com.galvora.imainstallation.Utils.AppointmentsInflater;
import com.galvora.imainstallation.Utils.InstallationClass;
import com.galvora.imainstallation.Utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AwaitingInstallationActivity extends Activity {


    /**
     * Replaced with a new list on each successful fetch; holds only installs whose status is not 3
     * and that are active.
     */
    static  ArrayList<InstallationClass> awaitingInstallationList;
    /**
     * Status-3 installs from the latest fetch; null until a fetch succeeds.
     */
    static  ArrayList<InstallationClass> diagnosisInstalls;

    static Context ctx;
    static AwaitingInstallationActivity awaitingActivity;
    Button settingsButton;
    static ListView appointmentList;
    static SwipeRefreshLayout refreshAppointments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointments_screen);

        // These statics must be set before getAwaitingInstallations runs, since its callback reads
        // ctx, awaitingActivity, appointmentList and refreshAppointments.
        ctx = this;
        awaitingActivity = this;
        Utils.setContext(ctx);

        appointmentList = findViewById(R.id.appointment_list);
        refreshAppointments =  findViewById(R.id.activity_main_swipe_refresh_layout);
        settingsButton = findViewById(R.id.app_settings);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(AwaitingInstallationActivity.this, AppSettingsActivity.class);
                startActivity(settingsIntent);
            }

        });

        // Communications is initialized before the first GGD call below.
        Communications.initialize(ctx);

        // onResume also fetches, so a fresh start sends two requests: this one and the one in
        // onResume.
        getAwaitingInstallations();

        refreshAppointments.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAwaitingInstallations();
            }
        });

        refreshAppointments.setColorSchemeResources(R.color.redNormal, R.color.blueNormal, R.color.greenNormal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        }

        // With no stored device id, an empty id is sent and the integer returned is saved as a
        // string; otherwise the stored id is sent and the reply is ignored.
        if(Config.get(Config.Cyrolio.DeviceId).equals("")) {
            GGD.genericMethod(new Communications.CyrolioResponseHandler<Integer>() {
                @Override
                public void onSuccess(Integer value) {
                    Config.set(Config.Cyrolio.DeviceId, String.valueOf(value));
                }
            }, "IMA.SetVersion", "", "android 2.0.0");
        }else{
            GGD.genericMethod(new Communications.CyrolioResponseHandler<String>() {
                @Override
                public void onSuccess(String value) {
                }
            }, "IMA.SetVersion", Config.get(Config.Cyrolio.DeviceId),  "android 2.0.0");
        }

        Utils.uploadIfRequested();
    }

    @Override
    public void onResume() {
        super.onResume();

        // ctx is static and points to the most recently created instance, which is set again here
        // for Utils.
        Utils.setContext(ctx);
        getAwaitingInstallations();
    }

    public static void getAwaitingInstallations(){


        // Only onSuccess is overridden, so the refresh spinner is stopped only when a fetch
        // succeeds.
        GGD.getAwaitingInstallations(new Communications.CyrolioResponseHandler<JSONArray>() {
            @Override
            public void onSuccess(JSONArray value) {

                Log.e("INSTALLS", value.toString());

                awaitingInstallationList = new ArrayList<InstallationClass>();
                diagnosisInstalls = new ArrayList<InstallationClass>();

                // Only element 0 of the reply is read; it holds the installation list as JSON
                // text, and the TypeToken makes Gson build InstallationClass elements.
                String temp = value.optString(0);

                Gson gson = new Gson();


                Type installationListType = new TypeToken<List<InstallationClass>>(){}.getType();
                ArrayList<InstallationClass> tempInstalls = gson.fromJson(temp, installationListType);


                for(InstallationClass inst :tempInstalls){

                    // Status 3 goes to the lookup list whether active or not; other statuses are
                    // shown only if active, so inactive ones are dropped.
                    if(inst.getInstallationStatusID() != 3) {

                        if (inst.getIsActive())
                            awaitingInstallationList.add(inst);
                    } else {
                        diagnosisInstalls.add(inst);
                    }
                }

                // A new adapter is built on each fetch, so the view always shows the list from the
                // latest fetch.
                AppointmentsInflater adapter = new AppointmentsInflater(ctx, R.layout.appointment_cell, awaitingInstallationList, awaitingActivity);
                appointmentList.setAdapter(adapter);

                refreshAppointments.setRefreshing(false);

            }
        });
    }


    /**
     * Each of these three checks returns true only when its single permission is granted.
     */
    private boolean checkPermissionStorage() {
        int result = ContextCompat.checkSelfPermission(AwaitingInstallationActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkPermissionCall() {
        int callResult = ContextCompat.checkSelfPermission(AwaitingInstallationActivity.this, android.Manifest.permission.CALL_PHONE);
        if (callResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkPermissionLocation() {
        int locationResult = ContextCompat.checkSelfPermission(AwaitingInstallationActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true below API 23, when context or the array is null, or when the array is empty;
     * otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * All four permissions are asked for in one request with code 1, and only when at least one is
     * missing; the request includes any that are already granted.
     */
    private void requestPermissions() {

        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA};

        // awaitingActivity is the same as this here, because onCreate sets it before calling this
        // method.
        if (!hasPermissions(awaitingActivity, PERMISSIONS)) {
            ActivityCompat.requestPermissions(AwaitingInstallationActivity.this, PERMISSIONS, PERMISSION_ALL);
        }

    }


    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 310;
    /**
     * When Android says a rationale should be shown, only the toast appears and no request is
     * made; otherwise the request uses code 310.
     */
    private void requestPermissionStorage() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(AwaitingInstallationActivity.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(AwaitingInstallationActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
        }
    }

    private static final int MY_PERMISSIONS_REQUEST_CALL = 309;
    private void requestPermissionCall() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
            Toast.makeText(AwaitingInstallationActivity.this, "Call phone permission allows us to provide a direct method to call a customer. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(AwaitingInstallationActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL);
        }

    }

    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 308;

    private void requestPermissionLocation() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(AwaitingInstallationActivity.this, "Access location allows us to provide a direct method to drive to a customers address. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(AwaitingInstallationActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }


    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 311;
    /**
     * Results are ignored for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }


    /**
     * Needs a successful fetch first, since diagnosisInstalls is created only in that callback;
     * returns null when nothing matches, and the last match when several do, because the loop does
     * not stop early.
     */
    public static InstallationClass getDiagnosticInstallForAppointmentID(int appointmentID){
        InstallationClass tmpInstall = null;
        if(diagnosisInstalls.size() != 0) {
            for (InstallationClass install : diagnosisInstalls
                    ) {

                if (install.getAppointmentId() == appointmentID) {
                    tmpInstall = install;
                }
            }
        }else{
            tmpInstall = null;
        }
        return tmpInstall;
    }

    /**
     * Only the light-status-bar bit changes and other flags are kept: pIsDark true clears it,
     * giving light icons, and false sets it, giving dark icons.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static final void setSystemBarTheme(final Activity pActivity, final boolean pIsDark) {
        // Fetch the current flags.
        final int lFlags = pActivity.getWindow().getDecorView().getSystemUiVisibility();
        // Update the SystemUiVisibility depending on whether we want a Light or Dark theme.
        pActivity.getWindow().getDecorView().setSystemUiVisibility(pIsDark ? (lFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (lFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }


}
