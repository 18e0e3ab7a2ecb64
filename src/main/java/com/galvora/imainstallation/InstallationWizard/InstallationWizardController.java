/*
 * Runs a six-screen installation wizard in one activity, swapping fragments in a shared container
 * as the Next and Previous buttons are pressed. The static screenNumber records which screen is
 * showing; each add method sets it, and both button handlers branch on it. Next reads each
 * screen's pass or fail flag, so a failed check jumps straight to the signatures screen. Once
 * signatures are accepted, the user confirms in a dialog, optionally adds a comment, and
 * finishInstallation saves the outcome locally, uploads it when a connection is available, and
 * closes the activity.
 */
package com.galvora.imainstallation.InstallationWizard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyrolio.framework.Communications;
import com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments.BatteryFragment;
import com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments.DeviceInstallationFragment;
import com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments.O2SurveyFragment;
import com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments.SignaturesFragment;
import com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments.SnapOnSurveyFragment;
import com.galvora.imainstallation.InstallationWizard.InstallationWizardFragments.VehicleFragment;
import com.galvora.imainstallation.R;
import com.galvora.imainstallation.Utils.FragmentStartedListener;
import com.galvora.imainstallation.Utils.InstallationClass;
import com.galvora.imainstallation.Utils.Utils;

/**
 * Works only as the host activity; fragments and views are kept in static fields, so the fragment
 * classes and this class's static methods reach them without a reference to the activity.
 */
public class InstallationWizardController extends FragmentActivity
{
	/**
	 * Screen index: -1 before any screen, then 0 vehicle, 1 battery, 2 device installation, 3
	 * SnapOnSurvey, 4 O2Survey, 5 signatures. Only the add methods change it, and because it is
	 * static it outlives a single activity instance.
	 */
	private static int screenNumber = -1;

	/**
	 * Each fragment is created the first time its add method runs and then reused, so values typed
	 * on a screen survive moving back and forth.
	 */
	static VehicleFragment 				vehicleFragment 			= null;
	static BatteryFragment 				batteryFragment 			= null;
	static DeviceInstallationFragment	deviceInstallationFragment 	= null;
	static SnapOnSurveyFragment 		snapOnSurveyFragment 		= null;
	static O2SurveyFragment 			o2SurveyFragment 			= null;
	static SignaturesFragment 			signaturesFragment 			= null;
	/**
	 * The comment panel starts hidden; it appears only through the Yes option of the finish
	 * dialog, and finishInstallation reads commentText on every outcome.
	 */
	static RelativeLayout 				commentView;
	static EditText 					commentText;
	private static Button nextButton;
	private static Button previousButton;
	Button finishWithComment;
	Button cancelComment;

	/**
	 * Filled in onCreate from Utils.getInstallation(); every save and upload call is keyed by its
	 * installation id.
	 */
	public static InstallationClass installationClass = null;

	/**
	 * Kept so the anonymous listeners can build the finish dialog from the activity context.
	 */
	static Context ctx;

