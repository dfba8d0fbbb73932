// Stand-in for the app's servers (portal API: messanger_api.php, get_file_from_java.php, documentation_get_data.php, drv_get_data.php photos; update server: get_apk_info.php), used by tests and the start command.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One small in-memory HTTP server answering the portal API. State (accounts, tokens, messages,
 * files, info board, documentation) starts from /stubserver/seed.json on every {@link #start}.
 * All JSON answers carry "status" (OK, ERROR or AUTHORIZATION_FAILED) with HTTP 200.
 */
public final class StubServer {

    /** A message as the server holds and sends it (Gson field names are the JSON keys). */
    public static final class Msg {
        public String send_id, id, senderType, fromUserId, toUserId;
        public long dateTimestamp, receivedDateTimestamp;
        public String description;
        public int status;
        public double latitude, longitude;
        public String taskId, taskId2;
        public List<FileRef> files = new ArrayList<>();
        /** Server-side arrival stamp (seconds), compared with timestampFrom; not sent. */
        transient long arrived;
    }

    /** A file attached to a message. */
    public static final class FileRef {
        public int id;
        public String name, url;
        public long size;
    }

    private static final class Account {
        String id, login, password, name, photoId, parentUserId, userType, userStatus, androidImei;
        JsonObject appInfo;
        List<String> contacts = new ArrayList<>();
        String deviceInfo, clientInfo, gcmId;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String OK = "OK", ERROR = "ERROR", AUTH_FAILED = "AUTHORIZATION_FAILED";

    private final HttpServer server;
    private final ExecutorService executor;

    private final List<Account> accounts = new ArrayList<>();
    private final List<JsonObject> groups = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> user id
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();           // url -> bytes
    private JsonArray statuses = new JsonArray();
    private JsonArray infoBoard = new JsonArray();
    private long infoBoardStamp;
    private JsonObject docsMenu = new JsonObject();
    private JsonObject apps = new JsonObject();
    private final Map<String, String> docsContent = new LinkedHashMap<>();
    private int nextMessageId = 1;
    private int nextFileId = 1;
    private long lastIssuedStamp;

    private StubServer(int port) throws IOException {
        loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh server (seed state) on the port; 0 picks a free one. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---- Read-only accessors for tests

    /** Copies of the messages the server holds for the account (sent by, to, or to its group). */
    public synchronized List<Msg> getMessages(String login) {
        Account a = byLogin(login);
        List<Msg> out = new ArrayList<>();
        if (a == null) return out;
        for (Msg m : messages) {
            if (visible(m, a)) out.add(GSON.fromJson(GSON.toJson(m), Msg.class));
        }
        return out;
    }

    /** The stored bytes of a file url (uploaded, seeded or board file), or null. */
    public synchronized byte[] getFileBytes(String url) {
        byte[] b = files.get(normalizeUrl(url));
        return b == null ? null : b.clone();
    }

    /** Whether the account holds at least one valid token. */
    public synchronized boolean isLoggedIn(String login) {
        Account a = byLogin(login);
        return a != null && tokens.containsValue(a.id);
    }

    // ---- The portal's editor (tests)

    /** Posts a text entry on top of the info board; apps that fetched the board before get it as new. */
    public synchronized void addInfoMessage(String id, String text) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("boardId", id);
        entry.addProperty("text", text);
        infoBoard.add(entry);
        infoBoardStamp = Math.max(now(), infoBoardStamp + 1);
    }

    /** The push token (gcmId) the account's device last reported, or null. */
    public synchronized String getGcmId(String login) {
        Account a = byLogin(login);
        return a == null ? null : a.gcmId;
    }

    /** Stores a text message from the account to a user or group id, as its upload would. */
    public synchronized void postMessage(String fromLogin, String to, String text) {
        Map<String, String> fields = new HashMap<>();
        fields.put("id", UUID.randomUUID().toString());
        fields.put("to", to);
        fields.put("description", text);
        storeUpload(byLogin(fromLogin), fields, null, null);
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("/info/messanger_api.php")) {
                // a form post (the login's password) carries its fields in the body
                if ("POST".equals(ex.getRequestMethod())) {
                    try (InputStream in = ex.getRequestBody()) {
                        parseQuery(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                                .forEach((k, v) -> q.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
                    }
                }
                if ("get_file".equals(first(q, "type"))) {
                    sendBytes(ex, getFileBytes(first(q, "url")));
                } else {
                    sendJson(ex, api(q));
                }
            } else if (path.equals("/info/get_file_from_java.php") || path.equals("/get_file_from_java.php")) {
                byte[] body;
                try (InputStream in = ex.getRequestBody()) {
                    body = in.readAllBytes();
                }
                sendJson(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.equals("/info/documentation_get_data.php")) {
                sendJson(ex, docs(q));
            } else if (path.equals("/info/drv_get_data.php") && "getPhoto".equals(first(q, "requestType"))) {
                userPhoto(ex, q);
            } else if (path.equals("/info/get_apk_info.php")) {
                apkInfo(ex, q);
            } else if (path.equals("/info/bts_geocode.php")) {
                sendJson(ex, geocode(q));
            } else if (path.equals("/info/google_proxy.php")) {
                sendJson(ex, placeSearch(q));
            } else if (path.startsWith("/android_maplib_maps/")) {
                sendBytes(ex, mapFile(path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.startsWith("/files/")) {
                sendBytes(ex, getFileBytes(path.substring(1)));
            } else {
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(status(ERROR)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, status(ERROR));
            } catch (Exception ignored) { // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    /** The place list (maps/places.json): id, name, address, lat, lon. */
    private static JsonArray places() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/maps/places.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }

    /** bts_geocode.php: the address of the listed place nearest to latLngs=lat,lon. */
    private static JsonObject geocode(Map<String, List<String>> q) throws IOException {
        String[] latLon = first(q, "latLngs").split(",");
        double lat = Double.parseDouble(latLon[0]), lon = Double.parseDouble(latLon[1]);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : places()) {
            JsonObject p = e.getAsJsonObject();
            double dLat = p.get("lat").getAsDouble() - lat;
            double dLon = (p.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = p;
            }
        }
        JsonObject place = new JsonObject();
        place.addProperty("place", nearest.get("address").getAsString());
        JsonArray wrap = new JsonArray();
        wrap.add(place);
        JsonObject o = new JsonObject();
        o.add("wrap", wrap);
        return o;
    }

    /**
     * google_proxy.php: requestType=autocomplete lists the places whose name or address holds
     * data[input] (ZERO_RESULTS for none); requestType=get_place gives data[placeId]'s coordinates.
     */
    private static JsonObject placeSearch(Map<String, List<String>> q) throws IOException {
        JsonObject response = new JsonObject();
        JsonArray predictions = new JsonArray();
        String input = first(q, "data[input]"), placeId = first(q, "data[placeId]");
        for (JsonElement e : places()) {
            JsonObject p = e.getAsJsonObject();
            String name = p.get("name").getAsString(), address = p.get("address").getAsString();
            if ("get_place".equals(first(q, "requestType")) && p.get("id").getAsString().equals(placeId)) {
                JsonObject location = new JsonObject();
                location.add("lat", p.get("lat"));
                location.add("lng", p.get("lon"));
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.add("geometry", geometry);
                response.add("result", result);
            } else if (input != null && (name + " " + address).toLowerCase().contains(input.toLowerCase())) {
                JsonObject formatting = new JsonObject();
                formatting.addProperty("main_text", name);
                formatting.addProperty("secondary_text", address);
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", name + ", " + address);
                prediction.addProperty("place_id", p.get("id").getAsString());
                prediction.add("structured_formatting", formatting);
                predictions.add(prediction);
            }
        }
        if (input != null) response.add("predictions", predictions);
        response.addProperty("status", response.has("result") || predictions.size() > 0 ? OK : "ZERO_RESULTS");
        JsonObject o = new JsonObject();
        o.addProperty("exitCode", 0);
        o.add("response", response);
        return o;
    }

    /**
     * Offline map files (maps/ beside the seed): belarus.map, a mapsforge file of a small area
     * round Minsk, and eurasia.sqlite, an osmdroid tile archive of plain tiles. Null when unknown.
     */
    private static byte[] mapFile(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/maps/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** Raw file bytes, or 404 when unknown. */
    private static void sendBytes(HttpExchange ex, byte[] b) throws IOException {
        send(ex, b == null ? 404 : 200, "application/octet-stream", b == null ? new byte[0] : b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String first(Map<String, List<String>> q, String k) {
        List<String> v = q.get(k);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        return o;
    }

    // ---- messanger_api.php

    private synchronized JsonObject api(Map<String, List<String>> q) {
        String type = first(q, "type");
        if (type == null) return status(ERROR);
        switch (type) {
            case "login": {
                Account a = byLogin(first(q, "login"));
                String pw = first(q, "password");
                if (a == null || pw == null || pw.isEmpty() || !pw.equals(a.password)) return status(AUTH_FAILED);
                storeDevice(a, q);
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, a.id);
                JsonObject o = accountInfo(a);
                o.addProperty("token", token);
                return o;
            }
            case "isreg": {
                Account a = byToken(first(q, "imei"));
                return a == null ? status(AUTH_FAILED) : accountInfo(a);
            }
            case "logout": {
                String token = first(q, "token");
                if (byToken(token) == null) return status(AUTH_FAILED);
                tokens.remove(token);
                return status(OK);
            }
            case "registerDeviceInfo": {
                Account a = byToken(first(q, "token"));
                if (a == null) return status(AUTH_FAILED);
                storeDevice(a, q);
                return status(OK);
            }
            case "get_messages": {
                Account a = byToken(first(q, "token"));
                return a == null ? status(AUTH_FAILED) : getMessages(a, q);
            }
            case "set_message_status_accepted_by_send_id": {
                Account a = byToken(first(q, "token"));
                if (a == null) return status(AUTH_FAILED);
                String ids = first(q, "send_ids");
                List<String> list = ids == null ? Collections.emptyList() : Arrays.asList(ids.split(","));
                for (Msg m : messages) {
                    if (list.contains(m.send_id) && addressedTo(m, a) && m.status < 1) m.status = 1;
                }
                return status(OK);
            }
            case "update_status_messages": {
                Account a = byToken(first(q, "token"));
                if (a == null) return status(AUTH_FAILED);
                List<String> ids = new ArrayList<>();
                for (String key : new String[]{"messageIds[]", "messageIds"}) {
                    List<String> v = q.get(key);
                    if (v != null) for (String s : v) ids.addAll(Arrays.asList(s.split(",")));
                }
                for (Msg m : messages) {
                    if (ids.contains(m.id) && addressedTo(m, a)) m.status = 2;
                }
                return status(OK);
            }
            default:
                return status(ERROR);
        }
    }

    private static void storeDevice(Account a, Map<String, List<String>> q) {
        if (q.containsKey("deviceInfo")) a.deviceInfo = first(q, "deviceInfo");
        if (q.containsKey("clientInfo")) a.clientInfo = first(q, "clientInfo");
        if (q.containsKey("gcmId")) a.gcmId = first(q, "gcmId");
    }

    private JsonObject getMessages(Account a, Map<String, List<String>> q) {
        JsonObject o = status(OK);
        List<Msg> out = new ArrayList<>();
        String pointId = first(q, "filterPointId");
        String userId2 = first(q, "filterUserId2");
        String senderType = first(q, "filterSenderType");
        if (pointId != null) {
            long to = num(first(q, "timestampTo"), Long.MAX_VALUE);
            for (Msg m : messages) {
                if (pointId.equals(m.taskId) && visible(m, a) && m.dateTimestamp <= to) out.add(m);
            }
            out.sort(Comparator.comparingLong((Msg m) -> m.dateTimestamp).reversed());
        } else if (first(q, "filterUserId") != null && (userId2 != null || senderType != null)) {
            long to = num(first(q, "timestampTo"), Long.MAX_VALUE);
            for (Msg m : messages) {
                boolean inChat = senderType != null ? senderType.equals(m.senderType) && visible(m, a)
                        : inPairChat(m, a.id, userId2);
                if (inChat && m.dateTimestamp <= to) out.add(m);
            }
            out.sort(Comparator.comparingLong((Msg m) -> m.dateTimestamp).reversed());
            int from = (int) Math.min(out.size(), Math.max(0, num(first(q, "limitFrom"), 0)));
            int count = (int) Math.max(0, num(first(q, "limitCount"), 50));
            out = new ArrayList<>(out.subList(from, Math.min(out.size(), from + count)));
        } else if ("ALL".equals(first(q, "messagesType"))) {
            long fromStamp = num(first(q, "timestampFrom"), 0);
            long maxArrived = 0;
            for (Msg m : messages) {
                maxArrived = Math.max(maxArrived, m.arrived);
                if (visible(m, a) && m.arrived > fromStamp) out.add(m);
            }
            // Every message arriving after this stamp gets a larger arrival stamp (see storeUpload).
            lastIssuedStamp = Math.max(lastIssuedStamp, Math.max(now(), maxArrived));
            o.addProperty("lastUpdateTimestamp", String.valueOf(lastIssuedStamp));
            String lastDt = first(q, "infoMessageLastDt");
            if (infoBoardStamp > num(lastDt, 0)) {
                o.add("infoMessage", infoBoard.deepCopy());
                o.addProperty("infoMessageLastDt", String.valueOf(infoBoardStamp));
            } else {
                o.add("infoMessage", new JsonArray());
                o.addProperty("infoMessageLastDt", lastDt == null || lastDt.isEmpty() ? "0" : lastDt);
            }
        }
        o.add("messages", GSON.toJsonTree(out));
        return o;
    }

    private static long num(String s, long def) {
        try {
            return s == null || s.isEmpty() ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- Upload (multipart)

    private static final class Part { String name, filename; byte[] data; }

    private JsonObject upload(String contentType, byte[] body) {
        Matcher bm = contentType == null ? null
                : Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (bm == null || !bm.find()) return status(ERROR);
        Map<String, String> fields = new HashMap<>();
        Part file = null;
        for (Part p : parseMultipart(body, bm.group(2))) {
            if (p.filename != null) {
                if (file == null) file = p;
            } else {
                fields.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            }
        }
        synchronized (this) {
            Account a = byToken(fields.get("imei"));
            if (a == null) return status(AUTH_FAILED);
            if (fields.get("id") == null || fields.get("to") == null) return status(ERROR);
            JsonArray ids = new JsonArray(), paths = new JsonArray();
            Msg m = storeUpload(a, fields, file == null ? null : file.filename, file == null ? null : file.data);
            if (file != null) {
                FileRef f = m.files.get(m.files.size() - 1);
                ids.add(f.id);
                paths.add(f.url);
            }
            JsonObject o = status(OK);
            o.add("filesIds", ids);
            o.add("filesPaths", paths);
            return o;
        }
    }

    /** Stores or merges (by send_id) a message from account a; appends the file if any. */
    private synchronized Msg storeUpload(Account a, Map<String, String> f, String fileName, byte[] data) {
        String sendId = f.get("id");
        Msg m = null;
        for (Msg x : messages) {
            if (sendId.equals(x.send_id) && a.id.equals(x.fromUserId)) m = x;
        }
        long stamp = Math.max(now(), lastIssuedStamp + 1);
        if (m == null) {
            m = new Msg();
            m.send_id = sendId;
            m.id = String.valueOf(nextMessageId++);
            m.fromUserId = a.id;
            m.receivedDateTimestamp = now();
            m.dateTimestamp = parseDate(f.get("date"));
            messages.add(m);
        }
        m.arrived = stamp;
        String to = f.get("to");
        m.toUserId = to;
        // A message to a group carries the group id as senderType, as the app stores it locally.
        m.senderType = groupById(to) != null ? to : "0";
        if (f.containsKey("description")) m.description = f.get("description");
        if (f.containsKey("task_id")) m.taskId = f.get("task_id");
        if (f.containsKey("task_id2")) m.taskId2 = f.get("task_id2");
        if (f.containsKey("latitude")) m.latitude = num(f.get("latitude"));
        if (f.containsKey("longitude")) m.longitude = num(f.get("longitude"));
        if (data != null) {
            FileRef r = new FileRef();
            r.id = nextFileId++;
            r.name = fileName == null || fileName.isEmpty() ? "file" : fileName.replaceAll(".*[/\\\\]", "");
            r.url = "files/" + r.id + "/" + r.name;
            r.size = data.length;
            files.put(r.url, data.clone());
            m.files.add(r);
        }
        return m;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long parseDate(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime() / 1000;
        } catch (Exception e) {
            return now();
        }
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf = {'\r', '\n'};
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            int eol = indexOf(body, crlf, pos);
            if (eol < 0) break;
            int hStart = eol + 2;
            int hEnd = body.length > hStart + 1 && body[hStart] == '\r' && body[hStart + 1] == '\n'
                    ? hStart - 2 : indexOf(body, blank, hStart);
            if (hEnd < 0) break;
            int dStart = hEnd + 4;
            int dEnd = indexOf(body, next, dStart);
            if (dEnd < 0) break;
            Part p = new Part();
            String headers = hEnd > hStart ? new String(body, hStart, hEnd - hStart, StandardCharsets.UTF_8) : "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    p.name = param(line, "name");
                    p.filename = param(line, "filename");
                }
            }
            p.data = Arrays.copyOfRange(body, dStart, dEnd);
            if (p.name != null) parts.add(p);
            pos = dEnd + 2;
        }
        return parts;
    }

    private static String param(String header, String key) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- documentation_get_data.php

    private synchronized JsonObject docs(Map<String, List<String>> q) {
        String action = first(q, "action");
        if ("GET_MENU".equals(action)) {
            JsonObject o = status(OK);
            o.add("data", docsMenu.deepCopy());
            return o;
        }
        if ("GET_CONTENT".equals(action)) {
            JsonArray data = new JsonArray();
            String ids = first(q, "itemIds");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                if (!docsContent.containsKey(id.trim())) continue;
                JsonObject e = new JsonObject();
                e.addProperty("itemId", id.trim());
                e.addProperty("content", docsContent.get(id.trim()));
                data.add(e);
            }
            JsonObject o = status(OK);
            o.add("data", data);
            return o;
        }
        return status(ERROR);
    }

    // ---- drv_get_data.php: a user's photo, for a valid token

    private void userPhoto(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        byte[] photo;
        synchronized (this) {
            photo = byToken(first(q, "token")) == null ? null : files.get("files/photos/" + first(q, "photoId") + ".png");
        }
        send(ex, photo == null ? 404 : 200, "image/png", photo == null ? new byte[0] : photo);
    }

    // ---- get_apk_info.php (update server): plain text or the APK bytes, any method

    private void apkInfo(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        JsonObject app;
        synchronized (this) {
            String code = first(q, "app_code");
            app = code != null && apps.has(code) ? apps.getAsJsonObject(code) : null;
        }
        if (app == null) {
            send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        String type = first(q, "type");
        JsonObject ver = app.getAsJsonObject("versions").getAsJsonObject(String.valueOf(first(q, "ver")));
        if ("last_ver".equals(type)) {
            send(ex, 200, "text/plain; charset=utf-8", app.get("lastVer").getAsString().getBytes(StandardCharsets.UTF_8));
        } else if ("vrp_info".equals(type) && ver != null) {
            send(ex, 200, "text/plain; charset=utf-8", ver.get("info").getAsString().getBytes(StandardCharsets.UTF_8));
        } else if ("apk_file".equals(type) && ver != null) {
            sendBytes(ex, getFileBytes(ver.get("apk").getAsString()));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
        }
    }

    // ---- Accounts, receivers, visibility

    private Account byLogin(String login) {
        for (Account a : accounts) if (a.login.equals(login)) return a;
        return null;
    }

    private Account byId(String id) {
        for (Account a : accounts) if (a.id.equals(id)) return a;
        return null;
    }

    private Account byToken(String token) {
        return token == null ? null : byId(tokens.get(token));
    }

    private JsonObject groupById(String id) {
        for (JsonObject g : groups) if (g.get("id").getAsString().equals(id)) return g;
        return null;
    }

    /** The group id ("1"/"2") whose userType equals the account's, or null. */
    private String groupOf(Account a) {
        for (JsonObject g : groups) {
            if (g.get("userType").getAsString().equals(a.userType)) return g.get("id").getAsString();
        }
        return null;
    }

    private boolean addressedTo(Msg m, Account a) {
        return a.id.equals(m.toUserId) || (m.toUserId != null && m.toUserId.equals(groupOf(a))
                && !a.id.equals(m.fromUserId));
    }

    private boolean visible(Msg m, Account a) {
        return a.id.equals(m.fromUserId) || addressedTo(m, a);
    }

    /** A direct (non-group) message between users u and v. */
    private static boolean inPairChat(Msg m, String u, String v) {
        return (m.senderType == null || "0".equals(m.senderType))
                && ((u.equals(m.fromUserId) && v.equals(m.toUserId)) || (v.equals(m.fromUserId) && u.equals(m.toUserId)));
    }

    private JsonObject accountInfo(Account a) {
        JsonObject o = status(OK);
        o.add("appInfo", a.appInfo.deepCopy());
        JsonArray receivers = new JsonArray();
        for (String id : a.contacts) {
            JsonObject r = receiver(id, a);
            if (r != null) receivers.add(r);
        }
        JsonArray all = new JsonArray();
        for (JsonObject g : groups) all.add(receiver(g.get("id").getAsString(), a));
        for (Account x : accounts) if (x != a) all.add(receiver(x.id, a));
        o.add("receivers", receivers);
        o.add("allReceivers", all);
        o.addProperty("userId", a.id);
        o.addProperty("userName", a.name);
        o.addProperty("photoId", a.photoId);
        o.addProperty("parentUserId", a.parentUserId);
        o.addProperty("userStatus", a.userStatus);
        o.addProperty("androidImei", a.androidImei);
        o.add("statuses", statuses.deepCopy());
        return o;
    }

    private JsonObject receiver(String id, Account viewer) {
        JsonObject r = new JsonObject();
        JsonObject g = groupById(id);
        Account x = byId(id);
        if (g == null && x == null) return null;
        r.addProperty("id", id);
        r.addProperty("name", g != null ? g.get("name").getAsString() : x.name);
        r.addProperty("photoId", g != null ? "" : x.photoId);
        r.addProperty("userType", g != null ? g.get("userType").getAsString() : x.userType);
        r.addProperty("showPlanner", g == null && bool(x.appInfo, "showPlanner"));
        r.addProperty("showMessenger", g != null || bool(x.appInfo, "showMessenger"));
        String last = null;
        long lastArrived = Long.MIN_VALUE;
        for (Msg m : messages) {
            boolean inChat = g != null ? id.equals(m.senderType) && visible(m, viewer)
                    : inPairChat(m, viewer.id, id);
            if (inChat && m.arrived >= lastArrived) {
                last = m.send_id;
                lastArrived = m.arrived;
            }
        }
        r.addProperty("lastMessageSendId", last);
        return r;
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    private static String normalizeUrl(String url) {
        if (url == null) return "";
        int i = url.indexOf("files/");
        return i > 0 ? url.substring(i) : url;
    }

    // ---- Seed

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IOException("/stubserver/seed.json not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        long start = now();
        for (JsonElement e : seed.getAsJsonArray("groups")) groups.add(e.getAsJsonObject());
        statuses = seed.getAsJsonArray("statuses");
        for (JsonElement e : seed.getAsJsonArray("accounts")) accounts.add(GSON.fromJson(e, Account.class));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            String v = e.getValue().getAsString();
            files.put(e.getKey(), v.startsWith("base64:") ? Base64.getDecoder().decode(v.substring(7))
                    : v.getBytes(StandardCharsets.UTF_8));
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            Msg m = GSON.fromJson(o, Msg.class);
            if (m.files == null) m.files = new ArrayList<>();
            m.id = String.valueOf(nextMessageId++);
            m.dateTimestamp = start - (o.has("ageSeconds") ? o.get("ageSeconds").getAsLong() : 0);
            m.receivedDateTimestamp = m.dateTimestamp;
            m.arrived = m.dateTimestamp;
            for (FileRef f : m.files) {
                byte[] b = files.get(f.url);
                f.size = b == null ? 0 : b.length;
                nextFileId = Math.max(nextFileId, f.id + 1);
            }
            messages.add(m);
        }
        messages.sort(Comparator.comparingLong((Msg m) -> m.arrived));
        infoBoard = seed.getAsJsonArray("infoBoard");
        infoBoardStamp = start;
        apps = seed.getAsJsonObject("apps");
        JsonObject docs = seed.getAsJsonObject("documentation");
        docsMenu = docs.getAsJsonObject("menu");
        for (Map.Entry<String, JsonElement> e : docs.getAsJsonObject("content").entrySet()) {
            docsContent.put(e.getKey(), e.getValue().getAsString());
        }
    }
}
