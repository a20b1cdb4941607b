/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): everything it
 * knows, in memory. Rows are gson JsonObjects kept in named tables ("users", "launches", and
 * whatever later areas add: "reviews", "messages", ...); ids are strings from one counter.
 * What the app only reads (provinces, cities, areas, schools, ...) is seed data from
 * stubs/backend/data.json, read again on every reset. Uploaded files and the upload tokens
 * issued are kept here too. The endpoints find, select and count rows by their fields here, and
 * read fields with text(...), number(...) and contains(...).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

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

    /**
     * The first row of the table whose fields hold the given strings (field, value, field, value
     * ...), or null. A null value matches nothing, nor does a field the row lacks or holds as null.
     */
    public JsonObject find(String table, String... fieldsAndValues) {
        for (JsonObject row : table(table)) {
            if (matches(row, fieldsAndValues)) {
                return row;
            }
        }
        return null;
    }

    /** The rows of the table whose fields hold the given strings (as find), in the order stored; a new list. */
    public List<JsonObject> select(String table, String... fieldsAndValues) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            if (matches(row, fieldsAndValues)) {
                out.add(row);
            }
        }
        return out;
    }

    /** How many rows of the table have the given strings in those fields (as find). */
    public int count(String table, String... fieldsAndValues) {
        return select(table, fieldsAndValues).size();
    }

    /** The user with this id, or null. */
    public JsonObject user(String id) {
        return find("users", "id", id);
    }

    /** A list from the seed data (empty if the file has none by that name); endpoints only read it. */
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

    /** A whole-number field (a number or a numeric string; a fraction is cut off), 0 if absent or not a number. */
    public static int number(JsonObject row, String field) {
        try {
            return (int) Double.parseDouble(text(row, field).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Whether the list (an array field, e.g. a row's "likes") holds the string; never for a null or empty one. */
    public static boolean contains(JsonElement list, String value) {
        return list != null && list.isJsonArray() && value != null && !value.isEmpty()
                && list.getAsJsonArray().contains(new JsonPrimitive(value));
    }

    /** The rows latest added first (the tables keep rows in the order added); a new list. */
    public static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            out.add(0, row);
        }
        return out;
    }

    private static boolean matches(JsonObject row, String[] fieldsAndValues) {
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
            String value = fieldsAndValues[i + 1];
            JsonElement field = row.get(fieldsAndValues[i]);
            if (value == null || field == null || field.isJsonNull() || !value.equals(field.getAsString())) {
                return false;
            }
        }
        return true;
    }

    // ---- for the tests: snapshots of what the app has sent ----

    /** Every user stored, in sign-up order. */
    public synchronized List<JsonObject> users() {
        return copies("users");
    }

    /** Every app/startup report, each with the parameters the app sent. */
    public synchronized List<JsonObject> launches() {
        return copies("launches");
    }

    /** Copies of the rows of any table, in the order stored. */
    public synchronized List<JsonObject> copies(String table) {
        List<JsonObject> copy = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            copy.add(row.deepCopy());
        }
        return copy;
    }
}