	/**
	 * Communications and Utils must receive the context before Utils.getInstallation() and the
	 * folder creation, which come next.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.installation_wizard_controller);

		ctx = this;
		Communications.initialize(ctx);

		Utils.setContext(InstallationWizardController.this);

		// Everything below dereferences installationClass without a null check, so
		// Utils.getInstallation() must return an installation here.
		installationClass = Utils.getInstallation();

		// Create the folder for this installation
		Utils.createInstallationFolder(installationClass.getInstallationId());

		//Obtain parent views from layout
		nextButton = findViewById(R.id.next_button);
		previousButton = findViewById(R.id.previous_button);
		finishWithComment = findViewById(R.id.finish_comment);
		cancelComment = findViewById(R.id.cancel_comment);
		commentView = findViewById(R.id.mention_view);
		commentText = findViewById(R.id.comment_text);

		// Shows the vehicle screen first and sets screenNumber to 0, so the check below always
		// hides Previous on create.
		addVehicleDetailsFragment();

		if (screenNumber == 0)
		{
			previousButton.setVisibility(View.GONE);
		}

		cancelComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes the comment panel without finishing. The text typed so far stays in
				// commentText.
				commentView.setVisibility(View.GONE);
			}
		});

		// The panel's finish button takes the same finishInstallation path as the dialog's "Finish
		// installation!" button, but only after a comment has had a chance to be typed.
		finishWithComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishInstallation();
			}
		});


		// Next moves forward one screen when the current screen's flag is 0. A flag of 1 on the
		// vehicle or battery screen skips to signatures. Any other flag value leaves the screen
		// unchanged.
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (screenNumber)
				{
					case -1:
						addVehicleDetailsFragment();
						previousButton.setVisibility(View.GONE);
						break;

					case 0:
						// Each new screen is added or shown before the old one is hidden, so the
						// container always has a visible fragment.
						switch (VehicleFragment.getInstallationFlag())
						{
							case 0:
								addBatteryFragment();
								hideVehicleFragment();
								previousButton.setVisibility(View.VISIBLE);
								break;

							case 1:
								// For the signatures screen, hiding the previous fragment and
								// refreshing the signatures text happen in the listener handed to
								// SignaturesFragment, not right after the commit.
								addSignaturesFragment(new FragmentStartedListener()
								{
									@Override
									public void onSuccess(boolean success)
									{
										previousButton.setVisibility(View.VISIBLE);
										SignaturesFragment.refreshSignaturesVehicle();
										hideVehicleFragment();
									}
								});

								break;
						}

						break;

					case 1:
						// A flag of 0 moves on to the device screen; a flag of 1 jumps to
						// signatures, with the battery screen hidden and the signatures refreshed
						// inside the listener.
						switch (BatteryFragment.getInstallationFlag())
						{
							case 0:
								hideBatteryFragment();
								addDeviceInstallationFragment();
								break;

							case 1:
								addSignaturesFragment(new FragmentStartedListener()
								{
									@Override
									public void onSuccess(boolean success)
									{
										hideBatteryFragment();
										Log.e("PLM", "is called");
										SignaturesFragment.refreshSignaturesBattery();
									}
								});

								break;
						}
						break;

					case 2:
						// Only flag 0 advances; the device screen has no skip-to-signatures branch
						// here.
						switch (DeviceInstallationFragment.getInstallationFlag())
						{
							case 0:
								hideDeviceInstallationFragment();
								addSnapOnSurveyFragment();
								break;
						}

						break;

					// The SnapOnSurvey screen has no flag and always advances to the O2Survey
					// screen.
					case 3:
						hideSnapOnFragment();
						addO2SurveyFragment();
						break;

					case 4:
						addSignaturesFragment(new FragmentStartedListener()
						{
							@Override
							public void onSuccess(boolean success)
							{

								// The O2Survey screen is hidden only when the device flag is 0,
								// which the Next handler requires to reach screen 3 and then 4.
								switch (DeviceInstallationFragment.getInstallationFlag())
								{
									case 0:
										hideO2SurveyFragment();
										SignaturesFragment.refreshSignaturesDevice();
										break;
								}
							}
						});

						break;

					case 5:
						// Only a result of 0 opens the finish dialog; any other value leaves the
						// user on the signatures screen.
						switch (SignaturesFragment.checkSignatures())
						{
							case 0:
								AlertDialog dialog = new AlertDialog.Builder(ctx)
										.setTitle("Attention")
										.setMessage("You are about to finish the installation! Would you like to add a comment regarding the installation?")

										// Yes
										.setPositiveButton("Yes, add comment!", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												commentView.setVisibility(View.VISIBLE);
											}
										})

										// No
										.setNegativeButton("Finish installation!", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which) 
											{
												finishInstallation();
											}
										})

										// Neutral
										.setNeutralButton("I want to review a previous step.", new DialogInterface.OnClickListener()
										{
											// Does nothing beyond the dialog's own dismissal, so
											// the user stays on signatures and can then use
											// Previous.
											@Override
											public void onClick(DialogInterface dialog, int which)
											{

											}
										})

										.setIcon(R.mipmap.ic_launcher)
										.show();


								// getButton is called after show(), because the dialog buttons
								// exist only once the dialog is shown.
								Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
								nbutton.setTextColor(Color.BLUE);
								Button nebutton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
								nebutton.setTextColor(Color.BLUE);
								Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
								pbutton.setTextColor(Color.BLUE);
								break;
						}

						break;
				}
			}
		});

		// Previous has no case 0, because the button is hidden whenever the vehicle screen is
		// reached through addVehicleDetailsFragment.
		previousButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (screenNumber)
				{
					case -1:
						addVehicleDetailsFragment();
						previousButton.setVisibility(View.GONE);
						break;

					case 1:
						addVehicleDetailsFragment();
						hideBatteryFragment();
						previousButton.setVisibility(View.GONE);
						break;

					case 2:
						addBatteryFragment();
						hideDeviceInstallationFragment();
						break;

					case 3:
						addDeviceInstallationFragment();
						hideSnapOnFragment();
						break;

					case 4:
						addSnapOnSurveyFragment();
						hideO2SurveyFragment();
						break;

					// Goes back to the screen the user came from. If the vehicle check failed, the
					// target is vehicle. Else, if the battery check failed, the target is battery.
					// Otherwise it is the O2Survey screen, the last screen before signatures.
					case 5:

						if (VehicleFragment.installationPass())
						{
							if (BatteryFragment.installationPass())
							{
								addO2SurveyFragment();
								hideSignatureFragment();
							}
							else
							{
								addBatteryFragment();
								hideSignatureFragment();
							}
						}
						else
						{
							addVehicleDetailsFragment();
							hideSignatureFragment();
							previousButton.setVisibility(View.GONE);
						}

						break;
				}
			}
		});
	}

	/**
	 * On first use, adds the fragment to wizard_container and records it on the back stack under
	 * its own name. Later calls only show it again. The other add methods follow the same pattern
	 * with their own fragment and screen number.
	 */
	public void addVehicleDetailsFragment()
	{
		if(vehicleFragment == null)
		{
			vehicleFragment = new VehicleFragment();
		}

		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		if(!vehicleFragment.isAdded())
		{
			transaction.add(R.id.wizard_container, vehicleFragment);
			transaction.addToBackStack("vehicleFragment");
		}
		else
		{
			transaction.show(vehicleFragment);
		}

		transaction.commit();

		// Set after commit, so screenNumber names the screen that was asked for, even though the
		// transaction runs asynchronously.
		screenNumber=0;
	}

