/*
 * Runs the request layer against an in-process HTTP server on a free local port. The handler reads
 * the method name from each JSON request, records it and answers with the body set for it in
 * replies, while posts to /ImageUpload.aspx keep their bytes and folder and file headers. Recorder
 * turns whichever onSuccess or onFailure overload fires into a text, so each test can assert on
 * the reply's type and value, and the received list shows which calls reached the network at all.
 */
package com.cyrolio.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.cyrolio.framework.communications.Cyrolio;
import com.cyrolio.framework.communications.GGD;
import com.galvora.imainstallation.StubRule;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The request layer against a local server that answers each method with a set body. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationsTest {

    private HttpServer server;
    private String url;
    /**
     * Reply body per method name; the handler looks it up for every request that is not an upload,
     * so each test puts its replies before calling.
     */
    private final Map<String, String> replies = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private byte[] uploaded;
    private String uploadHeaders;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url then reads back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String reply;
            if (exchange.getRequestURI().getPath().equals("/ImageUpload.aspx")) {
                uploaded = body;
                uploadHeaders = exchange.getRequestHeaders().getFirst("folder_name") + "/" + exchange.getRequestHeaders().getFirst("file_name");
                reply = "{\"response\":\"kept\"}";
            } else {
                // Requests that are not uploads are JSON objects whose "method" member names the
                // remote call, such as Test.Reply.
                String method = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("method").getAsString();
                received.add(method);
                reply = replies.get(method);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // In HttpServer a length of -1 means no body, whereas 0 would mean a chunked body of
            // any length, so an empty reply goes out with no body at all.
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Points the request layer at this server before each test, together with the "db" and
        // "user" values.
        Communications.initialize(RuntimeEnvironment.getApplication(), url, "db", "user");
        Config.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Notes which overload a reply reached, and whether on the main looper. */
    static class Recorder extends Communications.CyrolioResponseHandler<Object> {
        /**
         * got() writes onMain before this volatile field, so any thread that reads a non-null got
         * also sees the matching onMain.
         */
        volatile String got;
        boolean onMain;

        void got(String value) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            got = value;
        }

        @Override protected void onSuccess(Integer value) { got("int:" + value); }
        @Override protected void onSuccess(double value) { got("double:" + value); }
        @Override protected void onSuccess(boolean value) { got("boolean:" + value); }
        @Override protected void onSuccess() { got("empty"); }
        @Override public void onSuccess(String value) { got("string:" + value); }
        @Override public void onSuccess(JSONArray value) { got("array:" + value); }
        @Override public void onSuccess(JSONObject value) { got("object:" + value); }
        @Override public void onFailure(Throwable e, String body) { got("failure:" + e.getClass().getSimpleName()); }
    }

    /**
     * Sends one Test.Reply request answered with the given body, waits for the recorder to fill,
     * and checks the overload ran on the main looper.
     */
    private String call(String reply) {
        replies.put("Test.Reply", reply);
        Recorder recorder = new Recorder();
        GGD.genericMethod(recorder, "Test.Reply");
        StubRule.await(() -> recorder.got != null);
        assertTrue(recorder.onMain);
        return recorder.got;
    }

    @Test
    public void eachReplyReachesTheOverloadOfItsTypeOnTheMainLooper() {
        // Replies are typed by their text: a whole number reaches onSuccess(Integer), 1234.0
        // onSuccess(double), both unquoted NOT and quoted "NOT" reach onSuccess(String) without
        // quotes, and an empty body reaches the no-argument overload.
        assertEquals("int:1234", call("1234"));
        assertEquals("double:1234.0", call("1234.0"));
        assertEquals("string:NOT", call("NOT"));
        assertEquals("string:NOT", call("\"NOT\""));
        assertEquals("boolean:true", call("true"));
        assertEquals("empty", call(""));
        assertEquals("array:[1,2]", call("[1,2]"));
        assertEquals("object:{\"a\":1}", call("{\"a\":1}"));
        // Eight calls produced eight requests, so each call sent exactly one.
        assertEquals(List.of("Test.Reply", "Test.Reply", "Test.Reply", "Test.Reply", "Test.Reply", "Test.Reply", "Test.Reply", "Test.Reply"), received);
    }

    @Test
    public void aThrowInsideOnSuccessReachesOnFailure() {
        replies.put("Test.Reply", "7");
        // The reply 7 reaches this Integer overload, which throws.
        Recorder recorder = new Recorder() {
            @Override
            protected void onSuccess(Integer value) {
                throw new IllegalStateException("no");
            }
        };
        GGD.genericMethod(recorder, "Test.Reply");
        StubRule.await(() -> recorder.got != null);
        // The exception thrown from onSuccess is handed to onFailure instead of escaping.
        assertEquals("failure:IllegalStateException", recorder.got);
    }

    @Test
    public void serviceDetailsAreAskedOfTheConfiguredAddress() {
        // The service lookup is sent to the address stored under ConfigUrl, which here is this
        // server.
        Config.set(Config.Cyrolio.ConfigUrl, url);
        // One row nested in two arrays; its url and tok fields become the handler's two arguments.
        replies.put("Config.GetServiceDetailsForDriver", "[[{\"url\":\"http://service/\",\"tok\":\"db-1\"}]]");
        String[] details = new String[2];
        com.cyrolio.framework.communications.Config.getServiceDetailsForDriver(new com.cyrolio.framework.communications.Config.GetServiceDetailsHandler() {
            @Override
            public void onSuccess(String serviceUrl, String token) {
                details[0] = serviceUrl;
                details[1] = token;
            }
        }, "driver");
        StubRule.await(() -> details[1] != null);
        assertArrayEquals(new String[] {"http://service/", "db-1"}, details);
        // Besides answering, the lookup repoints Communications at the returned service address.
        assertEquals("http://service/", Communications.getUrl());

        // An empty result table reaches onFailure as GetServiceDetailsException.
        replies.put("Config.GetServiceDetailsForDriver", "[[]]");
        String[] failure = new String[1];
        com.cyrolio.framework.communications.Config.getServiceDetailsForDriver(new com.cyrolio.framework.communications.Config.GetServiceDetailsHandler() {
            @Override
            public void onSuccess(String serviceUrl, String token) {
            }

            @Override
            public void onFailure(Throwable e, String body) {
                failure[0] = e.getClass().getSimpleName();
            }
        }, "stranger");
        StubRule.await(() -> failure[0] != null);
        assertEquals("GetServiceDetailsException", failure[0]);
    }

    @Test
    public void authenticateHandsOnTheTokenAndRefusesBadInputBeforeSending() {
        replies.put("Cyrolio.Authenticate", "\"token-9\"");
        Recorder signedIn = new Recorder();
        Cyrolio.authenticate(signedIn, "jsmith", "secret");
        StubRule.await(() -> signedIn.got != null);
        assertEquals("string:token-9", signedIn.got);

        // An empty table from Authenticate is a refusal, raised as AuthenticateException.
        replies.put("Cyrolio.Authenticate", "[[]]");
        Recorder refused = new Recorder();
        Cyrolio.authenticate(refused, "jsmith", "wrong");
        StubRule.await(() -> refused.got != null);
        assertEquals("failure:AuthenticateException", refused.got);

        Recorder invalid = new Recorder();
        Cyrolio.authenticate(invalid, "", "secret");
        // There is no wait here: an empty user name fails validation synchronously, before
        // anything is sent.
        assertEquals("failure:ValidationException", invalid.got);
        Recorder tooLong = new Recorder();
        // One string argument is longer than fifty characters, which fails the same way before
        // sending.
        GGD.startTrip(tooLong, "AB12", "", 0, "", "a place with a name longer than fifty characters, far", "", 1);
        assertEquals("failure:ValidationException", tooLong.got);
        // Only the two valid Authenticate calls reached the server.
        assertEquals(List.of("Cyrolio.Authenticate", "Cyrolio.Authenticate"), received);
    }

    @Test
    public void uploadsPostTheFileUnderItsFolderAndName() {
        Recorder data = new Recorder();
        // 9001 and the file name travel as the folder_name and file_name headers, joined here as
        // "9001/device_video.mp4", and the raw bytes form the body.
        Communications.uploadData(data, new byte[] {4, 5, 6}, "device_video.mp4", 9001, url);
        StubRule.await(() -> data.got != null);
        assertEquals("object:{\"response\":\"kept\"}", data.got);
        assertArrayEquals(new byte[] {4, 5, 6}, uploaded);
        assertEquals("9001/device_video.mp4", uploadHeaders);

        Recorder image = new Recorder();
        // The bitmap is encoded before sending, so only a non-empty body is checked, not its exact
        // bytes.
        Communications.uploadImage(image, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "vin_image.jpg", 9002, url);
        StubRule.await(() -> image.got != null);
        assertEquals("9002/vin_image.jpg", uploadHeaders);
        assertTrue(uploaded.length > 0);
    }
}
