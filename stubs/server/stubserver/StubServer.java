/*
 * Replacement for the servers the app and its libraries call, which can't be had here: the config
 * service, IMALogin.aspx, the JSON methods (IMA.*, Cyrolio.*, GGD.*), ImageUpload.aspx and the
 * device API. It listens on 127.0.0.1 with the JDK's HTTP server and works on the data of one seed
 * file (stubs/server/seed.json), kept in memory. Run: java stubserver.StubServer <port> [seed].
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every read or change of the in-memory state runs under this object's lock: request handling
 * takes it in handle(), and the public accessors are synchronized. Handlers change the seed's JSON
 * objects in place, so the accessors see the changes.
 */
public class StubServer {

    /** The key the app's credential encoding shares with IMALogin.aspx. */
    static final String CREDENTIAL_KEY = "Vq3LmF5yVt3TnK1vMk7OwK4kOp2RmR4zAz5KtC8nBl3ZzF8jEo9NcR3eIa5ZgK0tYb6VvR3dEr0ZmP4bHa7YhL5lUo9EdY0fUi3Kd";

    /**
     * Parsed once from the seed file. Device status, faulty flags, VINs and finished installations
     * are written into these objects; nothing is written back to the file.
     */
    private final JsonObject data;
    /**
     * Login token to the installer object that logged in. Tokens are only added, so a token stays
     * valid for the life of this object.
     */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /**
     * Keyed "folder/file", the same key that upload() and the /uploads/ GET use; a second upload
     * to the same key replaces the first.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> imageRecords = new ArrayList<>();
    private final List<JsonObject> installationData = new ArrayList<>();
    private final Map<Long, JsonObject> trips = new HashMap<>();
    /**
     * One counter shared by IMA.SetVersion, Cyrolio.AddDevice and GGD.StartTrip. For example,
     * after one AddDevice took 1000, the next StartTrip gets 1001.
     */
    private int nextId = 1000;
    private HttpServer server;

    public StubServer(String seedFile) throws IOException {
        // The whole seed is read as UTF-8, and its top level must be a JSON object, or
        // getAsJsonObject throws.
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        // args[0], the port, is required; args[1], the seed path, is optional.
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        StubServer stub = new StubServer(seed);
        stub.start(Integer.parseInt(args[0]));
        System.out.println("stub server on " + stub.url());
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        // Backlog 0 lets the system choose. The single "/" context receives every path, and
        // handle() dispatches on it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        // A delay of 0 closes at once without waiting for exchanges in progress.
        server.stop(0);
    }

