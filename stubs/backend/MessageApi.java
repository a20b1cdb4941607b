/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the message and
 * chat-side endpoints. The message lists (system 0, topic 1, review replies 2, notifications 3)
 * with read, delete one and delete all read; a user's base info (opened from the chat history);
 * and the chat blacklist (add, remove, list).
 *
 * A message is a row of the "messages" table: {id, to, from, t, badge, type, obj_id, text, time,
 * pic, read}. "to" is the user it is for, "from" the user it is about (its source), "t" the list
 * it shows in and "badge" the counter it raises while unread (msg0..msg3, see Store.badge).
 * Whatever happens that a user is told about files one with send(...).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MessageApi {

    /** The message lists, by the "t" the app asks for. */
    public static final int SYSTEM = 0;
    public static final int TOPIC = 1;
    public static final int REVIEW = 2;
    public static final int NOTIFICATION = 3;

    private MessageApi() {
    }

    public static void register(Map<String, Api.Handler> routes) {
        routes.put("message/list", MessageApi::list);
        routes.put("message/read", MessageApi::read);
        routes.put("message/remove", MessageApi::remove);
        routes.put("message/rm/read", MessageApi::removeRead);
        routes.put("user/info", MessageApi::userInfo);
        routes.put("user/blacklist/add", MessageApi::blacklistAdd);
        routes.put("user/blacklist/remove", MessageApi::blacklistRemove);
        routes.put("user/blacklist/list", MessageApi::blacklistList);
    }

    /**
     * Files an unread message for a user, newest of its list.
     *
     * @param to     the user it is for
     * @param from   the user it is about, or null for one from the app (system messages)
     * @param t      the list: SYSTEM, TOPIC, REVIEW or NOTIFICATION
     * @param type   what it is about (the app opens its item by type, e.g. 4 a review, 11 a user)
     * @param objId  the id of that item
     * @param text   the text shown
     * @param pic    the item's picture key, or ""
     * @return the stored row
     */
    public static JsonObject send(Store store, String to, String from, int t, int type, String objId, String text,
            String pic) {
        JsonObject message = new JsonObject();
        message.addProperty("id", store.nextId());
        message.addProperty("to", to);
        message.addProperty("from", from == null ? "" : from);
        message.addProperty("t", t);
        message.addProperty("badge", "msg" + t);
        message.addProperty("type", type);
        message.addProperty("obj_id", objId == null ? "" : objId);
        message.addProperty("text", text == null ? "" : text);
        message.addProperty("time", Api.now());
        message.addProperty("pic", pic == null ? "" : pic);
        message.addProperty("read", "0");
        store.table("messages").add(message);
        return message;
    }

    /** GET message/list?uid=&t=&skip=&limit=: the user's messages of that list, newest first. */
    static void list(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        String t = ex.param("t", String.valueOf(REVIEW));
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject message : store.table("messages")) {
            if (isOf(message, uid, t)) {
                mine.add(0, message);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject message : Api.page(mine, ex, 20)) {
            JsonObject row = Api.pick(message, "id", "type", "obj_id", "text", "time", "pic", "read");
            row.add("source", simpleUser(store.user(Store.text(message, "from")), Store.text(message, "from")));
            out.add(row);
        }
        Api.ok(ex, store, out);
    }

    /** PUT message/read?uid=&id=: marks the user's message read. */
    static void read(Exchange ex, Store store) throws IOException {
        JsonObject message = own(store, ex.param("uid", ""), ex.param("id", ""));
        if (message == null) {
            Api.error(ex, "-1", "消息不存在");
            return;
        }
        message.addProperty("read", "1");
        Api.ok(ex, store, "");
    }

    /** DELETE message/remove?uid=&id=: deletes the user's message. */
    static void remove(Exchange ex, Store store) throws IOException {
        JsonObject message = own(store, ex.param("uid", ""), ex.param("id", ""));
        if (message == null) {
            Api.error(ex, "-1", "消息不存在");
            return;
        }
        store.table("messages").remove(message);
        Api.ok(ex, store, "");
    }

    /** DELETE message/rm/read?uid=&t=: deletes the user's read messages of that list. */
    static void removeRead(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        String t = ex.param("t", "");
        for (Iterator<JsonObject> it = store.table("messages").iterator(); it.hasNext(); ) {
            JsonObject message = it.next();
            if (isOf(message, uid, t) && "1".equals(Store.text(message, "read"))) {
                it.remove();
            }
        }
        Api.ok(ex, store, "");
    }

    /** GET user/info?id=: the user's public card (a SimpleUser). */
    static void userInfo(Exchange ex, Store store) throws IOException {
        JsonObject user = store.user(ex.param("id", ""));
        if (user == null) {
            Api.error(ex, "-1", "用户不存在");
            return;
        }
        Api.ok(ex, store, simpleUser(user, Store.text(user, "id")));
    }

    /** POST user/blacklist/add?uid=&id=: the user blocks id (once). */
    static void blacklistAdd(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        String id = ex.param("id", "");
        if (uid.isEmpty() || id.isEmpty()) {
            Api.error(ex, "-1", "请先登录");
            return;
        }
        if (blocked(store, uid, id) == null) {
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("id", id);
            row.addProperty("time", Api.now());
            store.table("blacklist").add(row);
        }
        Api.ok(ex, store, "");
    }

    /** DELETE user/blacklist/remove?uid=&id=: the user unblocks id. */
    static void blacklistRemove(Exchange ex, Store store) throws IOException {
        JsonObject row = blocked(store, ex.param("uid", ""), ex.param("id", ""));
        if (row != null) {
            store.table("blacklist").remove(row);
        }
        Api.ok(ex, store, "");
    }

    /** GET user/blacklist/list?uid=&skip=&limit=: the users the user blocked, newest first. */
    static void blacklistList(Exchange ex, Store store) throws IOException {
        List<JsonObject> rows = Store.newestFirst(store.select("blacklist", "uid", ex.param("uid", "")));
        JsonArray out = new JsonArray();
        for (JsonObject row : Api.page(rows, ex, 20)) {
            String id = Store.text(row, "id");
            out.add(simpleUser(store.user(id), id));
        }
        Api.ok(ex, store, out);
    }

    /** Marks read the user's messages that raise the given badge counter (a list that shows them was opened). */
    public static void readAll(Store store, String uid, String badge) {
        for (JsonObject message : store.select("messages", "to", uid, "badge", badge)) {
            message.addProperty("read", "1");
        }
    }

    // ---- for the tests: what the app has left stored ----

    /** The messages stored for a user, oldest first (copies). */
    public static List<JsonObject> messagesOf(Store store, String uid) {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject message : store.table("messages")) {
                if (uid.equals(Store.text(message, "to"))) {
                    out.add(message.deepCopy());
                }
            }
            return out;
        }
    }

    /** The ids a user has blocked, in the order blocked. */
    public static List<String> blacklistOf(Store store, String uid) {
        synchronized (store) {
            List<String> out = new ArrayList<String>();
            for (JsonObject row : store.table("blacklist")) {
                if (uid.equals(Store.text(row, "uid"))) {
                    out.add(Store.text(row, "id"));
                }
            }
            return out;
        }
    }

    /** Whether the message is the user's and in list t. */
    private static boolean isOf(JsonObject message, String uid, String t) {
        return !uid.isEmpty() && uid.equals(Store.text(message, "to")) && t.equals(Store.text(message, "t"));
    }

    /** The user's message with this id, or null. */
    private static JsonObject own(Store store, String uid, String id) {
        JsonObject message = store.find("messages", "id", id);
        return message != null && !uid.isEmpty() && uid.equals(Store.text(message, "to")) ? message : null;
    }

    /** The blacklist row of uid blocking id, or null. */
    private static JsonObject blocked(Store store, String uid, String id) {
        return store.find("blacklist", "uid", uid, "id", id);
    }

    /** A user as Api.simpleUser shapes it, with the user's beans (ybean); one the store does not know shows by id only. */
    private static JsonObject simpleUser(JsonObject user, String id) {
        JsonObject out = Api.simpleUser(user, id);
        if (user != null && user.has("ybean")) {
            out.add("ybean", user.get("ybean").deepCopy());
        }
        return out;
    }
}
