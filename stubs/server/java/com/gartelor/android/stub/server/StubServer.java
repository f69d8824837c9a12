/* Stands in for the app's server: an HTTP server on 127.0.0.1 answering the app's API from in-memory state. */
package com.gartelor.android.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class StubServer {
    public final Db db = new Db();
    /** The base URL, ending with "/"; stored files are at baseUrl + "files/" + name. */
    public final String baseUrl;
    private final String basePath;
    private final HttpServer http;
    private final List<String[]> routeKeys = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Marks a handler result written as the whole answer body instead of inside the envelope. */
    static final class Raw {
        final JsonObject body;
        Raw(JsonObject body) { this.body = body; }
    }

    private StubServer(String baseUrl) throws Exception {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        URI uri = URI.create(this.baseUrl);
        basePath = uri.getPath();
        db.load("/seed.json", this.baseUrl);
        db.load("/seed-courses.json", this.baseUrl);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort() < 0 ? 80 : uri.getPort()), 0);
        http.createContext("/", this::serve);
    }

    /** Binds 127.0.0.1 on the URL's port with fresh state from the seed files and registers every route. */
    public static StubServer start(String baseUrl) {
        try {
            StubServer s = new StubServer(baseUrl);
            s.route("POST", "api/admin/review", r -> {
                JsonObject b = r.body();
                s.review(str(b, "kind"), str(b, "id"), "true".equals(str(b, "pass")), str(b, "reason"));
                return true;
            });
            AccountRoutes.register(s);
            ContentRoutes.register(s);
            ResumeRoutes.register(s);
            PositionRoutes.register(s);
            CourseRoutes.register(s);
            TrainingRoutes.register(s);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** path is relative to the base, e.g. "api/login"; one ending in "/" matches any longer path (Req.tail() = the rest).
     *  A later route for the same path answers in place of the earlier one. */
    public void route(String method, String path, Handler h) {
        routeKeys.add(new String[]{method.toUpperCase(), path});
        handlers.add(h);
    }

    /** The last code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Makes, keeps and "sends" (prints) a new 6-digit code for the phone. */
    synchronized String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    /** Throws 400 unless the code is the last one sent to the phone. */
    synchronized void checkSms(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) throw new ApiError(400, "验证码错误");
    }

    /**
     * The back office: kind "approval" decides the company/teacher approval of user id; kind "combat"
     * decides combat video id. A pass sets status/auditFlag 1, a rejection 2 with the reason.
     */
    public synchronized void review(String kind, String id, boolean pass, String reason) {
        JsonObject o;
        if ("approval".equals(kind)) {
            o = db.find("approvals", "userId", id);
            if (o == null) throw new ApiError(404, "没有待审核的认证");
            o.addProperty("status", pass ? 1 : 2);
            o.addProperty("approvalTime", now());
        } else if ("combat".equals(kind)) {
            o = db.find("combatVideos", "id", id);
            if (o == null) throw new ApiError(404, "实战视频不存在");
            o.addProperty("auditFlag", pass ? 1 : 2);
        } else throw new ApiError(400, "审核类型错误");
        o.addProperty("rejectRemark", pass ? null : reason);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The field's string value, or null when absent or JSON null. */
    static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private synchronized void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            path = path.startsWith(basePath) ? path.substring(basePath.length()) : path.substring(1);
            if (path.startsWith("files/")) { serveFile(ex, java.net.URLDecoder.decode(path.substring(6), "UTF-8")); return; }
            JsonObject answer;
            try {
                answer = envelope(200, "success", dispatch(ex, path));
            } catch (ApiError e) {
                answer = envelope(e.code, e.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                answer = envelope(500, "服务器错误", null);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex, String path) throws Exception {
        String method = ex.getRequestMethod().toUpperCase();
        int best = -1;
        for (int i = routeKeys.size() - 1; i >= 0; i--) {
            String[] k = routeKeys.get(i);
            if (!k[0].equals(method)) continue;
            if (k[1].equals(path)) { best = i; break; }
            if (k[1].endsWith("/") && path.startsWith(k[1]) && (best < 0 || k[1].length() > routeKeys.get(best)[1].length())) best = i;
        }
        if (best < 0) throw new ApiError(404, "接口不存在");
        String tail = routeKeys.get(best)[1].equals(path) ? "" : path.substring(routeKeys.get(best)[1].length());
        return handlers.get(best).handle(new Req(this, ex, tail));
    }

    private JsonObject envelope(int code, String msg, Object data) {
        if (data instanceof Raw) return ((Raw) data).body;
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    /** An uploaded file, else a seed file from the class path's files/ folder; 404 when neither. */
    private void serveFile(HttpExchange ex, String name) throws Exception {
        byte[] data = db.files.get(name);
        if (data == null && !name.contains("..")) {
            InputStream in = StubServer.class.getResourceAsStream("/files/" + name);
            if (in != null) try (in) { data = in.readAllBytes(); }
        }
        if (data == null) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, data);
    }

    /** Keeps the bytes as a stored file and returns its full URL. */
    String storeFile(String originalName, byte[] data) {
        int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
        String name = db.nextId() + (dot >= 0 ? originalName.substring(dot) : "");
        db.files.put(name, data);
        return baseUrl + "files/" + name;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start("http://127.0.0.1:" + port + "/");
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/");
    }
}
