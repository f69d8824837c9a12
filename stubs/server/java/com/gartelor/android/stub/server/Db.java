/* Stands in for the app's server: its in-memory store (tables of Gson records, plain values, stored files). */
package com.gartelor.android.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Db {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonElement> values = new HashMap<>();
    /** Uploaded files by stored name, served under files/. */
    final Map<String, byte[]> files = new HashMap<>();
    private long lastId = 1000;

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public JsonObject find(String table, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : table(table)) {
            JsonElement e = o.get(field);
            if (e != null && e.isJsonPrimitive() && value.equals(e.getAsString())) return o;
        }
        return null;
    }

    /** A seeded value that isn't a table (an object, a string, …), or null. */
    public JsonElement get(String key) {
        return values.get(key);
    }

    /**
     * Each top-level key: an array of objects becomes a table, anything else a value. "{base}" in the
     * text stands for the server's base URL (for seeded file URLs). A missing file is skipped.
     */
    void load(String resource, String baseUrl) throws java.io.IOException {
        InputStream in = Db.class.getResourceAsStream(resource);
        if (in == null) return;
        String text;
        try (in) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        JsonObject root = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            JsonElement v = e.getValue();
            boolean isTable = v.isJsonArray() && v.getAsJsonArray().size() > 0;
            for (JsonElement item : isTable ? v.getAsJsonArray() : new com.google.gson.JsonArray()) isTable &= item.isJsonObject();
            if (!isTable) { values.put(e.getKey(), v); continue; }
            for (JsonElement item : v.getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject();
                table(e.getKey()).add(o);
                for (String f : new String[]{"id", "userId", "courseId"}) {
                    try { if (o.has(f)) lastId = Math.max(lastId, Long.parseLong(o.get(f).getAsString())); }
                    catch (Exception ignored) { }
                }
            }
        }
    }
}