	/**
	 * Expects vehicleFragment to have been created by addVehicleDetailsFragment; each hide method
	 * has the same precondition for its own fragment.
	 */
	public void hideVehicleFragment()
	{
		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		transaction.hide(vehicleFragment);
		transaction.commit();
	}

	public void addBatteryFragment()
	{
		if(batteryFragment == null)
		{
			batteryFragment = new BatteryFragment();
		}

		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		if(!batteryFragment.isAdded())
		{
			transaction.add(R.id.wizard_container, batteryFragment);
			transaction.addToBackStack("batteryFragment");
		}
		else
		{
			transaction.show(batteryFragment);
		}

		transaction.commit();

		screenNumber=1;
	}

	public void hideBatteryFragment()
	{
		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		transaction.hide(batteryFragment);
		transaction.commit();
	}


	public void addDeviceInstallationFragment()
	{
		if(deviceInstallationFragment == null)
		{
			deviceInstallationFragment = new DeviceInstallationFragment();
		}

		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		if(!deviceInstallationFragment.isAdded())
		{
			transaction.add(R.id.wizard_container, deviceInstallationFragment);
			transaction.addToBackStack("deviceInstallationFragment");
		}
		else
		{
			transaction.show(deviceInstallationFragment);
		}

		transaction.commit();

		screenNumber=2;

	}

