/*
 * Drives AwaitingInstallationActivity against StubRule's fake server: signing in yields the Intent
 * that opens the list, and every test waits for the adapter to fill before acting. The tests cover
 * which installations are listed, device registration, pull-to-refresh, upload of files left on
 * storage, what tapping a row or its buttons starts, and the settings screen reached from the
 * list.
 */
package com.galvora.imainstallation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrolio.framework.Config;
import com.galvora.imainstallation.DiagnosisWizard.DiagnosisWizardController;
import com.galvora.imainstallation.InstallationWizard.InstallationWizardController;
import com.galvora.imainstallation.Settings.AppSettingsActivity;
import com.galvora.imainstallation.Utils.InstallationClass;
import com.galvora.imainstallation.Utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AwaitingInstallationTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own StubRule.
     */
    @Rule
    public StubRule stub = new StubRule();

    private AwaitingInstallationActivity open() {
        Intent next = stub.signIn("jsmith", "Fit2Install!");
        // setup runs the activity through create, start and resume; the list fills later, hence
        // the wait below for a non-empty adapter.
        AwaitingInstallationActivity activity = Robolectric.buildActivity(AwaitingInstallationActivity.class, next).setup().get();
        ListView list = activity.findViewById(R.id.appointment_list);
        StubRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Installation ids in list order, space separated, such as "9001 9002".
     */
    private static String ids(ListView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.append(((InstallationClass) list.getAdapter().getItem(i)).getInstallationId()).append(' ');
        }
        return ids.toString().trim();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a fresh row, whether or not the
        // list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsActiveInstallationsAndRegistersTheDevice() {
        ListView list = open().findViewById(R.id.appointment_list);

        // 9003 is the diagnosis install for 9002's appointment, 9004 is inactive, 9005 another installer's
        assertEquals("9001 9002", ids(list));
        View row = row(list, 0);
        assertEquals("Emma Hart", ((TextView) row.findViewById(R.id.customer_name)).getText().toString());
        assertEquals("12 Mill Lane, Hatfield, Doncaster, DN7 6AB", ((TextView) row.findViewById(R.id.appointment_address)).getText().toString());
        assertEquals("Ford Focus - AB12 CDE", ((TextView) row.findViewById(R.id.appointment_vehicle)).getText().toString());
        // The stored device id reads as an empty string until registration answers, hence the
        // wait; the stub hands out 1000.
        StubRule.await(() -> !Config.get("cyrolio/device_id").equals(""));
        assertEquals("1000", Config.get("cyrolio/device_id"));
    }

    @Test
    public void pullingDownReloadsTheList() throws Exception {
        AwaitingInstallationActivity activity = open();
        ListView list = activity.findViewById(R.id.appointment_list);
        // After the reload the finished 9001 is left out, leaving only 9002.
        stub.server.installation(9001).addProperty("finished", true);

        SwipeRefreshLayout refresh = activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        long now = SystemClock.uptimeMillis();
        // All events share one timestamp; the drag runs from y 100 to 1300 in 20-pixel steps,
        // sixty moves, so the release is taken as a pull.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 1300; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1300, 0));
        // Lets the release animation's posted work run on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner calls the refresh listener when the view system ends its animation, which it
        // does while drawing; under Robolectric the test ends it.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            // Every child other than the list gets the call.
            if (refresh.getChildAt(i) != list) animationEnd.invoke(refresh.getChildAt(i));
        }

        // Done once the list shows only 9002 and the spinner has stopped.
        StubRule.await(() -> ids(list).equals("9002") && !refresh.isRefreshing());
    }

    @Test
    public void pendingFilesAreUploadedAtStart() throws Exception {
        // A file left under IMA/<installation id> on external storage is uploaded for that
        // installation when the list starts.
        File folder = new File(Environment.getExternalStorageDirectory(), "IMA/9001");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "device_image1.jpg"))) {
            out.write(new byte[] {1, 2, 3});
        }
        open();

        // Both the file itself and an image record for it have to reach the server.
        StubRule.await(() -> stub.server.upload(9001, "device_image1.jpg") != null && !stub.server.imageRecords().isEmpty());
        assertEquals(3, stub.server.imageRecords().get(0).get("productTypeId").getAsInt());
        // The local copy is removed once it has been uploaded.
        StubRule.await(() -> !new File(folder, "device_image1.jpg").exists());
    }

    @Test
    public void rowsOpenTheirWizardAndCallOrDriveToTheCustomer() {
        AwaitingInstallationActivity activity = open();
        ListView list = activity.findViewById(R.id.appointment_list);

        row(list, 0).performClick();
        // getNextStartedActivity takes started Intents in order, so each check reads the Intent
        // from the click just before it.
        assertEquals(InstallationWizardController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(9001, (int) Utils.getInstallation().getInstallationId());

        // Row 1 opens the diagnosis wizard because 9003 shares 9002's appointment; both installs
        // are stored in Utils.
        row(list, 1).performClick();
        assertEquals(DiagnosisWizardController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(9002, (int) Utils.getInstallation().getInstallationId());
        assertEquals(9003, (int) Utils.getDiagnosisData().getInstallationId());

        View row = row(list, 0);
        row.findViewById(R.id.call_customer).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:07700900123", call.getDataString());
        row.findViewById(R.id.directions).performClick();
        Intent drive = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, drive.getAction());
        // getSchemeSpecificPart returns decoded text, so the encoded address compares equal to the
        // plain one.
        assertEquals("google.navigation:q=12 Mill Lane, Hatfield, Doncaster, DN7 6AB", drive.getData().getScheme() + ":" + drive.getData().getSchemeSpecificPart());
    }

    @Test
    public void settingsShowTheStoredValuesAndLogOut() {
        AwaitingInstallationActivity activity = open();
        // Waits for the device id first so the settings screen has it to show.
        StubRule.await(() -> !Config.get("cyrolio/device_id").equals(""));
        activity.findViewById(R.id.app_settings).performClick();
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        // Built from the exact Intent the list started.
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class, settingsIntent).setup().get();
        assertEquals("Service: " + stub.server.url(), ((TextView) settings.findViewById(R.id.service_url_text)).getText().toString());
        assertEquals("Device id: 1000", ((TextView) settings.findViewById(R.id.device_id_text)).getText().toString());

        settings.findViewById(R.id.log_out_button).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.galvora.imainstallation.Login.LoginActivity", login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("", Config.get("driverToken"));
    }
}
