// The backend stand-in (not part of the app): a small in-process HTTP server on port 80 at the
// address www.shop-api.example resolves to. It answers the app's POSTs to /index.php/<method>
// as {"code":10000,"msg":..,"result":..} in the shape each request's parseSuccessResult reads,
// or another code with a message for refused input. Its data comes from
// stubs/server/seed.json; what the app submits is kept in memory and shown by later reads.
// It also serves GET images (/img/<name>.png), uploaded pictures (/uploads/<id>) and an APK
// under the name the seed's version record gives in downloadUrl. The handlers live in StartApi,
// UserApi, TrialApi and ReportApi.
package com.evreria.miaopin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

public final class StubServer {
    public static final String HOST = "www.shop-api.example";
    public static final String BASE = "http://" + HOST;
    static final String DES_KEY = "YOUR_KEY";
    static final Gson GSON = new Gson();

    /** Thrown by a handler for input it refuses: answered as {code, msg}. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    /** A whole answer body (code is added), for parsers that read top-level fields. */
    record Raw(JsonObject body) {
    }

    record Part(String filename, String contentType, byte[] data) {
    }

    /** One request: its flat string params, array params and uploaded files. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, JsonArray> arrays = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        String get(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        String need(String k) {
            String v = get(k).trim();
            if (v.isEmpty() || v.equals("null")) throw refuse("缺少参数 " + k);
            return v;
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The user named by the userId param, or null. */
        JsonObject user() {
            return find("users", "userId", get("userId"));
        }