    public String url() {
        // Ends with "/", which serviceDetailsForAppBuilder strips and keepUpload appends to. It
        // needs start() to have run, since server is null before then.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // What the server holds, for those who check it

    public synchronized JsonObject installation(int installationId) {
        // The first installation with this id wins; null when none matches.
        for (JsonElement e : data.getAsJsonArray("installations")) {
            if (e.getAsJsonObject().get("installationId").getAsInt() == installationId) return e.getAsJsonObject();
        }
        return null;
    }

    public synchronized JsonObject device(String imei) {
        // Devices are keyed by IMEI; an unknown IMEI gives null.
        return data.getAsJsonObject("devices").getAsJsonObject(imei);
    }

    public synchronized JsonObject vehicle(String policyGuid) {
        return data.getAsJsonObject("vehicles").getAsJsonObject(policyGuid);
    }

    public synchronized byte[] upload(int folder, String fileName) {
        return uploads.get(folder + "/" + fileName);
    }

    public synchronized List<JsonObject> imageRecords() {
        // A new list, but its JsonObjects are the ones the server keeps.
        return new ArrayList<>(imageRecords);
    }

    public synchronized List<JsonObject> installationData() {
        return new ArrayList<>(installationData);
    }

    public synchronized List<JsonObject> trips() {
        return new ArrayList<>(trips.values());
    }

    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The body is read in full before the lock is taken.
        byte[] body = readAll(exchange.getRequestBody());
        Reply reply;
        try {
            // Holding the lock here makes concurrent requests run one at a time against the shared
            // state.
            synchronized (this) {
                if (path.equals("/IMALogin.aspx")) {
                    reply = login(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                } else if (path.equals("/ImageUpload.aspx")) {
                    reply = keepUpload(exchange, body);
                } else if (path.startsWith("/uploads/") && exchange.getRequestMethod().equals("GET")) {
                    // The rest of the path is the "folder/file" key that keepUpload stored under.
                    byte[] kept = uploads.get(path.substring("/uploads/".length()));
                    reply = kept == null ? new Reply(404, "Not found") : new Reply(200, kept);
                } else if (path.matches("/api/v1/devices/[^/]+/changestatus")) {
                    // Splitting "/api/v1/devices/X/changestatus" on "/" gives "", api, v1,
                    // devices, X, changestatus, so index 4 is the IMEI.
                    reply = changeStatus(exchange.getRequestHeaders().getFirst("token"), path.split("/")[4], body);
                } else {
                    // Any other path is treated as a JSON method call, so its body must hold
                    // "method" and a "params" array.
                    JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    reply = call(request.get("method").getAsString(), request.getAsJsonArray("params"));
                }
            }
        } catch (RuntimeException e) {
            // Bad JSON, a missing param or a wrong type all end up here as a 400 that carries the
            // exception text.
            reply = new Reply(400, "Bad request: " + e);
        }
        // For HttpServer, a length of 0 means a chunked body of unknown size and -1 means no body,
        // so an empty reply must send -1.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static final class Reply {
        final int status;
        final byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        Reply(int status, String body) {
            this(status, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement value) {
            return new Reply(200, new Gson().toJson(value));
        }
    }

    /**
     * A shared reply; its body is only ever read.
     */
    private static final Reply INVALID_TOKEN = new Reply(401, "Invalid token");

    // IMALogin.aspx and the config service

    private Reply login(JsonObject credentials) {
        // Both fields go through decodeCredential before the lookup. A failed login still answers
        // 200 and reports the error in a "message" field.
        String username = decodeCredential(credentials.get("username").getAsString());
        String password = decodeCredential(credentials.get("password").getAsString());
        JsonObject installer = installer(username);
        if (installer == null || !installer.get("password").getAsString().equals(password)) {
            return new Reply(200, "{\"message\":\"The username or password is incorrect.\"}");
        }
        // Each successful login gets a fresh random token mapped to the installer, and IMA.* calls
        // must present it.
        String token = UUID.randomUUID().toString();
        sessions.put(token, installer);
        JsonObject reply = new JsonObject();
        reply.addProperty("authtoken", token);
        return Reply.json(reply);
    }

    /**
     * Reverses the app's encoding: base64 of five key-masked digits, then each character masked
     * with the date (dd/MM/yyyy, ten times over), the key and the low 7 bits of those digits.
     */
    static String decodeCredential(String encoded) {
        // Text shorter than five characters makes charAt throw, which handle() turns into a 400.
        String text = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 5; i++) digits.append((char) (text.charAt(i) ^ CREDENTIAL_KEY.charAt(i)));
        // Only the low 7 bits of the number are used; for example, digits "01234" give 1234 & 127
        // = 82.
        int low = Integer.parseInt(digits.toString()) & 127;
        // The server's current day in its default time zone is used, so text encoded on another
        // day decodes to different characters.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        StringBuilder dates = new StringBuilder();
        // Ten copies of the ten-character date give 100 characters, so more than 100 masked
        // characters after the first five throw.
        for (int i = 0; i < 10; i++) dates.append(date);
        StringBuilder plain = new StringBuilder();
        for (int i = 5; i < text.length(); i++) {
            int j = i - 5;
            plain.append((char) (text.charAt(i) ^ dates.charAt(j) ^ CREDENTIAL_KEY.charAt(j) ^ low));
        }
        return plain.toString();
    }

    private JsonObject installer(String username) {
        // Linear search by exact username; null when none matches.
        for (JsonElement e : data.getAsJsonArray("installers")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The reply is an array holding one array of rows, which is empty for an unknown installer.
     */
    private Reply serviceDetailsForAppBuilder(String username) {
        JsonObject installer = installer(username);
        JsonArray rows = new JsonArray();
        if (installer != null) {
            JsonObject row = new JsonObject();
            String base = url();
            row.addProperty("url", base);
            row.addProperty("tok", installer.get("dbToken").getAsString());
            row.addProperty("tcusapiurl", base.substring(0, base.length() - 1));
            row.addProperty("tcusapidevicetestsocket", base.replace("http:", "ws:") + "devicetest");
            row.addProperty("tcusapitoken", installer.get("apiToken").getAsString());
            rows.add(row);
        }
        JsonArray reply = new JsonArray();
        reply.add(rows);
        return Reply.json(reply);
    }

    private Reply serviceDetailsForDriver(String driverToken) {
        // Drivers are keyed by their token; an unknown token gives an empty row array.
        JsonObject driver = data.getAsJsonObject("drivers").getAsJsonObject(driverToken);
        JsonArray rows = new JsonArray();
        if (driver != null) {
            JsonObject row = new JsonObject();
            row.addProperty("url", url());
            row.addProperty("tok", driver.get("dbToken").getAsString());
            rows.add(row);
        }
        JsonArray reply = new JsonArray();
        reply.add(rows);
        return Reply.json(reply);
    }

    // ImageUpload.aspx and the device API

    private Reply keepUpload(HttpExchange exchange, byte[] body) {
        String folder = exchange.getRequestHeaders().getFirst("folder_name");
        String file = exchange.getRequestHeaders().getFirst("file_name");
        // An empty body counts as missing.
        if (folder == null || file == null || body.length == 0) return new Reply(400, "Missing folder_name, file_name or body");
        uploads.put(folder + "/" + file, body);
        JsonObject reply = new JsonObject();
        // The link points at this server's /uploads/ GET branch, which serves the stored bytes
        // back.
        reply.addProperty("response", url() + "uploads/" + folder + "/" + file);
        return Reply.json(reply);
    }

    private Reply changeStatus(String apiToken, String imei, byte[] body) {
        boolean known = false;
        // Checked against the apiToken of every installer in the seed, not against login sessions;
        // a missing token header fails the check.
        for (JsonElement e : data.getAsJsonArray("installers")) {
            known |= e.getAsJsonObject().get("apiToken").getAsString().equals(apiToken);
        }
        if (!known) return INVALID_TOKEN;
        JsonObject device = device(imei);
        if (device == null) return new Reply(404, "Unknown device");
        JsonObject change = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        // ToStatus must be present and numeric; it overwrites the seed device's status.
        device.addProperty("status", change.get("ToStatus").getAsInt());
        JsonObject reply = new JsonObject();
        reply.addProperty("imei", imei);
        reply.addProperty("status", device.get("status").getAsInt());
        return Reply.json(reply);
    }

    // The JSON methods: {"method": m, "params": [...]}

    private Reply call(String method, JsonArray params) {
        // The two Config methods need no token; params[0] is the username or the driver token.
        if (method.equals("Config.GetServiceDetailsForAppBuilder")) return serviceDetailsForAppBuilder(params.get(0).getAsString());
        if (method.equals("Config.GetServiceDetailsForDriver")) return serviceDetailsForDriver(params.get(0).getAsString());
        if (method.startsWith("IMA.")) {
            // IMA calls carry the installer's dbToken in params[0] and the login token in
            // params[1], and both must belong to the same installer.
            JsonObject installer = sessions.get(params.get(1).getAsString());
            if (installer == null || !installer.get("dbToken").getAsString().equals(params.get(0).getAsString())) return INVALID_TOKEN;
            return installerCall(method, installer, params);
        }
        // Every other method is a driver call: params[1] is the driver's key in "drivers" and
        // params[0] must be that driver's dbToken. An unknown method with a valid driver reaches
        // driverCall's 404.
        JsonObject driver = data.getAsJsonObject("drivers").getAsJsonObject(params.get(1).getAsString());
        if (driver == null || !driver.get("dbToken").getAsString().equals(params.get(0).getAsString())) return INVALID_TOKEN;
        return driverCall(method, params.get(1).getAsString(), driver, params);
    }

    private Reply installerCall(String method, JsonObject installer, JsonArray params) {
        switch (method) {
            // Lists this installer's installations not yet marked finished by
            // IMA.FinishInstallation3.
            case "IMA.GetAwaitingInstalation2": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("installations")) {
                    JsonObject inst = e.getAsJsonObject();
                    if (inst.get("installer").getAsString().equals(installer.get("username").getAsString()) && !inst.has("finished")) {
                        // The copy keeps the vehicle fields out of the seed installation. A
                        // policyGuid with no vehicle throws here and answers 400.
                        JsonObject item = inst.deepCopy();
                        JsonObject vehicle = vehicle(inst.get("policyGuid").getAsString());
                        item.add("vehicleGuid", vehicle.get("vehicleGuid"));
                        item.add("vehicleMake", vehicle.get("vehicleMake"));
                        item.add("vehicleModel", vehicle.get("vehicleModel"));
                        item.add("vehiclesRegistration", vehicle.get("vehicleRegistration"));
                        list.add(item);
                    }
                }
                JsonArray reply = new JsonArray();
                // The list goes into the reply as a JSON string, so the client gets it encoded
                // twice.
                reply.add(new Gson().toJson(list));
                return Reply.json(reply);
            }
            case "IMA.SetVersion": {
                // A new device gets an id; a known one has its version taken.
                if (params.get(2).getAsString().equals("")) return Reply.json(new JsonPrimitive(nextId++));
                return Reply.json(new JsonPrimitive(params.get(3).getAsString()));
            }
            case "IMA.RefreshVehicleDetails": {
                JsonObject vehicle = vehicle(params.get(2).getAsString());
                JsonArray rows = new JsonArray();
                if (vehicle != null) rows.add(vehicle);
                JsonArray reply = new JsonArray();
                reply.add(rows);
                return Reply.json(reply);
            }
            case "IMA.CheckIMEI": {
                JsonObject device = device(params.get(2).getAsString());
                // A device found in the seed must have a "faulty" field, or getAsBoolean throws.
                if (device == null || device.get("faulty").getAsBoolean()) return Reply.json(new JsonPrimitive("NOT"));
                return Reply.json(device.get("deviceId"));
            }
            case "IMA.SetDeviceAsFaulty": {
                // The first device whose deviceId matches is flagged; that flag makes
                // IMA.CheckIMEI answer "NOT" from then on.
                int deviceId = params.get(2).getAsInt();
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("devices").entrySet()) {
                    if (e.getValue().getAsJsonObject().get("deviceId").getAsInt() == deviceId) {
                        e.getValue().getAsJsonObject().addProperty("faulty", true);
                        return Reply.json(new JsonPrimitive(deviceId));
                    }
                }
                return new Reply(404, "Unknown device");
            }
            case "IMA.GetSpecialFittingInstructions": {
                // Each matching make and model is wrapped in its own one-element array; no match
                // gives an empty array.
                JsonArray reply = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("fittingInstructions")) {
                    JsonObject doc = e.getAsJsonObject();
                    if (doc.get("make").getAsString().equals(params.get(2).getAsString())
                            && doc.get("model").getAsString().equals(params.get(3).getAsString())) {
                        JsonArray rows = new JsonArray();
                        rows.add(doc);
                        reply.add(rows);
                    }
                }
                return Reply.json(reply);
            }
            case "IMA.SetInstallationDataImages": {
                JsonObject record = new JsonObject();
                record.add("installationId", params.get(2));
                record.add("url", params.get(3));
                record.add("productTypeId", params.get(4));
                // The record is kept for imageRecords(), and the installation id is echoed back.
                imageRecords.add(record);
                return Reply.json(params.get(2));
            }
            case "IMA.UpdateVehicles": {
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("vehicles").entrySet()) {
                    JsonObject vehicle = e.getValue().getAsJsonObject();
                    // Sets the VIN on the first vehicle whose vehicleGuid matches and answers 1;
                    // no match answers 0.
                    if (vehicle.get("vehicleGuid").getAsString().equals(params.get(2).getAsString())) {
                        vehicle.add("vin", params.get(3));
                        return Reply.json(new JsonPrimitive(1));
                    }
                }
                return Reply.json(new JsonPrimitive(0));
            }
            case "IMA.FinishInstallation3": {
                // params[3] is the installation id, params[4] to params[8] the outcome fields
                // stored on it.
                JsonObject inst = installation(params.get(3).getAsInt());
                if (inst == null) return new Reply(404, "Unknown installation");
                inst.add("appointmentStatusID", params.get(4));
                inst.add("installationStatusID", params.get(5));
                inst.add("deviceIdOrReason", params.get(6));
                inst.add("passedID", params.get(7));
                inst.add("standardFit", params.get(8));
                // Once finished, the installation no longer appears in
                // IMA.GetAwaitingInstalation2.
                inst.addProperty("finished", true);
                return Reply.json(params.get(3));
            }
            case "IMA.SetInstallationData": {
                JsonObject record = new JsonObject();
                // The whole params array is copied, so later changes to the request's JSON don't
                // reach the stored record.
                record.add("params", params.deepCopy());
                installationData.add(record);
                return Reply.json(params.get(2));
            }
            default:
                return new Reply(404, "Unknown method " + method);
        }
    }

    private Reply driverCall(String method, String token, JsonObject driver, JsonArray params) {
        switch (method) {
            case "Cyrolio.AddDevice":
                // The id is sent as text with ".0", for example "1002.0".
                return new Reply(200, nextId++ + ".0");
            case "GGD.GetSettings": {
                // A driver without settings gets a 500.
                if (!driver.has("settings")) return new Reply(500, "No settings for this driver");
                JsonArray rows = new JsonArray();
                rows.add(driver.get("settings"));
                JsonArray reply = new JsonArray();
                reply.add(rows);
                return Reply.json(reply);
            }
            case "GGD.GetGeoFences": {
                JsonArray reply = new JsonArray();
                // If the driver has no "geofences", Gson adds JSON null, so the reply is [null].
                reply.add(driver.get("geofences"));
                return Reply.json(reply);
            }
            case "GGD.StartTrip": {
                // Trip ids come from the shared counter; params[2] to params[8] become the trip's
                // fields.
                long id = nextId++;
                JsonObject trip = new JsonObject();
                trip.addProperty("tripId", id);
                trip.addProperty("driver", token);
                trip.add("vehicleReg", params.get(2));
                trip.add("description", params.get(3));
                trip.add("startMileage", params.get(4));
                trip.add("startTime", params.get(5));
                trip.add("from", params.get(6));
                trip.add("to", params.get(7));
                trip.add("deviceId", params.get(8));
                trip.add("points", new JsonArray());
                trips.put(id, trip);
                return new Reply(200, id + ".0");
            }
            case "GGD.SendGPSBundle": {
                JsonObject trip = trips.get(params.get(2).getAsLong());
                // Points are refused once GGD.EndTrip has set an endTime.
                if (trip == null || trip.has("endTime")) return new Reply(404, "Unknown or ended trip");
                trip.getAsJsonArray("points").addAll(params.get(3).getAsJsonArray());
                // The empty body makes handle() send a length of -1.
                return new Reply(200, new byte[0]);
            }
            case "GGD.EndTrip": {
                JsonObject trip = trips.get(params.get(2).getAsLong());
                // An ended trip can be ended again; the new mileage and time replace the old ones.
                if (trip == null) return new Reply(404, "Unknown trip");
                trip.add("endMileage", params.get(3));
                trip.add("endTime", params.get(4));
                return new Reply(200, params.get(2).getAsLong() + ".0");
            }
            default:
                return new Reply(404, "Unknown method " + method);
        }
    }
}
