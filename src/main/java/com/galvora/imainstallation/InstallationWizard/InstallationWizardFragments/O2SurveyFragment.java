/*
 * Inflates the O2 survey layout and keeps its radio buttons and email box in static fields, so the
 * static getters can turn the answers into report text from anywhere without a fragment reference.
 * The getters read those fields directly, so they must only be called after onCreateView has run.
 * Each getter returns "not set" when nothing was chosen or entered.
 */
package com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galvora.imainstallation.R;

public class O2SurveyFragment extends Fragment
{
    public static RadioButton o2DownloadYes, o2DownloadNo;
    public static RadioButton wait1, wait2, wait3;
    public static EditText customerEmailText;

    public O2SurveyFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_o2_survey, container, false);

        o2DownloadYes = rootView.findViewById(R.id.o2_yes);
        o2DownloadNo = rootView.findViewById(R.id.o2_no);
        wait1 = rootView.findViewById(R.id.wait1);
        wait2 = rootView.findViewById(R.id.wait2);
        wait3 = rootView.findViewById(R.id.wait3);
        customerEmailText = rootView.findViewById(R.id.customer_email_text);
        return rootView;
    }

    public static String getO2App()
    {
        // Equal states mean both or neither button is checked, giving "not set"; otherwise the
        // checked one wins, e.g. yes checked and no unchecked gives true == false, then NO is
        // false and YES is true, so "YES".
        return (o2DownloadNo.isChecked() == o2DownloadYes.isChecked()) ? "not set" : o2DownloadNo.isChecked() ? "NO" : o2DownloadYes.isChecked() ? "YES" : "not set";
    }

    public static String getWait()
    {
        // The first checked button in the order wait1, wait2, wait3 decides the text, and "not
        // set" is returned only when none is checked.
        return wait1.isChecked() ? "0-15 min" : wait2.isChecked() ? "15-30 min" : wait3.isChecked() ? "more than 30 minutes" : "not set";
    }

    public static String getCustomerEmail()
    {
        // Only an exactly empty box maps to "not set"; text made only of spaces is returned
        // unchanged.
        return customerEmailText.getText().toString().equals("") ? "not set" : customerEmailText.getText().toString();
    }
}
