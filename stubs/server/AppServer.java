// Stand-in for the app's server (Config.HOST), which cannot be had here: an HTTP server on a loopback port chosen at
// start that answers the screens' calls from the tokens, devices and config it is given and keeps the cloud disk in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class AppServer {

    /** One request as received; path has no leading "/" (e.g. "userProduct/list"). */
    public static class Request {
        public final String method, path, query, body;
        public final Headers headers;

        Request(String method, String path, String query, String body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    private static final List<String> CONNECT = Arrays.asList("phone/connect/phone/v2", "phone/connect/bdyhwPhoneBatchV2",
            "phone/hwy/connect", "phone/zjy/connect", "phone/zjy/connectWH", "phone/hmy/connect");

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = new HashSet<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private final Map<String, String> config = new HashMap<>();
    private final Map<String, String> grants = new HashMap<>();
    private final Map<String, List<JsonObject>> files = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private long quota, lastId;

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AppServer start() throws IOException {
        return new AppServer();
    }

    /** Starts with a JSON file {"tokens":[..],"devices":[Device..],"config":{key:value},"quota":KB}, any key optional. */
    public static AppServer start(String setupFile) throws IOException {
        AppServer s = new AppServer();
        JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(setupFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        if (o.has("tokens")) for (JsonElement t : o.getAsJsonArray("tokens")) s.addToken(t.getAsString());
        if (o.has("devices")) for (JsonElement d : o.getAsJsonArray("devices")) s.addDevice(d.toString());
        if (o.has("config")) for (String k : o.getAsJsonObject("config").keySet()) s.setConfig(k, o.getAsJsonObject("config").get(k).getAsString());
        if (o.has("quota")) s.setQuota(o.get("quota").getAsLong());
        return s;
    }

    /** The base URL to hand over as baseUrl: http://<loopback address>:<port>/ */
    public String url() {
        InetSocketAddress a = http.getAddress();
        try {
            return new URI("http", null, a.getAddress().getHostAddress(), a.getPort(), "/", null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addToken(String token) {
        tokens.add(token);
    }

    /** A device as JSON with the Device fields: code, cloudId, supplierCode, authType, userId, icon, name, id, isAuthorizedOperate. */
    public synchronized void addDevice(String json) {
        devices.add(JsonParser.parseString(json).getAsJsonObject());
    }

    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    /** The cloud-disk quota in KB, answered as storageTotal. */
    public synchronized void setQuota(long kb) {
        quota = kb;
    }

    /** The cloud-disk records of a token (live objects; "pushedTo" lists the device codes a file was pushed to). */
    public synchronized List<JsonObject> files(String token) {
        return new ArrayList<>(userFiles(token));
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) list.add(r);
        return list;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes();
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(in, StandardCharsets.UTF_8);
        Headers h = ex.getRequestHeaders();
        requests.add(new Request(method, path, ex.getRequestURI().getRawQuery(), body, h));
        // The signed-upload target and the stored objects, as an object store would serve them.
        if (method.equals("PUT") && path.startsWith("upload/")) {
            objects.put(path.substring("upload/".length()), in);
            send(ex, 200, "application/octet-stream", new byte[0]);
            return;
        }
        if (method.equals("GET") && path.startsWith("files/")) {
            byte[] out = objects.get(path);
            send(ex, out == null ? 404 : 200, "application/octet-stream", out == null ? new byte[0] : out);
            return;
        }
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        String type = h.getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) p.putAll(params(body));
        String token = h.getFirst("Authorization");
        JsonObject reply;
        if (!tokens.contains(token)) {
            reply = reply(401, "token invalid", JsonNull.INSTANCE);
        } else {
            try {
                reply = answer(method, path, p, body, token);
            } catch (RuntimeException e) {
                reply = reply(500, e.toString(), JsonNull.INSTANCE);
            }
        }
        send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String method, String path, Map<String, String> p, String body, String token) {
        JsonObject data = new JsonObject();
        if (path.equals("userProduct/list")) {
            JsonArray list = new JsonArray();
            List<JsonObject> sorted = new ArrayList<>(devices);
            sorted.sort(Comparator.comparing(d -> String.valueOf(str(d, "name"))));
            for (JsonObject d : sorted) list.add(d);
            return ok(list);
        }
        if (path.equals("public/get/config")) {
            String key = p.get("key");
            if (config.containsKey(key)) data.addProperty(key, config.get(key));
            return ok(data);
        }
        if (CONNECT.contains(path)) {
            // GET names the device by cloudId, POST by its id in the JSON body's upIds.
            List<JsonObject> asked = new ArrayList<>();
            if (method.equals("GET")) {
                asked.add(device("cloudId", p.get("cloudId")));
            } else {
                JsonElement upIds = JsonParser.parseString(body).getAsJsonObject().get("upIds");
                for (JsonElement id : upIds.isJsonArray() ? upIds.getAsJsonArray() : Arrays.asList(upIds)) asked.add(device("id", id.getAsString()));
            }
            if (asked.contains(null)) return reply(500, "no such device", JsonNull.INSTANCE);
            JsonObject d = asked.get(0);
            String code = str(d, "code");
            if (path.equals("phone/connect/bdyhwPhoneBatchV2")) {
                JsonArray list = new JsonArray();
                for (JsonObject a : asked) {
                    JsonObject t = new JsonObject();
                    t.addProperty("connectToken", str(a, "code") + "-" + hex(16));
                    list.add(t);
                }
                return ok(list);
            }
            if (path.equals("phone/hwy/connect")) {
                InetSocketAddress a = http.getAddress();
                data.addProperty("ip", a.getAddress().getHostAddress());
                data.addProperty("port", String.valueOf(a.getPort()));
                data.addProperty("session_id", UUID.randomUUID().toString());
                data.addProperty("ticket", code + "-" + hex(16));
                data.addProperty("aes_key", hex(16));
                data.addProperty("auth_ts", String.valueOf(System.currentTimeMillis() / 1000));
            } else if (path.startsWith("phone/zjy/")) {
                data.addProperty("accessKeyId", "ak-" + code);
                data.addProperty("accessKeySecret", hex(16));
                data.addProperty("token", code + "-" + hex(16));
                data.addProperty("productId", str(d, "id"));
            } else if (path.equals("phone/hmy/connect")) {
                // accessKeyId and apiToken are ciphertext to the app; this stand-in holds no key, so they are opaque blocks.
                data.addProperty("accessKeyId", base64(16));
                data.addProperty("apiToken", base64(32));
                data.addProperty("accessKey", "ak-" + code);
            } else {
                data.addProperty("cloudId", str(d, "cloudId"));
                data.addProperty("grantControl", grants.getOrDefault(str(d, "cloudId"), "CONTROL"));
                data.add("isAuthorizedOperate", d.get("isAuthorizedOperate"));
            }
            return ok(data);
        }
        if (path.equals("phone/switch/connect/phone")) {
            grants.put(p.get("cloudId"), p.get("grantControl"));
            return ok(JsonNull.INSTANCE);
        }
        if (path.startsWith("phone/restart/")) {
            return device("id", path.substring("phone/restart/".length())) == null ? reply(500, "no such device", JsonNull.INSTANCE) : ok(JsonNull.INSTANCE);
        }
        if (path.equals("googleOpenId")) {
            data.addProperty("openId", UUID.nameUUIDFromBytes(String.valueOf(p.get("idToken")).getBytes(StandardCharsets.UTF_8)).toString());
            return ok(data);
        }
        if (path.equals("aws/web/files")) {
            data.addProperty("uploadUrl", url() + "upload/" + p.get("fileName"));
            data.addProperty("fileUrl", url() + p.get("fileName"));
            return ok(data);
        }
        List<JsonObject> mine = userFiles(token);
        if (path.equals("cloudDisk/userFile")) {
            JsonObject b = JsonParser.parseString(body).getAsJsonObject();
            JsonObject f = new JsonObject();
            f.addProperty("id", String.valueOf(++lastId));
            for (String k : new String[]{"appName", "appStore", "versionName", "imgUrl", "fileUrl", "fileMd5", "fileName", "hwFileUrl"}) f.addProperty(k, str(b, k));
            f.addProperty("storage", b.get("storage").getAsLong());
            f.addProperty("fileType", b.get("fileType").getAsInt());
            String versionCode = str(b, "versionCode");
            f.addProperty("versionCode", versionCode == null || versionCode.isEmpty() ? 0 : Integer.parseInt(versionCode));
            f.addProperty("status", 0);
            f.add("pushedTo", new JsonArray());
            mine.removeIf(o -> Objects.equals(str(o, "fileMd5"), str(f, "fileMd5")));
            mine.add(f);
            return ok(JsonNull.INSTANCE);
        }
        if (path.equals("cloudDisk/getCloudDiskFile")) {
            for (List<JsonObject> list : files.values()) {
                for (JsonObject f : list) {
                    if (Objects.equals(str(f, "fileMd5"), p.get("fileMd5"))) {
                        return ok(pick(f, "fileUrl", "hwFileUrl", "imgUrl", "appStore", "versionName", "versionCode", "storage", "fileMd5", "fileName"));
                    }
                }
            }
            return ok(JsonNull.INSTANCE);
        }
        if (path.equals("cloudDisk/userFile/page")) {
            JsonArray list = new JsonArray();
            for (JsonObject f : mine) {
                if (p.get("fileType") == null || Objects.equals(str(f, "fileType"), p.get("fileType"))) {
                    list.add(pick(f, "id", "fileType", "imgUrl", "appName", "status", "appStore", "storage", "versionName"));
                }
            }
            return ok(list);
        }
        if (path.equals("cloudDisk/remove")) {
            Set<String> ids = new HashSet<>();
            for (JsonElement id : JsonParser.parseString(body).getAsJsonArray()) ids.add(id.getAsString());
            mine.removeIf(f -> ids.contains(str(f, "id")));
            return ok(JsonNull.INSTANCE);
        }
        if (path.equals("cloudDisk/sumStorage")) {
            long sum = 0;
            for (JsonObject f : mine) sum += f.get("storage").getAsLong();
            data.addProperty("storage", sum);
            data.addProperty("storageTotal", quota);
            return ok(data);
        }
        if (path.equals("cloudDisk/filePush")) {
            JsonObject b = JsonParser.parseString(body).getAsJsonObject();
            for (JsonObject f : mine) {
                if (!Objects.equals(str(f, "id"), str(b, "id"))) continue;
                if (device("code", str(b, "bdyCode")) == null) return reply(500, "no such device", JsonNull.INSTANCE);
                f.getAsJsonArray("pushedTo").add(str(b, "bdyCode"));
                // An app (type 1) pushed to a device counts as installed; files and images (2, 3) are only copied.
                int fileType = f.get("fileType").getAsInt();
                if (fileType != 2 && fileType != 3) f.addProperty("status", 1);
                return ok(JsonNull.INSTANCE);
            }
            return reply(500, "no such file", JsonNull.INSTANCE);
        }
        return reply(404, "no such endpoint: " + path, JsonNull.INSTANCE);
    }

    private List<JsonObject> userFiles(String token) {
        return files.computeIfAbsent(token, t -> new ArrayList<>());
    }

    private JsonObject device(String field, String value) {
        for (JsonObject d : devices) if (value != null && value.equals(str(d, field))) return d;
        return null;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.get(k));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String base64(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    private static JsonObject ok(JsonElement data) {
        return reply(200, "success", data);
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null || query.isEmpty()) return p;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
