/*
 * onCreate initializes Config before reading from it, fills the two labels, and wires the log-out
 * button, whose click drops driverToken and starts LoginActivity as the root of a fresh task.
 */
package com.galvora.imainstallation.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cyrolio.framework.Config;
import com.galvora.imainstallation.Login.LoginActivity;
import com.galvora.imainstallation.R;

/**
 * Shows the service address and device id held in Config, and logs the installer out.
 */
public class AppSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_settings);

        // Runs before the two Config.get calls below, which read the stored service address and
        // device id from it.
        Config.initialize(this);
        ((TextView) findViewById(R.id.service_url_text)).setText("Service: " + Config.get("CommsUrl"));
        ((TextView) findViewById(R.id.device_id_text)).setText("Device id: " + Config.get(Config.Cyrolio.DeviceId));

        findViewById(R.id.log_out_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.remove("driverToken");
                Intent intent = new Intent(AppSettingsActivity.this, LoginActivity.class);
                // CLEAR_TASK, which Android honours only together with NEW_TASK, empties the
                // current task, so Back from the login screen cannot return to the signed-in
                // screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
