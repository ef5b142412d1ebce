// Stand-in for the company's web service (for runs and tests): the in-memory store.
// Named tables of records (one JsonObject per record), seeded from stubserver/seed.json on the class path.
// Every method is synchronized and hands out copies, so handlers and tests never share a live record.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class Store {

    /** Class-path location of the seed data. */
    public static final String SEED = "/stubserver/seed.json";

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Long> nextIds = new HashMap<>();
    private volatile String baseUrl = "";

    /** A store holding the records of the seed file on the class path. */
    public static Store fromSeed() {
        InputStream in = Store.class.getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException(SEED + " is not on the class path (add stubs/server/resources)");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return load(r);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
    }

    /** A store holding the tables of a seed document: every top-level array is a table (other keys are notes). */
    public static Store load(Reader seed) {
        Store s = new Store();
        JsonObject doc = JsonParser.parseReader(seed).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : doc.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = s.table(e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject().deepCopy());
        }
        return s;
    }

    private List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Base URL of the running server ("http://127.0.0.1:port"), for replies that carry links. */
    public String baseUrl() { return baseUrl; }

    void setBaseUrl(String url) { baseUrl = url; }

    // ---- reads -------------------------------------------------------------------------------

    /** Copies of all records of a table (empty when the table does not exist). */
    public synchronized List<JsonObject> all(String table) {
        return filter(table, r -> true);
    }

    /** Copies of the records that match. */
    public synchronized List<JsonObject> filter(String table, Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : table(table)) if (which.test(r)) out.add(r.deepCopy());
        return out;
    }

    /** Copies of the records whose field has this value (compared as text). */
    public synchronized List<JsonObject> findAll(String table, String field, String value) {
        return filter(table, r -> str(r, field).equals(value));
    }

    /** A copy of the first record whose field has this value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonObject r : table(table)) if (str(r, field).equals(value)) return r.deepCopy();
        return null;
    }

    public synchronized int count(String table, Predicate<JsonObject> which) {
        int n = 0;
        for (JsonObject r : table(table)) if (which.test(r)) n++;
        return n;
    }

    // ---- writes ------------------------------------------------------------------------------

    /** Adds a record with a new "ID"; returns a copy of what was stored. */
    public synchronized JsonObject insert(String table, JsonObject record) {
        return insert(table, "ID", record);
    }

    /** Adds a record; a missing or empty idField gets the table's next number (as text). */
    public synchronized JsonObject insert(String table, String idField, JsonObject record) {
        JsonObject r = record.deepCopy();
        if (str(r, idField).isEmpty()) r.addProperty(idField, String.valueOf(nextId(table, idField)));
        table(table).add(r);
        return r.deepCopy();
    }

    /** Applies a change to each matching record; returns how many changed. */
    public synchronized int update(String table, Predicate<JsonObject> which, Consumer<JsonObject> change) {
        int n = 0;
        for (JsonObject r : table(table)) {
            if (which.test(r)) { change.accept(r); n++; }
        }
        return n;
    }

    /** Removes the matching records; returns how many went. */
    public synchronized int delete(String table, Predicate<JsonObject> which) {
        List<JsonObject> rows = table(table);
        int before = rows.size();
        rows.removeIf(which);
        return before - rows.size();
    }

    /** The next free number for idField in a table: one past the largest numeric value seen so far. */
    public synchronized long nextId(String table, String idField) {
        String key = table + "\u0000" + idField;
        Long next = nextIds.get(key);
        if (next == null) {
            long max = 0;
            for (JsonObject r : table(table)) {
                try { max = Math.max(max, Long.parseLong(str(r, idField))); } catch (NumberFormatException ignored) { }
            }
            next = max + 1;
        }
        nextIds.put(key, next + 1);
        return next;
    }

    // ---- field helpers -----------------------------------------------------------------------

    /** A field as text: "" when missing or null; arrays and objects as their JSON. */
    public static String str(JsonObject r, String field) {
        if (r == null) return "";
        JsonElement v = r.get(field);
        if (v == null || v.isJsonNull()) return "";
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** A field that holds an array of strings, as a list ("" items dropped; missing → empty). */
    public static List<String> strList(JsonObject r, String field) {
        List<String> out = new ArrayList<>();
        JsonElement v = r == null ? null : r.get(field);
        if (v != null && v.isJsonArray()) {
            for (JsonElement e : (JsonArray) v) if (!e.isJsonNull() && !e.getAsString().isEmpty()) out.add(e.getAsString());
        }
        return out;
    }
}
