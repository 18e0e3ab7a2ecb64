/*
 * Binds each InstallationClass to a list row and wires three click targets on it: the row itself,
 * which stores the chosen installation in Utils and starts one of two wizards, and call and
 * directions buttons that hand the customer's phone number or joined address to other apps.
 * Whether a diagnosis shares the appointment is decided only when the row is tapped, through
 * AwaitingInstallationActivity's static lookup by appointment id, so the row's texts say nothing
 * about it.
 */
package com.galvora.imainstallation.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvora.imainstallation.AwaitingInstallationActivity;
import com.galvora.imainstallation.DiagnosisWizard.DiagnosisWizardController;
import com.galvora.imainstallation.InstallationWizard.InstallationWizardController;
import com.galvora.imainstallation.R;

import java.util.ArrayList;

/**
 * One row per awaiting installation. Opening a row starts the diagnosis wizard when a diagnosis
 * install shares its appointment, and the installation wizard otherwise.
 */
public class AppointmentsInflater extends ArrayAdapter<InstallationClass> {

    /**
     * Layout id inflated for rows that arrive without a view to reuse.
     */
    private final int resource;
    /**
     * Every Intent from the row listeners is started from this Activity, not from the adapter's
     * Context.
     */
    private final AwaitingInstallationActivity activity;

    public AppointmentsInflater(Context context, int resource, ArrayList<InstallationClass> installations, AwaitingInstallationActivity activity) {
        super(context, resource, installations);
        this.resource = resource;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts and listeners only until this call overwrites them;
        // each of the four texts and three listeners is set again below.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        final InstallationClass installation = getItem(position);

        // Parts are joined with ", ", so parts a, b, c and d give "a, b, c, d"; the same string is
        // shown in the row and sent for directions.
        final String address = installation.getAppointmentAddress1() + ", " + installation.getAppointmentAddress2() + ", "
                + installation.getAppointmentCity() + ", " + installation.getAppointmentPostcode();

        ((TextView) row.findViewById(R.id.customer_name)).setText(installation.getDriverFirstname() + " " + installation.getDriverLastname());
        ((TextView) row.findViewById(R.id.appointment_address)).setText(address);
        ((TextView) row.findViewById(R.id.appointment_date)).setText(installation.getAppointmentDate());
        ((TextView) row.findViewById(R.id.appointment_vehicle)).setText(installation.getVehicleMake() + " " + installation.getVehicleModel()
                + " - " + installation.getVehiclesRegistration());

        // The listeners capture this call's final installation and address, so a reused row opens
        // the item it now shows, not the one it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The installation is set either way: a failed diagnosis goes on to install a new
                // device on it.
                Utils.setInstallation(installation);
                // A non-null result means a diagnosis install shares this appointment; the lookup
                // is repeated on every click.
                InstallationClass diagnosis = AwaitingInstallationActivity.getDiagnosticInstallForAppointmentID(installation.getAppointmentId());
                if (diagnosis != null) {
                    Utils.setDiagnosisData(diagnosis);
                    activity.startActivity(new Intent(activity, DiagnosisWizardController.class));
                } else {
                    activity.startActivity(new Intent(activity, InstallationWizardController.class));
                }
            }
        });

        row.findViewById(R.id.call_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away rather than opening the dialer, which on Android
                // needs the CALL_PHONE permission.
                activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + installation.getDriverTelephone())));
            }
        });

        row.findViewById(R.id.directions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode percent-encodes the commas and spaces, so the whole address becomes a
                // single value after "q=".
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(address))));
            }
        });

        return row;
    }
}
