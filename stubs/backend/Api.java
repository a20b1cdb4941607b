/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): what every endpoint
 * shares. An endpoint is a Handler registered under its path (e.g. "user/login") by its area's
 * class (AccountApi.register(routes), and so on); it answers with ok(...) or error(...), which
 * write the envelope the app reads: {code, msg, now, badge, data}, success code "0",
 * Content-Type exactly "application/json", never an empty body. Also what several areas shape
 * alike: the logged-in user check, a page of a list (skip, limit), a user as SimpleUser, and
 * reports kept for the moderators.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Api {

    /** One endpoint. Runs while holding the store's lock, so it may read and change the store freely. */
    public interface Handler {
        void handle(Exchange ex, Store store) throws IOException;
    }

    /** The exact Content-Type the app checks for (YKRequesetApi.isJsonResult). */
    public static final String JSON = "application/json";

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Api() {
    }

    /** Seconds since the epoch, as the app reads "now" and item times. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Answers success: code "0", msg "", now, the asking user's badge counters, and the data. */
    public static void ok(Exchange ex, Store store, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", "0");
        envelope.addProperty("msg", "");
        envelope.addProperty("now", now());
        envelope.add("badge", store.badge(ex.param("uid")));
        envelope.add("data", data == null ? new JsonPrimitive("") : data);
        json(ex, 200, envelope);
    }

    /** Answers success with a plain string as data ("" when the caller reads no data). */
    public static void ok(Exchange ex, Store store, String data) throws IOException {
        ok(ex, store, new JsonPrimitive(data == null ? "" : data));
    }

    /** Answers a refusal the app shows: HTTP 200, the given non-"0" code and the message. */
    public static void error(Exchange ex, String code, String msg) throws IOException {
        error(ex, 200, code, msg);
    }

    /** An error envelope with an HTTP status of its own (unknown path, server fault). */
    public static void error(Exchange ex, int status, String code, String msg) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.addProperty("now", now());
        json(ex, status, envelope);
    }

    /** Writes any JSON value with the exact JSON Content-Type. */
    public static void json(Exchange ex, int status, JsonElement body) throws IOException {
        ex.respond(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Copies only the named fields of an object (e.g. {id, name} of a city row). */
    public static JsonObject pick(JsonObject from, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            if (from.has(field)) {
                out.add(field, from.get(field).deepCopy());
            }
        }
        return out;
    }

    /** The logged-in user the request names (uid); answers "-1" 请先登录 and returns null if there is none. */
    public static JsonObject loginUser(Exchange ex, Store store) throws IOException {
        JsonObject user = store.user(ex.param("uid"));
        if (user == null) {
            error(ex, "-1", "请先登录");
        }
        return user;
    }

    /** The page the request asks for by skip and limit (defaultLimit if limit is not sent); a new list. */
    public static <T> List<T> page(List<T> rows, Exchange ex, int defaultLimit) {
        return page(rows, ex.intParam("skip", 0), ex.intParam("limit", defaultLimit));
    }

    /** The rows from start (0 if less), at most limit of them (none if limit is less than 1); a new list. */
    public static <T> List<T> page(List<T> rows, int start, int limit) {
        List<T> out = new ArrayList<T>();
        for (int i = Math.max(0, start); i < rows.size() && out.size() < limit; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /**
     * A user as the app's SimpleUser reads it: id, name, avatar, address, role, school, studio,
     * itr, vip, org_s as stored; a user the store does not know (null) shows by id only, with an
     * empty name and avatar and itr, vip 0. Areas add what they show more (follow_s, ...).
     */
    public static JsonObject simpleUser(JsonObject user, String id) {
        if (user == null) {
            JsonObject unknown = new JsonObject();
            unknown.addProperty("id", id);
            unknown.addProperty("name", "");
            unknown.addProperty("avatar", "");
            unknown.addProperty("itr", 0);
            unknown.addProperty("vip", 0);
            return unknown;
        }
        return pick(user, "id", "name", "avatar", "address", "role", "school", "studio", "itr", "vip", "org_s");
    }

    /** Files a report {what (the path), id, reason, uid, time} in "reports" for the moderators, and answers "". */
    public static void report(Exchange ex, Store store) throws IOException {
        JsonObject report = new JsonObject();
        report.addProperty("what", ex.path);
        report.addProperty("id", ex.param("id", ""));
        report.addProperty("reason", ex.param("reason", ""));
        report.addProperty("uid", ex.param("uid", ""));
        report.addProperty("time", now());
        store.table("reports").add(report);
        ok(ex, store, "");
    }
}