        JsonObject login() {
            JsonObject u = user();
            if (u == null) throw new Refused(10002, "请先登录");
            return u;
        }
    }

    static final Map<String, Handler> METHODS = new HashMap<>();
    static final Map<String, Part> UPLOADS = new ConcurrentHashMap<>();
    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    static JsonObject db;
    static boolean newVersion = true;
    private static boolean down;
    private static int uploadsToRefuse;
    private static HttpServer server;
    private static int uploadSeq;

    static {
        System.setProperty("java.awt.headless", "true");
        on("Shopweb/ajaxUploadPic", StubServer::upload);
        StartApi.register();
        UserApi.register();
        TrialApi.register();
        ReportApi.register();
    }

    private StubServer() {
    }

    /** Starts the server once per JVM (port 80 at the address www.shop-api.example resolves to). */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        if (db == null) reset();
        // The running server is kept in the system properties, which all class loaders share: a
        // second copy of this class (another Robolectric sandbox) takes over its handler.
        Object running = System.getProperties().get(StubServer.class.getName());
        if (running instanceof HttpServer s) {
            server = s;
            s.removeContext("/");
            s.createContext("/", StubServer::serve);
            return;
        }
        try {
            InetAddress addr = InetAddress.getByName(HOST);
            server = HttpServer.create(new InetSocketAddress(addr, 80), 50);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot bind " + HOST
                    + ":80 (run the JVM with -Djdk.net.hosts.file=<hosts file>)", e);
        }
        System.getProperties().put(StubServer.class.getName(), server);
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread so that the server's dispatcher thread is a daemon too.
        Thread starter = new Thread(server::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reloads stubs/server/seed.json, dropping everything submitted since, and offers the newer version again. */
    public static synchronized void reset() {
        try {
            String text = Files.readString(Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json"));
            db = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read seed.json", e);
        }
        newVersion = true;
        down = false;
        uploadsToRefuse = 0;
        UserApi.CODES.clear();
    }

    /** Whether system/getCurrentVersion offers the seed's newer version (true after reset). */
    public static synchronized void setNewVersion(boolean offer) {
        newVersion = offer;
    }

    /** While down, every /index.php/ call answers HTTP 503 (reset() clears it). */
    public static synchronized void setDown(boolean isDown) {
        down = isDown;
    }

    /** The next n picture uploads are refused ("图片上传失败"). */
    public static synchronized void refuseUploads(int n) {
        uploadsToRefuse = n;
    }

    /** The last verification code sent to the phone number (the stand-in's SMS outbox), or null. */
    public static synchronized String sentCode(String mobile) {
        return UserApi.CODES.get(mobile);
    }

    /** The live data (the seed plus what was submitted); tests may read or edit it under this class's lock. */
    public static synchronized JsonObject data() {
        if (db == null) reset();
        return db;
    }

    static void on(String method, Handler h) {
        METHODS.put(method, h);
    }

    static Refused refuse(String msg) {
        return new Refused(10001, msg);
    }

    // ---- data helpers ----

    static JsonArray list(String name) {
        JsonArray a = db.getAsJsonArray(name);
        if (a == null) db.add(name, a = new JsonArray());
        return a;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static List<JsonObject> all(String name) {
        return objects(list(name));
    }

    static JsonObject find(String name, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject o : all(name)) if (value.equals(str(o, key))) return o;
        return null;
    }

    static JsonObject need(String name, String key, String value, String what) {
        JsonObject o = find(name, key, value);
        if (o == null) throw refuse(what + "不存在");
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        try {
            return o.get(k).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean flag(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) o.add(k, e = new JsonArray());
        return e.getAsJsonArray();
    }

    static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    static void remove(JsonArray a, String v) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsString().equals(v)) a.remove(i);
    }

    /** A new object from key/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** A copy of the given keys of src (those it has). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    /** One page (pageNo from 1, pageSize; none or 0 = all). */
    static JsonArray page(List<? extends JsonElement> items, Req r) {
        int size = r.num("pageSize", 0), no = Math.max(1, r.num("pageNo", 1));
        JsonArray out = new JsonArray();
        int from = size <= 0 ? 0 : (no - 1) * size, to = size <= 0 ? items.size() : Math.min(items.size(), from + size);
        for (int i = from; i < to; i++) out.add(items.get(i));
        return out;
    }

    static int nextId(String name, String key, int first) {
        int max = first - 1;
        for (JsonObject o : all(name)) max = Math.max(max, num(o, key));
        return max + 1;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- HTTP ----

    private static void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if ("GET".equals(x.getRequestMethod()) && !path.startsWith("/index.php/")) {
                serveFile(x, path);
                return;
            }
            if (!path.startsWith("/index.php/")) {
                send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String method = path.substring("/index.php/".length());
            JsonObject body = new JsonObject();
            synchronized (StubServer.class) {
                if (down) {
                    send(x, 503, "text/plain", "service unavailable".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                try {
                    Req r = read(x);
                    Handler h = METHODS.get(method);
                    if (h == null) throw new Refused(10004, "未知的接口: " + method);
                    Object out = h.handle(r);
                    body.addProperty("code", 10000);
                    body.addProperty("msg", "成功");
                    if (out instanceof Raw raw) {
                        raw.body().entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
                    } else {
                        body.add("result", out == null ? new JsonObject() : GSON.toJsonTree(out));
                    }
                } catch (Refused e) {
                    body.addProperty("code", e.code);
                    body.addProperty("msg", e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    body.addProperty("code", 10500);
                    body.addProperty("msg", "服务器错误: " + e);
                }
            }
            send(x, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] bytes) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Connection", "close"); // no stale pooled connections in the client
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void serveFile(HttpExchange x, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/")) {
            // Any /img/ name succeeds here: the picture is a generated solid colour, cached per
            // name, rather than a stored image.
            send(x, 200, "image/png", IMAGES.computeIfAbsent(name, StubServer::png));
        } else if (path.startsWith("/uploads/") && UPLOADS.containsKey(name)) {
            Part p = UPLOADS.get(name);
            send(x, 200, p.contentType() == null ? "image/jpeg" : p.contentType(), p.data());
        } else if (path.startsWith("/apk/") && str(data().getAsJsonObject("version"), "downloadUrl").endsWith("/apk/" + name)) {
            // The body is a zip signature followed by 64 KiB of counting filler, not an
            // installable package as a real APK download would be.
            byte[] apk = new byte[64 * 1024];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
            System.arraycopy(new byte[] {'P', 'K', 3, 4}, 0, apk, 0, 4);
            send(x, 200, "application/vnd.android.package-archive", apk);
        } else {
            send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A small solid-colour PNG, its colour taken from the name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Req read(HttpExchange x) throws IOException {
        Req r = new Req();
        byte[] body = x.getRequestBody().readAllBytes();
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (x.getRequestURI().getRawQuery() != null) form(x.getRequestURI().getRawQuery(), r);
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1), r);
        else form(new String(body, StandardCharsets.UTF_8), r);
        String edata = r.params.remove("edata");
        if (edata != null && !edata.isEmpty()) {
            JsonObject plain;
            try {
                plain = JsonParser.parseString(decrypt(edata)).getAsJsonObject();
            } catch (Exception e) {
                throw new Refused(10003, "数据解密失败");
            }
            for (Map.Entry<String, JsonElement> e : plain.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonArray()) r.arrays.put(e.getKey(), v.getAsJsonArray());
                r.params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return r;
    }

    private static void form(String s, Req r) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
            r.params.put(k, eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int end = indexOf(b, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, end);
            String name = match(head, "(?:^|[;\\s])name=\"([^\"]*)\"");
            String filename = match(head, "filename=\"([^\"]*)\"");
            if (name != null && filename != null) r.files.put(name, new Part(filename, match(head, "(?i)Content-Type:\\s*([^\\r\\n]+)"), data));
            else if (name != null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
            pos = end + 2;
        }
    }

    private static String match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** DES/ECB/PKCS5Padding with key "YOUR_KEY", lowercase hex cipher text: as util.DESHelper.encrypt. */
    static String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        return new String(c.doFinal(data), StandardCharsets.UTF_8);
    }

    /** Shopweb/ajaxUploadPic/: keeps the file in memory and answers its URL as top-level "picture". */
    private static Object upload(Req r) {
        Part p = r.files.get("upload_file");
        if (p == null && !r.files.isEmpty()) p = r.files.values().iterator().next();
        if (p == null || p.data().length == 0) throw refuse("没有收到图片");
        if (uploadsToRefuse > 0) {
            uploadsToRefuse--;
            throw refuse("图片上传失败");
        }
        String ext = p.filename().contains(".") ? p.filename().substring(p.filename().lastIndexOf('.')) : ".jpg";
        String id = (++uploadSeq) + ext;
        // Uploads are kept only in this JVM's memory under a counter-based name, so a restart
        // loses them and reset() leaves them in place.
        UPLOADS.put(id, p);
        return new Raw(obj("picture", BASE + "/uploads/" + id));
    }
}
