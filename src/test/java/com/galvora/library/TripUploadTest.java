/*
 * Checks how an open trip's points are uploaded in batches to the stub server, without the
 * service. Communications, the network, the trip database, settings and the trip manager are set
 * up by hand. A trip is started on TripRecorder and points are cached into it directly. While the
 * trip is open, an upload sends nothing until enough points are stored; once it is ended, the rest
 * go up with an end time. Each upload waits for the listener report named in upload.
 */
package com.galvora.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrolio.framework.Communications;
import com.galvora.FRUtilities.GGDConfig;
import com.galvora.FRUtilities.GGDTripDb;
import com.galvora.FRUtilities.TMTripManager;
import com.galvora.FRUtilities.TripRecorder;
import com.galvora.FRUtilities.UploadTrip;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TripUploadTest {

    @Rule
    public RecorderRule recorder = new RecorderRule();

    private long time = System.currentTimeMillis();

    private void record(TripRecorder tr, int fixes) {
        for (int i = 0; i < fixes; i++) {
            Location location = new Location("gps");
            location.setLatitude(53.5 + i * 0.0001);
            location.setLongitude(-1.1);
            location.setSpeed(15);
            location.setAccuracy(3);
            // time is a field, so each point is one second after the last across both record
            // calls; latitude restarts at 53.5 on each call.
            location.setTime(time += 1000);
            GGDTripDb.cacheGPSPoint(tr.tripid, location);
        }
    }

    private JsonObject serverTrip() {
        return recorder.server.trips().isEmpty() ? null : recorder.server.trips().get(0);
    }

    private void upload(String report) {
        // Cleared so that awaitReport cannot match a report left by an earlier upload.
        recorder.reports.clear();
        UploadTrip.startUploadingTrip(recorder.app);
        recorder.awaitReport(report);
    }

    @Test
    public void anOpenTripIsSentInBatchesOfMoreThanFiftyPointsAndEndedOnceClosed() {
        Communications.initialize(recorder.app, recorder.server.url(), "db-ggd-77a0", "drv-4b9e-speed");
        // A connected Wi-Fi network, because the settings read below allow uploads over Wi-Fi
        // only.
        shadowOf((ConnectivityManager) recorder.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GGDTripDb.initialize(recorder.app);
        // The first open saves the default settings without reading them; this reads them back:
        // trips go up over Wi-Fi only, and no vehicle is required
        GGDConfig.getGGDConfig(recorder.app).retrieveConfigSettings();
        assertTrue(GGDConfig.getGGDConfig(recorder.app).getWifiOnly());
        assertFalse(GGDConfig.getGGDConfig(recorder.app).getVehicleRequired());
        TMTripManager.getPreTripManager(recorder.app).initTMThread(recorder.listener);
        TripRecorder tr = TripRecorder.getRecorder(recorder.app);
        tr.startTrip();
        // startTrip completes asynchronously; record needs tr.tripid, so the trip must be running
        // first.
        recorder.await(tr::tripRunning);

        // The cache writes 22 points at a time; 22 stored points of an open trip wait for more
        record(tr, 40);
        upload("TMServerTripStarted");
        recorder.await(() -> true);
        // The first upload creates the trip on the server with no points yet.
        assertEquals(0, serverTrip().getAsJsonArray("points").size());

        record(tr, 40);
        upload("TMTripGpsPointsUploaded");
        // 80 points cached make three writes of 22, so 66 stored points go up and 14 remain in the
        // cache.
        recorder.await(() -> serverTrip().getAsJsonArray("points").size() == 66);

        tr.endTrip();
        recorder.await(() -> !tr.tripRunning());
        upload("TMserverTripEnded");
        // Ending the trip lets the last 14 points through, for all 80 on the server.
        assertEquals(80, serverTrip().getAsJsonArray("points").size());
        assertTrue(serverTrip().has("endTime"));
        // The test expects no points left locally for display once the ended trip is uploaded.
        assertEquals(0, GGDTripDb.getPointsToDisplay(GGDTripDb.getAllTrips().get(0)).size());
    }
}
