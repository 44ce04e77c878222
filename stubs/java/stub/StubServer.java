// Stand-in for the guard app's web service and its S3 store (stubs/): serves the /api/ endpoints
// (activate, swipe, incident, survey-answer, sync), downloadable /files/, and path-style S3 PUT uploads.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public final List<JsonObject> swipes = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> incidents = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> answers = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final Map<String, byte[]> objects = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    public final Set<String> tokens = Collections.synchronizedSet(new LinkedHashSet<String>());

    private final Map<String, String> tokenDevice = Collections.synchronizedMap(new HashMap<String, String>());
    private final JsonObject devices, tags, questionSets, files;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(int port, JsonObject data) throws IOException {
        devices = section(data, "devices");
        tags = section(data, "tags");
        questionSets = section(data, "question_sets");
        files = section(data, "files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static StubServer start(int port, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), UTF8);
        StubServer s = new StubServer(port, new JsonParser().parse(text).getAsJsonObject());
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String dataFile = args.length > 1 ? args[1] : "stubs/data.json";
        start(port, dataFile);
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/ (data " + dataFile + ")");
        // the server threads are non-daemon, so the JVM keeps running
    }

    private static JsonObject section(JsonObject data, String name) {
        JsonElement e = data.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    // Dispatches one request; any failure becomes a 500 JSON answer.
    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                if (method.equals("GET") && path.equals("/api/sync")) sync(ex);
                else if (method.equals("POST")) api(ex, path.substring(5));
                else notFound(ex);
            } else if (path.startsWith("/files/") && method.equals("GET")) {
                JsonElement f = files.get(path.substring(7));
                if (f == null) { notFound(ex); return; }
                byte[] bytes = f.getAsString().getBytes(UTF8);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
            } else if (method.equals("PUT") && path.length() > 1) {
                putObject(ex, path.substring(1));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, result(false, "Server error: " + e));
            } catch (Exception ignored) {
                // headers were already sent; nothing more to do
            }
        } finally {
            ex.close();
        }
    }

    // POST /api/<name> with a JSON object body.
    private void api(HttpExchange ex, String name) throws IOException {
        JsonElement parsed = new JsonParser().parse(new String(readAll(ex.getRequestBody()), UTF8));
        JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        if (name.equals("activate")) { activate(ex, body); return; }
        if (!name.equals("swipe") && !name.equals("incident") && !name.equals("survey-answer")) {
            notFound(ex);
            return;
        }
        if (!tokens.contains(str(body, "appToken"))) {
            send(ex, 401, result(false, "Device not activated"));
        } else if (name.equals("swipe")) {
            String tagId = str(body, "tag_id");
            JsonElement place = tagId == null ? null : tags.get(tagId);
            if (place == null) {
                send(ex, 200, result(false, "Unknown tag " + tagId));
            } else {
                swipes.add(body);
                send(ex, 200, result(true, "Swipe recorded at " + place.getAsString()));
            }
        } else if (name.equals("incident")) {
            incidents.add(body);
            send(ex, 200, result(true, "Incident recorded"));
        } else {
            JsonElement resp = body.get("survey_response");
            if (resp == null || !resp.isJsonArray()) {
                send(ex, 400, result(false, "survey_response must be a JSON array"));
            } else {
                answers.add(body);
                send(ex, 200, result(true, "Survey answer received"));
            }
        }
    }

    private void activate(HttpExchange ex, JsonObject body) throws IOException {
        String code = str(body, "mytagcode"), deviceId = str(body, "deviceid");
        if (code == null || code.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            send(ex, 400, result(false, "mytagcode and deviceid are required"));
            return;
        }
        JsonElement device = devices.get(code);
        if (device == null || !device.isJsonObject()) {
            send(ex, 401, result(false, "Invalid activation code"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        tokenDevice.put(token, deviceId);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        for (Map.Entry<String, JsonElement> e : device.getAsJsonObject().entrySet()) data.add(e.getKey(), e.getValue());
        JsonObject out = result(true, "Device activated for " + str(device.getAsJsonObject(), "location_name"));
        out.add("data", data);
        send(ex, 200, out);
    }

    // GET /api/sync: every question set plus the first file, with a URL built from the Host header.
    private void sync(HttpExchange ex) throws IOException {
        JsonArray sets = new JsonArray();
        for (Map.Entry<String, JsonElement> e : questionSets.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("tag_id", e.getKey());
            item.add("question_set", e.getValue());
            sets.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("question_sets", sets);
        Iterator<Map.Entry<String, JsonElement>> it = files.entrySet().iterator();
        if (it.hasNext()) {
            String name = it.next().getKey();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + server.getAddress().getPort();
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            file.addProperty("url", "http://" + host + "/files/" + name);
            data.add("file", file);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "1");
        out.add("data", data);
        send(ex, 200, out);
    }

    // PUT /<bucket>/<key>: S3 path-style upload, possibly aws-chunked.
    private void putObject(HttpExchange ex, String objectKey) throws Exception {
        // The Authorization header is never read, so any signature or none is accepted; S3 rejects
        // a PUT whose signature does not match.
        byte[] raw = readAll(ex.getRequestBody());
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        boolean chunked = (sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"));
        byte[] bytes = chunked ? decodeChunks(raw) : raw;
        // The whole path after the first slash becomes the key, bucket name included, and no
        // bucket has to exist first; S3 answers NoSuchBucket for a missing bucket.
        objects.put(objectKey, bytes);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b & 0xff));
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        ex.sendResponseHeaders(200, -1);
    }

    // Decodes "<hexsize>;chunk-signature=<sig>\r\n<data>\r\n" chunks up to the zero-size one.
    static byte[] decodeChunks(byte[] raw) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < raw.length) {
            int eol = pos;
            while (eol + 1 < raw.length && !(raw[eol] == '\r' && raw[eol + 1] == '\n')) eol++;
            if (eol + 1 >= raw.length) throw new IOException("Bad aws-chunked body");
            String header = new String(raw, pos, eol - pos, UTF8);
            int semi = header.indexOf(';');
            // The chunk-signature after the semicolon is discarded without being checked; S3
            // verifies each chunk's signature and fails the upload on a mismatch.
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            pos = eol + 2;
            if (size == 0) break;
            if (pos + size > raw.length) throw new IOException("Truncated aws-chunked body");
            out.write(raw, pos, size);
            pos += size + 2; // data plus its trailing \r\n
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    private void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, result(false, "Not found"));
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
    }
}
