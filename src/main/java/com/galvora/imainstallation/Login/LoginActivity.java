/*
 * Takes an installer's username and password, asks the user to confirm that they own the account,
 * then fetches service endpoints and logs in. On success it stores the returned token and opens
 * AwaitingInstallationActivity as a fresh task. onCreate fills static fields (activity, context,
 * progress dialog) that the static loginInstaller and showAlert depend on, so a LoginActivity must
 * have been created before either is called. The progress dialog is shown when loginInstaller
 * starts. It is dismissed on empty input, when the ownership dialog is cancelled or declined, and
 * on either kind of login response.
 */
package com.galvora.imainstallation.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyrolio.framework.Communications;
import com.cyrolio.framework.Config;
import com.galvora.imainstallation.AwaitingInstallationActivity;
import com.galvora.imainstallation.R;
import com.galvora.library.CyrolioService;

import java.util.Arrays;

public class LoginActivity extends AppCompatActivity {

    EditText usernameText;
    EditText passwordText;
    Button loginButton;

    /**
     * These statics let the static loginInstaller and showAlert reach the activity, context and
     * progress dialog. They refer to the last LoginActivity created.
     */
    static AppCompatActivity activity;
    static ProgressDialog progress;
    static Context appContext;
    static LoginActivity loginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        // Because it cannot be cancelled by an outside touch, the spinner stays up while the
        // request runs.
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please wait...");
        progress.setCanceledOnTouchOutside(false);

        appContext = getApplicationContext();

        loginActivity = this;

        usernameText = findViewById(R.id.username_text);
        passwordText = findViewById(R.id.password_text);
        loginButton = findViewById(R.id.sign_in_button);

        activity = this;

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is read at click time and passed to the static login flow.
                loginInstaller(usernameText.getText().toString(), passwordText.getText().toString());
            }
        });
    }

    public static void showAlert(String text) {
        // Built on the static activity, which is the most recently created LoginActivity.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(text);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    public  static void loginInstaller(final String username, final String password){
        // Shown before the input is checked; the empty-input branch dismisses it again.
        progress.show();
        // Only the exact empty string is rejected, so input made only of spaces passes.
        if(!username.equals("") && !password.equals("")) {
            // Config is initialized with the application context before the Config.set calls made
            // later in the flow.
            Config.initialize(appContext);

           final AlertDialog accountDialog = new AlertDialog.Builder(activity)
                    .setTitle("Attention")
                    .setMessage("All installer accounts are personal and can't be shared. We are monitoring all users. If a user does not follow the registration process he won't be assigned any installations.")
                    .setPositiveButton("I'm the owner of the account", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Service details are looked up by username. The returned URL and
                            // tokens are stored in Config under the keys CommsUrl, DbToken,
                            // ApiToken and ApiUrl, and socketUrl is only logged.
                            com.cyrolio.framework.communications.Config.getServiceDetailsForAppBuilder(new com.cyrolio.framework.communications.Config.GetServiceDetailsAppBuilderHandler() {
                                @Override
                                public void onSuccess(String url, String dbToken, String apiUrl, String socketUrl, String apiToken) {

                                    Config.set("CommsUrl", url);
                                    Config.set("DbToken", dbToken);
                                    Config.set("ApiToken", apiToken);
                                    Config.set("ApiUrl", apiUrl);

                                    Log.e("PLM", url);
                                    Log.e("PLM", apiUrl);
                                    Log.e("PLM", socketUrl);

                                    // Each credential is wrapped in a one-element list and
                                    // encrypted separately before it is sent.
                                    String encryptedUser = CyrolioService.encryptCredentials(Arrays.asList(username));
                                    String encryptedPassword = CyrolioService.encryptCredentials(Arrays.asList(password));

                                    // The login page name is appended to url exactly as it is,
                                    // with no separator added.
                                    Communications.makeRequest2(new com.cyrolio.framework.communications.Config.ImaInstallationHandler() {
                                        @Override
                                        public void onSuccess(String response) {
                                            // A failed login is recognised only when the whole
                                            // body exactly matches this message; any other body is
                                            // stored as driverToken.
                                            if(response.equals("{\"message\":\"The username or password is incorrect.\"}")){
                                                progress.dismiss();
                                                new AlertDialog.Builder(activity)
                                                        .setTitle("Error")
                                                        .setMessage("The username and/or password are incorrect!")
                                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        })
                                                        .setIcon(R.mipmap.ic_launcher)
                                                        .show();
                                            }else{
                                                progress.dismiss();

                                                Config.set("driverToken", response);

                                                Intent intent = new Intent(activity, AwaitingInstallationActivity.class);
                                                // NEW_TASK together with CLEAR_TASK empties the back
                                                // stack, so pressing back on the next screen does
                                                // not return to login.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                activity.startActivity(intent);
                                            }
                                        }
                                    }, url + "IMALogin.aspx", encryptedUser, encryptedPassword);

                                }
                            }, username);


                        }
                    })
                    .setNegativeButton("I'm NOT the owner of the account", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progress.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(loginActivity)
                                    .setTitle("Attention")
                                    .setMessage("Please contact RS to create a new account!")
                                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setIcon(R.mipmap.ic_launcher)
                                    .show();
                            // AlertDialog.getButton returns a button only after show(), which is
                            // why the colour is set after .show().
                            Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            nbutton.setTextColor(Color.RED);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Cancelling the dialog, for example with the back key, would otherwise
                        // leave the spinner showing.
                        public void onCancel(DialogInterface dialog) {
                            progress.dismiss();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .show();

            // Same as above: the dialog must already be shown before its buttons can be coloured.
            accountDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
            accountDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        }else{
            showAlert("Please enter a valid username and/or password!");
            progress.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Are you sure you want to close de application?!")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Exits the whole process instead of only finishing this activity.
                        System.exit(0);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * A dark theme clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (light icons) and a light theme sets it
     * (dark icons), keeping all other flags; that flag exists only from API 23, hence
     * RequiresApi(M).
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static final void setSystemBarTheme(final Activity pActivity, final boolean pIsDark)
    {
        // Fetch the current flags.
        final int lFlags = pActivity.getWindow().getDecorView().getSystemUiVisibility();
        // Update the SystemUiVisibility depending on whether we want a Light or Dark theme.
        pActivity.getWindow().getDecorView().setSystemUiVisibility(pIsDark ? (lFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (lFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
    }

}