	public void hideDeviceInstallationFragment()
	{
		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		transaction.hide(deviceInstallationFragment);
		transaction.commit();
	}

	public void addSnapOnSurveyFragment()
	{
		if(snapOnSurveyFragment == null)
		{
			snapOnSurveyFragment = new SnapOnSurveyFragment();
		}

		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		if(!snapOnSurveyFragment.isAdded())
		{
			transaction.add(R.id.wizard_container, snapOnSurveyFragment);
			transaction.addToBackStack("snapOnSurveyFragment");
		}
		else
		{
			transaction.show(snapOnSurveyFragment);
		}

		transaction.commit();

		screenNumber=3;

	}

	public void hideSnapOnFragment()
	{
		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		transaction.hide(snapOnSurveyFragment);
		transaction.commit();
	}


	public void addO2SurveyFragment()
	{
		if(o2SurveyFragment == null)
		{
			o2SurveyFragment = new O2SurveyFragment();
		}

		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		if(!o2SurveyFragment.isAdded())
		{
			transaction.add(R.id.wizard_container, o2SurveyFragment);
			transaction.addToBackStack("o2SurveyFragment");
		}
		else
		{
			transaction.show(o2SurveyFragment);
		}

		transaction.commit();

		screenNumber=4;

	}

	public void hideO2SurveyFragment()
	{
		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		transaction.hide(o2SurveyFragment);
		transaction.commit();
	}

	/**
	 * Can be reached from the vehicle, battery or O2Survey screen, so the caller's listener
	 * decides which screen is hidden and which refresh runs.
	 */
	public void addSignaturesFragment(FragmentStartedListener fragmentStartedListener)
	{
		if(signaturesFragment == null)
		{
			signaturesFragment = new SignaturesFragment();
		}

		// The listener is set before the transaction, so SignaturesFragment holds the current
		// caller's listener whether the fragment is newly added or only shown again.
		SignaturesFragment.setListener(fragmentStartedListener);
		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		if(!signaturesFragment.isAdded())
		{
			transaction.add(R.id.wizard_container, signaturesFragment);
			transaction.addToBackStack("signaturesFragment");
		}
		else
		{
			transaction.show(signaturesFragment);
		}

		transaction.commit();

		screenNumber=5;

	}

	public void hideSignatureFragment()
	{
		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();

		transaction.hide(signaturesFragment);
		transaction.commit();
	}

