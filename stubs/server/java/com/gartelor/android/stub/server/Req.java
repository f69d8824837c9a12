/* Stands in for the app's server: one request as a handler sees it (params, JSON body, multipart files, user). */
package com.gartelor.android.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    private final StubServer server;
    private final String method, tail, token;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();
    private JsonElement json = JsonNull.INSTANCE;

    Req(StubServer server, HttpExchange ex, String tail) throws Exception {
        this.server = server;
        this.method = ex.getRequestMethod().toUpperCase();
        this.tail = URLDecoder.decode(tail, "UTF-8");
        this.token = ex.getRequestHeaders().getFirst("token");
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) return;
        if (type.startsWith("multipart/")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        else if (type.contains("x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8));
        else {
            String text = new String(body, StandardCharsets.UTF_8);
            try { json = JsonParser.parseString(text); } catch (Exception e) { parseForm(text); }
        }
    }

    private void parseForm(String raw) throws Exception {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) params.put(URLDecoder.decode(pair, "UTF-8"), "");
            else params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;                 // skip the boundary and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);   // minus the CRLF before the boundary
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) { files.put(name, content); fileNames.put(name, fileName); }
            else if (name != null) params.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    public String method() { return method; }

    public String tail() { return tail; }

    /** A query, form or multipart field; else a plain field of a JSON object body; null if absent. */
    public String param(String name) {
        if (params.containsKey(name)) return params.get(name);
        if (json.isJsonObject()) {
            JsonElement e = json.getAsJsonObject().get(name);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    public int intParam(String name, int def) {
        try { return Integer.parseInt(param(name).trim()); } catch (Exception e) { return def; }
    }

    public JsonElement json() { return json; }

    public JsonObject body() {
        if (json.isJsonObject()) return json.getAsJsonObject();
        JsonObject o = new JsonObject();
        params.forEach(o::addProperty);
        return o;
    }

    public Map<String, byte[]> files() { return files; }

    public Map<String, String> fileNames() { return fileNames; }

    public JsonObject user() {
        JsonObject u = optUser();
        if (u == null) throw new ApiError(401, "登录失效，请重新登录");
        return u;
    }

    public JsonObject optUser() {
        if (token == null || token.isEmpty()) return null;
        return server.db.find("users", "token", token);
    }

    /** PageInfo {list} of the requested page (pageNo from 1, pageSize default 10). */
    public JsonObject page(List<JsonObject> all) {
        long no = Math.max(1, intParam("pageNo", 1)), size = Math.max(1, intParam("pageSize", 10));
        JsonArray list = new JsonArray();
        for (long i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) list.add(all.get((int) i));
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", all.size());
        return page;
    }

}
