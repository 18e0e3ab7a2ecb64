/*
 * Static helpers that keep an installation's photos, video and pending records under an IMA folder
 * on external storage and later send them to remote services. Records are saved as serialized
 * lists in a per-installation folder named by its numeric ID. uploadIfRequested walks those
 * folders, uploads each media file in turn and sends each stored list, deleting each file only
 * after its remote call succeeds. Shared static state holds the Context used for dialogs and
 * connectivity checks, the current installation and diagnosis objects, the tracked progress dialog
 * and the lists most recently saved or loaded. setContext must run before makeAlert or
 * isConnectionAvailable, and startProgress shows nothing without it.
 */
package com.galvora.imainstallation.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;

import com.cyrolio.framework.Communications;
import com.cyrolio.framework.Config;
import com.cyrolio.framework.communications.GGD;
import com.galvora.imainstallation.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Fetched once at class load; uploadDataToAzure fetches it again if it is still null, and it
     * is passed to Communications.uploadData with each file.
     */
    private static String myImageUrl = Communications.getUrl();
    /**
     * Set through setContext; makeAlert and isConnectionAvailable use it without a null check,
     * while startProgress skips showing anything when it is null.
     */
    private static Context ctx;
    /**
     * In-memory holders passed around through the getters and setters below; nothing in this class
     * writes them to disk.
     */
    private static InstallationClass installationClass, diagnosisClass;
    /**
     * Each holds the list most recently built by a save method or read back by a set method; the
     * files on disk, not these fields, are what survive a restart.
     */
    static ArrayList<Object> vehicleDict = new ArrayList<>();
    static ArrayList<Object> installationDataDict = new ArrayList<>();
    static ArrayList<Object> newInstallationDataDict = new ArrayList<>();
    /**
     * Only one dialog is tracked here: startProgress dismisses the previous one before replacing
     * it.
     */
    static ProgressDialog progress = null;

    public static void setInstallation(InstallationClass installationClass) {
        Utils.installationClass = installationClass;
    }

    public static InstallationClass getInstallation() {
        return installationClass;
    }

    public static void setDiagnosisData(InstallationClass diagnosisClass) {
        Utils.diagnosisClass = diagnosisClass;
    }

    public static InstallationClass getDiagnosisData() {
        return diagnosisClass;
    }

    public static void setContext(Context context) {
        ctx = context;
    }

    public static Context getContext() {
        return ctx;
    }

    /**
     * Shows a dialog whose single OK button has an empty listener, so tapping it only closes the
     * dialog. The button is recoloured after show(), because the dialog's buttons are only
     * available once it has been shown.
     */
    public static void makeAlert(String title, String message) {
        AlertDialog alert = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(R.mipmap.ic_launcher).show();
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(Color.BLUE);
    }

    /**
     * Creates <external storage>/IMA and then IMA/<id>. mkdir makes only one level, so the parent
     * must come first: for ID 42, IMA is created before IMA/42. Existing folders are left as they
     * are, and a failed mkdir is ignored.
     */
    public static void createInstallationFolder(int installationID) {
        File direct = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA");
        File direct2 = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(installationID));
        if (!direct.exists()) {
            if (direct.mkdir()) {
                //directory is created;

            }
        }
        if (!direct2.exists()) {
            if (direct2.mkdir()) {
                //directory is created;

            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to IMA/<id>/<imageName>.jpg, replacing any earlier
     * content. For example, "vin_image" with ID 42 gives IMA/42/vin_image.jpg. The folder must
     * already exist (see createInstallationFolder); otherwise creating or opening the file throws,
     * and the exception is only logged.
     */
    public static void createImage(String imageName, int installationID, Bitmap drawable) {
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(installationID) + File.separator + imageName + ".jpg");
        //if file doesn't exists, then create it
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                Log.e("TAG", e.getMessage());
            }
        }

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            drawable.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when compression throws.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes the buffer from File.length, which is 0 for a missing file, so a missing path returns
     * an empty array. Open and read errors are printed, and the buffer is returned anyway.
     */
    public static byte[] getDataAtPath(String path) {
        File f = new File(path);
        int size = (int) f.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Returns the full path of IMA/<id>/<imageName>.jpg only when that file exists; null means the
     * file is absent.
     */
    public static String getImagePath(String imageName, int installationID) {
        String ret = null;
        File imgFile = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(installationID) + File.separator + imageName + ".jpg");

        if (imgFile.exists()) {
            ret = Environment.getExternalStorageDirectory()
                    + File.separator + "IMA" + File.separator + String.valueOf(installationID) + File.separator + imageName + ".jpg";
        }

        return ret;
    }

    /**
     * Same check as getImagePath, but for <videoName>.mp4.
     */
    public static String getVideoPath(String videoName, int installationID) {
        String ret = null;
        File imgFile = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(installationID) + File.separator + videoName + ".mp4");

        if (imgFile.exists()) {
            ret = Environment.getExternalStorageDirectory()
                    + File.separator + "IMA" + File.separator + String.valueOf(installationID) + File.separator + videoName + ".mp4";
        }

        return ret;
    }

    /**
     * Passes the GUID to the remote method "IMA.RefreshVehicleDetails"; the result reaches the
     * caller only through callback.
     */
    public static void refreshVehicle(String guid, Communications.CyrolioResponseHandler callback) {
        GGD.genericMethod(callback, "IMA.RefreshVehicleDetails", guid);
    }

    /**
     * The endpoint is built from the "ApiUrl" config value, e.g. IMEI 123 gives
     * <ApiUrl>/api/v1/devices/123/changestatus. The request is sent with the "ApiToken" config
     * value, and a reply that is not valid JSON only has its parse error printed.
     */
    public static void activateDevice(String imei) {
        String url = Config.get("ApiUrl") + "/api/v1/devices/" + imei + "/changestatus";
        Communications.makeRequest3(new com.cyrolio.framework.communications.Config.ActivationHandler() {

            @Override
            public void onSuccess(String response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, url, Config.get("ApiToken"));
    }

    /**
     * Does nothing when no Context is set. The new dialog cannot be dismissed by touching outside
     * it, and any tracked dialog is dismissed first so this helper never stacks two.
     */
    public static void startProgress(String title, String message) {
        if (getContext() != null) {
            if (progress != null) {
                progress.dismiss();
            }
            progress = new ProgressDialog(getContext());
            progress.setTitle(title);
            progress.setMessage(message);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
    }

    /**
     * Reached on every exit path of uploadDataToAzure, including the round that finds nothing left
     * to upload.
     */
    public static void stopProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * The filter keeps only regular files in IMA/<id>/, so subfolders are excluded. The four
     * serialized record files are then dropped, leaving the media files to upload. Returns null
     * rather than an empty list when nothing remains, and uploadDataToAzure uses that null to end
     * its loop.
     */
    public static ArrayList<String> getAllFilesForInstallation(int installationID) {
        File dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(installationID) + File.separator);
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File file) {
                return file.isFile();
            }
        };
        File[] files = dir.listFiles(fileFilter);
        ArrayList<String> tmp = new ArrayList<>();
        for (File f : files) {
            if (!f.getName().equals("ima_dict.data") && !f.getName().equals("vehicle_data.data") && !f.getName().equals("installation_data.data") && !f.getName().equals("new_installation_data.data")) {
                Log.e("file name:", f.getAbsolutePath());
                tmp.add(f.getAbsolutePath());
            }
        }

        if (tmp.size() == 0) {
            tmp = null;
        }
        return tmp;
    }

    /**
     * Uploads one media file per call and repeats through recursion. After a file is sent and
     * registered remotely, it is deleted and the method calls itself, so the folder loses one file
     * each round until getAllFilesForInstallation returns null. For example, three photos lead to
     * four calls, and the last one only closes the progress dialog. Any failure closes the dialog
     * and leaves the remaining files on disk for a later pass.
     */
    public static void uploadDataToAzure(final int installationID) {
        startProgress("Uploading", "Please wait until the images are uploaded...");

        ArrayList<String> dataForInstall = getAllFilesForInstallation(installationID);
        // This is the end of the recursion: once every media file has been uploaded and deleted,
        // this branch closes the dialog.
        if (dataForInstall == null) {
            stopProgress();
            return;
        }
        // Takes the last entry of the list. File.listFiles guarantees no order, so which file goes
        // first is not fixed.
        final File file = new File(dataForInstall.get(dataForInstall.size() - 1));
        // The whole file is loaded into memory before sending.
        byte[] data = getDataAtPath(file.getAbsolutePath());
        if (myImageUrl == null) {
            myImageUrl = Communications.getUrl();
        }
        // Sends the bytes with the file name and installation ID; the handler below runs when the
        // upload reply arrives.
        Communications.uploadData(new Communications.CyrolioResponseHandler() {
                                      @Override
                                      public void onSuccess(JSONObject response) {
                                          super.onSuccess(response);
                                          try {
                                              // The reply's "response" value is read as a string.
                                              // A missing key throws JSONException, which the
                                              // catch below handles by closing the dialog.
                                              if (response.get("response").toString() != null) {
                                                  final String url = response.get("response").toString();
                                                  // The literal "error" marks a failed upload. Any
                                                  // other value is passed on as url to the
                                                  // registration call below.
                                                  if (url.equals("error")) {
                                                      Log.e("TEST", "ERROR");
                                                      stopProgress();
                                                  } else {
                                                      // The file name is turned into a product type in two
                                                      // steps: the name picks a flag, and the flag picks
                                                      // an ID. For example, "vin_image.jpg" gives flag 3
                                                      // and then productTypeID 11. A name not listed keeps
                                                      // flag -1, matches no case in the second switch, and
                                                      // is sent with productTypeID 0.
                                                      int productTypeID = 0;
                                                      int flag = -1;
                                                      String path = file.getName();
                                                      switch (path) {
                                                          case "device_image1.jpg":
                                                              flag = 0;
                                                              break;
                                                          case "device_image2.jpg":
                                                              flag = 1;
                                                              break;
                                                          case "customer_signature.jpg":
                                                              flag = 2;
                                                              break;
                                                          case "vin_image.jpg":
                                                              flag = 3;
                                                              break;
                                                          case "battery_voltage_image.jpg":
                                                              flag = 4;
                                                              break;
                                                          case "installer_signature.jpg":
                                                              flag = 5;
                                                              break;
                                                          case "windscreen_image.jpg":
                                                              flag = 6;
                                                              break;
                                                          case "device_video.mp4":
                                                              flag = 7;
                                                              break;
                                                      }

                                                      switch (flag) {
                                                          case 0:
                                                              productTypeID = 3;
                                                              break;
                                                          case 1:
                                                              productTypeID = 4;
                                                              break;
                                                          case 2:
                                                              productTypeID = 8;
                                                              break;
                                                          case 3:
                                                              productTypeID = 11;
                                                              break;
                                                          case 4:
                                                              productTypeID = 1;
                                                              break;
                                                          case 5:
                                                              productTypeID = 9;
                                                              break;
                                                          case 6:
                                                              productTypeID = 10;
                                                              break;
                                                          case 7:
                                                              productTypeID = 13;
                                                              break;
                                                      }
                                                      // Registers the uploaded file for this installation
                                                      // under "IMA.SetInstallationDataImages". The local
                                                      // file is deleted only after this succeeds, so a
                                                      // failure here leaves it for a later upload.
                                                      GGD.genericMethod(new Communications.CyrolioResponseHandler() {
                                                          @Override
                                                          public void onSuccess(Integer installationId) {
                                                              // Deleting before recursing lets the next call pick
                                                              // a different file; without it, the same last file
                                                              // would be chosen again every round.
                                                              file.delete();
                                                              uploadDataToAzure(installationID);
                                                          }

                                                          @Override
                                                          public void onFailure(Throwable e, String responseString) {
                                                              stopProgress();
                                                          }
                                                      }, "IMA.SetInstallationDataImages", installationID, url, productTypeID);
                                                  }
                                              }
                                          } catch (JSONException e) {
                                              e.printStackTrace();
                                              stopProgress();
                                          }
                                      }

                                      @Override
                                      public void onFailure(Throwable e, String responseString) {
                                          Log.e("failure", "FAIL");
                                          Log.e("TEST", myImageUrl);
                                          stopProgress();
                                      }
                                  }, data, file.getName(), installationID, myImageUrl
        );
    }

    /**
     * Serializes the whole list with Java object serialization into IMA/<id>/<fileName>, replacing
     * earlier content. Every element must be serializable, which the Integer and String values
     * added by the save methods are. Errors such as a missing folder are only printed.
     */
    public static void writeArrToFolder(ArrayList<Object> arr, String fileName, int installationID) {
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(installationID) + File.separator + fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(arr);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads back a list written by writeArrToFolder. A missing file, unreadable content or any
     * other exception yields null, which the set methods below treat as nothing pending.
     * Try-with-resources closes both streams.
     */
    public static ArrayList<Object> getArrAtPath(String fileName, int installationId) {
        ArrayList<Object> temp = null;
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(installationId) + File.separator + fileName);
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fis)) {
            // Elements come back as Object, so each caller relies on the position of a value to
            // know its type.
            temp = (ArrayList<Object>) in.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return temp;
    }

    /**
     * Stores GUID, VIN and image in that order. Position is the only thing that identifies each
     * value when setVehicleDetails reads the list back and sends it.
     */
    public static void saveVehicleDetails(String vehicleGuId, String vin, String image, int instID) {
        vehicleDict = new ArrayList<>();
        vehicleDict.add(vehicleGuId);
        vehicleDict.add(vin);
        vehicleDict.add(image);
        writeArrToFolder(vehicleDict, "vehicle_data.data", instID);
    }

    /**
     * instID selects the folder, while installationID is stored as the second element. The list
     * keeps the parameter order and is later sent by setInstallationTableData.
     */
    public static void saveInstallationTableData(int appointmentID, int installationID, int appStatusID, int insStatusID, String deviceID, int passedID, int standardFit, int instID) {
        installationDataDict = new ArrayList<>();
        installationDataDict.add(appointmentID);
        installationDataDict.add(installationID);
        installationDataDict.add(appStatusID);
        installationDataDict.add(insStatusID);
        installationDataDict.add(deviceID);
        installationDataDict.add(passedID);
        installationDataDict.add(standardFit);
        writeArrToFolder(installationDataDict, "installation_data.data", instID);
    }

    /**
     * The 16-element list does not follow the parameter order. nsF and nsR come straight after
     * osR, and installerEmail, failReason, failID and passedID come after
     * waitingForTheInstallation. setNewInstallationData sends the list as it is, so any change
     * must keep these positions.
     */
    public static void saveNewInstallationData(int installationID, String installerName, String customerName, String vehicleVIN, String osF, String osR, String installerEmail, String failReason, int failID, int passedID, String nsF, String nsR, String checkMIL, String windscreen, String o2App, String waitingForTheInstallation, int instID) {
        newInstallationDataDict = new ArrayList<>();
        newInstallationDataDict.add(installationID);
        newInstallationDataDict.add(installerName);
        newInstallationDataDict.add(customerName);
        newInstallationDataDict.add(vehicleVIN);
        newInstallationDataDict.add(osF);
        newInstallationDataDict.add(osR);
        newInstallationDataDict.add(nsF);
        newInstallationDataDict.add(nsR);
        newInstallationDataDict.add(checkMIL);
        newInstallationDataDict.add(windscreen);
        newInstallationDataDict.add(o2App);
        newInstallationDataDict.add(waitingForTheInstallation);
        newInstallationDataDict.add(installerEmail);
        newInstallationDataDict.add(failReason);
        newInstallationDataDict.add(failID);
        newInstallationDataDict.add(passedID);
        writeArrToFolder(newInstallationDataDict, "new_installation_data.data", instID);
    }

    /**
     * Sends the stored vehicle list under "IMA.UpdateVehicles" when its file can be read, and
     * deletes the file only on success. On failure the reason is logged and the file stays for the
     * next uploadIfRequested pass.
     */
    public static void setVehicleDetails(final int instID) {
        if (getArrAtPath("vehicle_data.data", instID) != null) {
            vehicleDict = getArrAtPath("vehicle_data.data", instID);
            GGD.implementMethod(new Communications.CyrolioResponseHandler() {
                @Override
                protected void onSuccess(Integer i) {
                    super.onSuccess(i);
                    Utils.removeVehicleData(instID);
                    Log.e("PLM", "1");
                }

                @Override
                public void onFailure(Throwable throwable, String errorResponse) {
                    Log.e("failed because:", errorResponse);
                }

            }, "IMA.UpdateVehicles", vehicleDict);
        }
    }

    /**
     * Sends the stored list under "IMA.FinishInstallation3" and deletes the file on success. There
     * is no failure handler, so after a failed call the file simply stays for a later pass.
     */
    public static void setInstallationTableData(final int instID) {
        if (getArrAtPath("installation_data.data", instID) != null) {
            installationDataDict = getArrAtPath("installation_data.data", instID);
            GGD.implementMethod(new Communications.CyrolioResponseHandler() {
                @Override
                protected void onSuccess(Integer i) {
                    super.onSuccess(i);
                    Utils.removeInstallationData(instID);
                    Log.e("PLM", "2");
                }

            }, "IMA.FinishInstallation3", installationDataDict);
        }
    }

    /**
     * Same pattern as setInstallationTableData, for the new-installation list and
     * "IMA.SetInstallationData".
     */
    public static void setNewInstallationData(final int instID) {
        if (getArrAtPath("new_installation_data.data", instID) != null) {
            newInstallationDataDict = getArrAtPath("new_installation_data.data", instID);
            GGD.implementMethod(new Communications.CyrolioResponseHandler() {
                @Override
                protected void onSuccess(Integer i) {
                    super.onSuccess(i);
                    Utils.removeNewInstallationData(instID);
                    Log.e("PLM", "3");
                }

            }, "IMA.SetInstallationData", newInstallationDataDict);
        }
    }

    /**
     * Deletes only this one record file; media files and the folder itself are left.
     */
    public static void removeVehicleData(int instID) {
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(instID) + File.separator + "vehicle_data.data");
        if (file.exists()) {
            file.delete();
        }
    }

    public static void removeInstallationData(int instID) {
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(instID) + File.separator + "installation_data.data");
        if (file.exists()) {
            file.delete();
        }
    }

    public static void removeNewInstallationData(int instID) {
        File file = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator + String.valueOf(instID) + File.separator + "new_installation_data.data");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Treats each subfolder of IMA as an installation, parsing its name as the numeric ID, e.g.
     * IMA/42 gives 42. For each folder it starts the media upload and the three record sends in
     * that order, and each of them deletes only the files it sends successfully. If the IMA folder
     * is missing, listFiles returns null and nothing happens.
     */
    public static void uploadIfRequested() {
        File dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "IMA" + File.separator);
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        };
        File[] files = dir.listFiles(fileFilter);
        if (files != null) {
            for (File f : files) {
                uploadDataToAzure(Integer.parseInt(f.getName()));
                setVehicleDetails(Integer.parseInt(f.getName()));
                setInstallationTableData(Integer.parseInt(f.getName()));
                setNewInstallationData(Integer.parseInt(f.getName()));
            }
        }
    }

    /**
     * Needs a Context from setContext. Returns false when there is no active network, and true
     * only when the active network reports itself connected.
     */
    public static boolean isConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