	/**
	 * Replaces the default back behaviour, so the back key never pops the fragment back stack;
	 * only the positive button closes the wizard.
	 */
	@Override
	public void onBackPressed()
	{
		AlertDialog dialog =  new AlertDialog.Builder(this)
				.setTitle("Attention")
				.setMessage("Are you sure you want to close de wizard?!")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				})
				.setIcon(R.mipmap.ic_launcher)
				.show();

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);

	}

	/**
	 * installationCase selects one of five save paths: -1 pass, 0 insurance, 1 battery, 2 willing,
	 * 3 device. Any other value saves nothing and leaves the activity open.
	 */
	public void finishInstallation()
	{

		switch (SignaturesFragment.installationCase)
		{
			case -1:
				installationPass();
				break;

			case 0:
				insuranceCheckFail();
				break;

			case 1:
				batteryCheckFail();
				break;

			case 2:
				willingFail();
				break;

			case 3:
				deviceFail();
				break;
		}
	}

	/**
	 * Every finish path makes the same three local saves, then four upload calls when a connection
	 * is available, then closes the activity. Offline, only the local saves happen here. The paths
	 * differ in the status codes and in which screens they read.
	 */
	public void insuranceCheckFail()
	{

		// This path does not read the survey fragments, so their fields carry the placeholder "no
		// information". The comment is whatever commentText holds, which may be empty if the user
		// finished without adding one.
		Utils.saveNewInstallationData(
				installationClass.getInstallationId(),
				SignaturesFragment.installerName.getText().toString(),
				SignaturesFragment.customerName.getText().toString(),
				VehicleFragment.vinText.getText().toString(),
				"no information",
				"no information",
				"no information",
				commentText.getText().toString(),
				4,
				7,
				"no information",
				"no information",
				"no information",
				"no information",
				"no information",
				"no information",
				installationClass.getInstallationId());

		Utils.saveVehicleDetails(
				installationClass.getVehicleGuid(),
				VehicleFragment.vinText.getText().toString(),
				"azure",
				installationClass.getInstallationId());

		// This path passes 1 where the other paths pass BatteryFragment.standardFit(), and passes
		// an empty device id.
		Utils.saveInstallationTableData(
				installationClass.getAppointmentId(),
				installationClass.getInstallationId(),
				6,
				4,
				"",
				7,
				1,
				installationClass.getInstallationId());

		// Checked once; if connectivity drops partway, the four calls below are still made in
		// order.
		if(Utils.isConnectionAvailable())
		{
			Utils.uploadDataToAzure(installationClass.getInstallationId());
			Utils.setVehicleDetails(installationClass.getInstallationId());
			Utils.setInstallationTableData(installationClass.getInstallationId());
			Utils.setNewInstallationData(installationClass.getInstallationId());
		}

		// Runs whether or not the upload branch ran.
		finish();
	}

	/**
	 * Like insuranceCheckFail, except the outcome code is 3 in both saves and the table row takes
	 * BatteryFragment.standardFit().
	 */
	public void batteryCheckFail()
	{

		Utils.saveNewInstallationData(
				installationClass.getInstallationId(),
				SignaturesFragment.installerName.getText().toString(),
				SignaturesFragment.customerName.getText().toString(),
				VehicleFragment.vinText.getText().toString(),
				"no information",
				"no information",
				"no information",
				commentText.getText().toString(),
				4,
				3,
				"no information",
				"no information",
				"no information",
				"no information",
				"no information",
				"no information",
				installationClass.getInstallationId());

		Utils.saveVehicleDetails(
				installationClass.getVehicleGuid(),
				VehicleFragment.vinText.getText().toString(),
				"azure",
				installationClass.getInstallationId());

		Utils.saveInstallationTableData(
				installationClass.getAppointmentId(),
				installationClass.getInstallationId(),
				6,
				4,
				"",
				3,
				BatteryFragment.standardFit(),
				installationClass.getInstallationId());


		if(Utils.isConnectionAvailable())
		{
			Utils.uploadDataToAzure(installationClass.getInstallationId());
			Utils.setVehicleDetails(installationClass.getInstallationId());
			Utils.setInstallationTableData(installationClass.getInstallationId());
			Utils.setNewInstallationData(installationClass.getInstallationId());
		}

		finish();
	}

	/**
	 * Same as batteryCheckFail with outcome code 8 in both the installation record and the table
	 * row.
	 */
	public void willingFail()
	{

		Utils.saveNewInstallationData(
				installationClass.getInstallationId(),
				SignaturesFragment.installerName.getText().toString(),
				SignaturesFragment.customerName.getText().toString(),
				VehicleFragment.vinText.getText().toString(),
				"no information",
				"no information",
				"no information",
				commentText.getText().toString(),
				4,
				8,
				"no information",
				"no information",
				"no information",
				"no information",
				"no information",
				"no information",
				installationClass.getInstallationId());

		Utils.saveVehicleDetails(
				installationClass.getVehicleGuid(),
				VehicleFragment.vinText.getText().toString(),
				"azure",
				installationClass.getInstallationId());

		Utils.saveInstallationTableData(
				installationClass.getAppointmentId(),
				installationClass.getInstallationId(),
				6,
				4,
				"",
				8,
				BatteryFragment.standardFit(),
				installationClass.getInstallationId());


		if(Utils.isConnectionAvailable())
		{
			Utils.uploadDataToAzure(installationClass.getInstallationId());
			Utils.setVehicleDetails(installationClass.getInstallationId());
			Utils.setInstallationTableData(installationClass.getInstallationId());
			Utils.setNewInstallationData(installationClass.getInstallationId());
		}

		finish();
	}

	/**
	 * This is the first failure path that reads the SnapOnSurvey and O2Survey screens and the
	 * device id, since the user reached them before the failure. The outcome code is 9.
	 */
	public void deviceFail()
	{

		Utils.saveNewInstallationData(
				installationClass.getInstallationId(),
				SignaturesFragment.installerName.getText().toString(),
				SignaturesFragment.customerName.getText().toString(),
				VehicleFragment.vinText.getText().toString(),
				SnapOnSurveyFragment.getOSFront(),
				SnapOnSurveyFragment.getOSRear(),
				O2SurveyFragment.getCustomerEmail(),
				commentText.getText().toString(),
				4,
				9,
				SnapOnSurveyFragment.getNSFront(),
				SnapOnSurveyFragment.getNSRear(),
				SnapOnSurveyFragment.getMil(),
				SnapOnSurveyFragment.getWindscreen(),
				O2SurveyFragment.getO2App(),
				O2SurveyFragment.getWait(),
				installationClass.getInstallationId());

		Utils.saveVehicleDetails(
				installationClass.getVehicleGuid(),
				VehicleFragment.vinText.getText().toString(),
				"azure",
				installationClass.getInstallationId());

		// Unlike the earlier failure paths, this row carries the device id from
		// DeviceInstallationFragment instead of an empty string.
		Utils.saveInstallationTableData(
				installationClass.getAppointmentId(),
				installationClass.getInstallationId(),
				6,
				4,
				DeviceInstallationFragment.getDeviceID(),
				9,
				BatteryFragment.standardFit(),
				installationClass.getInstallationId());



		if(Utils.isConnectionAvailable())
		{
			Utils.uploadDataToAzure(installationClass.getInstallationId());
			Utils.setVehicleDetails(installationClass.getInstallationId());
			Utils.setInstallationTableData(installationClass.getInstallationId());
			Utils.setNewInstallationData(installationClass.getInstallationId());
		}

		finish();
	}

	/**
	 * The successful outcome: it reads every screen like deviceFail, but passes -1 and 6 in the
	 * record instead of 4 and 9.
	 */
	public void installationPass()
	{

		Utils.saveNewInstallationData(
				installationClass.getInstallationId(),
				SignaturesFragment.installerName.getText().toString(),
				SignaturesFragment.customerName.getText().toString(),
				VehicleFragment.vinText.getText().toString(),
				SnapOnSurveyFragment.getOSFront(),
				SnapOnSurveyFragment.getOSRear(),
				O2SurveyFragment.getCustomerEmail(),
				commentText.getText().toString(),
				-1,
				6,
				SnapOnSurveyFragment.getNSFront(),
				SnapOnSurveyFragment.getNSRear(),
				SnapOnSurveyFragment.getMil(),
				SnapOnSurveyFragment.getWindscreen(),
				O2SurveyFragment.getO2App(),
				O2SurveyFragment.getWait(),
				installationClass.getInstallationId());

		Utils.saveVehicleDetails(
				installationClass.getVehicleGuid(),
				VehicleFragment.vinText.getText().toString(),
				"azure",
				installationClass.getInstallationId());

		// The table row uses 7 and 5 where every failure path uses 6 and 4, with 6 as the outcome
		// code.
		Utils.saveInstallationTableData(
				installationClass.getAppointmentId(),
				installationClass.getInstallationId(),
				7,
				5,
				DeviceInstallationFragment.getDeviceID(),
				6,
				BatteryFragment.standardFit(),
				installationClass.getInstallationId());



		// The upload order is the same as in the failure paths: the installation data first, then
		// the vehicle details, the table row and the new-installation record.
		if(Utils.isConnectionAvailable())
		{
			Utils.uploadDataToAzure(installationClass.getInstallationId());
			Utils.setVehicleDetails(installationClass.getInstallationId());
			Utils.setInstallationTableData(installationClass.getInstallationId());
			Utils.setNewInstallationData(installationClass.getInstallationId());
		}

		finish();
	}

}
