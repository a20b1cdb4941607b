/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): everything it
 * knows, in memory. Rows are gson JsonObjects kept in named tables ("users", "launches", and
 * whatever later areas add: "reviews", "messages", ...); ids are strings from one counter.
 * What the app only reads (provinces, cities, areas, schools, ...) is seed data from
 * stubs/backend/data.json, read again on every reset. Uploaded files and the upload tokens
 * issued are kept here too.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** The seed file, relative to the working directory (the project root in Maven runs). */
    public static final String SEED_FILE = "stubs/backend/data.json";

    /** The badge counters the app reads from every envelope (BaseBean.Badge). */
    public static final String[] BADGES = {"msg0", "msg1", "msg2", "msg3", "adopt", "ask", "invite", "order", "review"};

    private JsonObject seed = new JsonObject();
    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private long lastId;

    Store() {
        reset();
    }

    /** Forgets everything stored and reads the seed data again. */
    synchronized void reset() {
        tables.clear();
        files.clear();
        tokens.clear();
        lastId = 10000;
        Path file = Paths.get(SEED_FILE);
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend seed data not found at " + file.toAbsolutePath()
                    + " (run from the project root)", e);
        }
    }

    // ---- for the endpoints (they run holding this store's lock) ----

    /** A new id, unique across all tables. */
    public String nextId() {
        return String.valueOf(++lastId);
    }

    /** The named table, created empty on first use; the live list. */
    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row of the table whose field is the given string, or null. */
    public JsonObject find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && value.equals(row.get(field).getAsString())) {
                return row;
            }
        }
        return null;
    }

    /** The user with this id, or null. */
    public JsonObject user(String id) {
        return find("users", "id", id);
    }

    /** A read-only list from the seed data (empty if the file has none by that name). */
    public JsonArray seed(String name) {
        JsonElement list = seed.get(name);
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    /**
     * The badge counters of a user: each unread row of the "messages" table addressed to them
     * ("to" = user id, "read" = "0") counts towards the counter its "badge" field names
     * (msg0..msg3, adopt, ask, invite, order, review). All zeros for a guest.
     */
    public JsonObject badge(String uid) {
        JsonObject badge = new JsonObject();
        for (String name : BADGES) {
            badge.addProperty(name, 0);
        }
        if (uid == null || uid.isEmpty()) {
            return badge;
        }
        for (JsonObject message : table("messages")) {
            if (uid.equals(text(message, "to")) && "0".equals(text(message, "read"))) {
                String name = text(message, "badge");
                if (badge.has(name)) {
                    badge.addProperty(name, badge.get(name).getAsInt() + 1);
                }
            }
        }
        return badge;
    }

    /** Remembers an upload token issued for a bucket. */
    public void issueToken(String token, String bucket) {
        tokens.put(token, bucket);
    }

    /** Whether this token was issued (and so may upload). */
    public boolean tokenIssued(String token) {
        return token != null && tokens.containsKey(token);
    }

    public void putFile(String key, byte[] bytes) {
        files.put(key, bytes);
    }

    /** The bytes uploaded under the key, or null. */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    /** A string field of a row, "" if absent or null. */
    public static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ---- for the tests: snapshots of what the app has sent ----

    /** Every user stored, in sign-up order. */
    public synchronized List<JsonObject> users() {
        return snapshot("users");
    }

    /** Every app/startup report, each with the parameters the app sent. */
    public synchronized List<JsonObject> launches() {
        return snapshot("launches");
    }

    private List<JsonObject> snapshot(String table) {
        List<JsonObject> copy = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            copy.add(row.deepCopy());
        }
        return copy;
    }
}
