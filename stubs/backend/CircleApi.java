/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the circles (圈子,
 * the artwork categories) and their works. The circle list (all by category, hot, my circles),
 * joining and leaving, the members; a circle's works with like, favourite (a toggle), view count,
 * report and delete; publishing a work to a circle; a work's comments with @-replies; a user's
 * own works.
 *
 * The circles and their categories are seed data ("circle_groups", "circles" in data.json); what
 * users do is kept in tables:
 *   circle_subs     {uid, cid, time, seen}  a member; "seen" is the newest work id the member
 *                                           has had listed, so newer works by others are the
 *                                           circle's badge in my circles
 *   artworks        {id, cid, uid, text, pic, ratio, color[3], time, access_count}
 *   artwork_likes   {aid, uid, time}        like only, once per user
 *   artwork_favs    {aid, uid, time}        favourites
 *   comments        {id, aid, uid, r_uid, text, time}
 *   artwork_reports {aid, uid, reason, time}
 * A comment tells the work's owner and the user replied to (a topic message, type 1); a like and
 * a favourite tell the owner (notifications, types 9 and 10); each opens the work (artwork/detail).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CircleApi {

    /** How many of a circle's latest pictures its row shows. */
    private static final int THUMBS = 6;

    /** Message types the app opens as a topic work (MessageDetailActivity). */
    private static final int COMMENTED = 1;
    private static final int LIKED = 9;
    private static final int FAVOURED = 10;

    private CircleApi() {
    }

    public static void register(Map<String, Api.Handler> routes) {
        routes.put("circle/all", CircleApi::all);
        routes.put("circle/hot", CircleApi::hot);
        routes.put("circle/sub/list", CircleApi::mine);
        routes.put("circle/sub/add", CircleApi::join);
        routes.put("circle/sub/remove", CircleApi::leave);
        routes.put("circle/active", CircleApi::members);
        routes.put("artwork/list", CircleApi::works);
        routes.put("artwork/detail", CircleApi::detail);
        routes.put("artwork/create", CircleApi::create);
        routes.put("artwork/remove", CircleApi::remove);
        routes.put("artwork/like", CircleApi::like);
        routes.put("artwork/favorite", CircleApi::favorite);
        routes.put("artwork/access", CircleApi::access);
        routes.put("artwork/report", CircleApi::report);
        routes.put("comment/list", CircleApi::comments);
        routes.put("comment/create", CircleApi::comment);
        routes.put("myzone/artwork/list", CircleApi::userWorks);
    }

    // ---- circles ----

    /** GET circle/all: the categories in seed order, each with its circles as the asking user sees them. */
    static void all(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonArray out = new JsonArray();
        for (JsonElement g : store.seed("circle_groups")) {
            JsonObject group = Api.pick(g.getAsJsonObject(), "id", "name");
            JsonArray children = new JsonArray();
            for (JsonObject circle : circles(store)) {
                if (Store.text(group, "id").equals(Store.text(circle, "group"))) {
                    children.add(place(store, circle, uid));
                }
            }
            group.add("children", children);
            out.add(group);
        }
        Api.ok(ex, store, out);
    }

    /** GET circle/hot?limit=: the busiest circles (members plus works), at most limit. */
    static void hot(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        List<JsonObject> sorted = new ArrayList<JsonObject>(circles(store));
        // a stable sort keeps the seed order among equals
        sorted.sort((a, b) -> Integer.compare(heat(store, b), heat(store, a)));
        int limit = Math.max(0, ex.intParam("limit", 10));
        JsonArray out = new JsonArray();
        for (int i = 0; i < sorted.size() && i < limit; i++) {
            out.add(place(store, sorted.get(i), uid));
        }
        Api.ok(ex, store, out);
    }

    /** GET circle/sub/list: the circles the user joined, latest joined first, each with its count of unseen works. */
    static void mine(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        if (uid.isEmpty()) {
            Api.error(ex, "-1", "请先登录");
            return;
        }
        JsonArray out = new JsonArray();
        List<JsonObject> subs = store.table("circle_subs");
        for (int i = subs.size() - 1; i >= 0; i--) {
            JsonObject sub = subs.get(i);
            JsonObject circle = circle(store, Store.text(sub, "cid"));
            if (uid.equals(Store.text(sub, "uid")) && circle != null) {
                out.add(place(store, circle, uid));
            }
        }
        Api.ok(ex, store, out);
    }

    /** POST circle/sub/add?category=: the user joins the circle. */
    static void join(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonObject circle = circle(store, ex.param("category", ""));
        if (uid.isEmpty()) {
            Api.error(ex, "-1", "请先登录");
        } else if (circle == null) {
            Api.error(ex, "-1", "圈子不存在");
        } else if (sub(store, uid, Store.text(circle, "id")) != null) {
            Api.error(ex, "-1", "你已经加入了该圈子");
        } else {
            JsonObject sub = new JsonObject();
            sub.addProperty("uid", uid);
            sub.addProperty("cid", Store.text(circle, "id"));
            sub.addProperty("time", Api.now());
            sub.addProperty("seen", newestWork(store, Store.text(circle, "id")));
            store.table("circle_subs").add(sub);
            Api.ok(ex, store, "");
        }
    }

    /** DELETE circle/sub/remove?category=: the user leaves the circle. */
    static void leave(Exchange ex, Store store) throws IOException {
        JsonObject sub = sub(store, ex.param("uid", ""), ex.param("category", ""));
        if (sub == null) {
            Api.error(ex, "-1", "你还没有加入该圈子");
            return;
        }
        store.table("circle_subs").remove(sub);
        Api.ok(ex, store, "");
    }

    /** GET circle/active?category_id=&skip=&limit=: {count, list}: the circle's members, latest joined first. */
    static void members(Exchange ex, Store store) throws IOException {
        List<JsonObject> rows = Store.newestFirst(store.select("circle_subs", "cid", ex.param("category_id", "")));
        JsonArray list = new JsonArray();
        for (JsonObject sub : page(rows, ex, 10)) {
            list.add(simpleUser(store, Store.text(sub, "uid")));
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", rows.size());
        data.add("list", list);
        Api.ok(ex, store, data);
    }

    // ---- works ----

    /**
     * GET artwork/list?category_id=&skip=&limit=&lastid=: the circle's works, newest first. A
     * member's first page marks the circle's works seen.
     */
    static void works(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonObject circle = circle(store, ex.param("category_id", ""));
        if (circle == null) {
            Api.error(ex, "-1", "圈子不存在");
            return;
        }
        String cid = Store.text(circle, "id");
        List<JsonObject> rows = Store.newestFirst(store.select("artworks", "cid", cid));
        JsonObject sub = sub(store, uid, cid);
        if (sub != null && ex.intParam("skip", 0) == 0 && ex.param("lastid", "").isEmpty()) {
            sub.addProperty("seen", newestWork(store, cid));
        }
        Api.ok(ex, store, workList(store, page(rows, ex, 20), uid));
    }

    /** GET myzone/artwork/list?vuid=&skip=&limit=&lastid=: the user's works in every circle, newest first. */
    static void userWorks(Exchange ex, Store store) throws IOException {
        List<JsonObject> rows = Store.newestFirst(store.select("artworks", "uid", ex.param("vuid", "")));
        Api.ok(ex, store, workList(store, page(rows, ex, 20), ex.param("uid", "")));
    }

    /** GET artwork/detail?id=: one work. */
    static void detail(Exchange ex, Store store) throws IOException {
        JsonObject work = store.find("artworks", "id", ex.param("id"));
        if (work == null) {
            Api.error(ex, "-1", "作品不存在或已被删除");
            return;
        }
        Api.ok(ex, store, work(store, work, ex.param("uid", "")));
    }

    /**
     * POST artwork/create: cid, text, pic (an uploaded key; absent for a text-only work), ratio
     * (height / width). The circle must allow posting (perms 1). The work's colour, shown while
     * its picture loads, is the picture's average colour.
     */
    static void create(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonObject circle = circle(store, ex.param("cid", ""));
        String text = ex.param("text", "").trim();
        String pic = ex.param("pic", "");
        if (uid.isEmpty() || store.user(uid) == null) {
            Api.error(ex, "-1", "请先登录");
        } else if (circle == null) {
            Api.error(ex, "-1", "圈子不存在");
        } else if (!"1".equals(Store.text(circle, "perms"))) {
            Api.error(ex, "-1", "该圈子暂不允许发布作品");
        } else if (text.isEmpty() && pic.isEmpty()) {
            Api.error(ex, "-1", "请添加图片或文字");
        } else {
            JsonObject work = postWork(store, uid, Store.text(circle, "id"), text, pic);
            work.addProperty("ratio", ex.param("ratio", "0"));
            ProfileApi.payTask(store, store.user(uid), "artwork_create");
            Api.ok(ex, store, "");
        }
    }

    /** DELETE artwork/remove?id=: the owner deletes the work, with its likes, favourites and comments. */
    static void remove(Exchange ex, Store store) throws IOException {
        JsonObject work = store.find("artworks", "id", ex.param("id"));
        if (work == null) {
            Api.error(ex, "-1", "作品不存在或已被删除");
            return;
        }
        if (!Store.text(work, "uid").equals(ex.param("uid", ""))) {
            Api.error(ex, "-1", "只能删除自己的作品");
            return;
        }
        String id = Store.text(work, "id");
        store.table("artworks").remove(work);
        for (String table : new String[] {"artwork_likes", "artwork_favs", "comments"}) {
            store.table(table).removeIf(row -> id.equals(Store.text(row, "aid")));
        }
        Api.ok(ex, store, "");
    }

    /** POST artwork/like?artwork_id=: a like, once per user; the owner is told. */
    static void like(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonObject work = store.find("artworks", "id", ex.param("artwork_id"));
        if (uid.isEmpty()) {
            Api.error(ex, "-1", "请先登录");
        } else if (work == null) {
            Api.error(ex, "-1", "作品不存在或已被删除");
        } else if (mark(store, "artwork_likes", Store.text(work, "id"), uid) != null) {
            Api.error(ex, "-1", "已经赞过了");
        } else {
            addMark(store, "artwork_likes", Store.text(work, "id"), uid);
            tellOwner(store, work, uid, MessageApi.NOTIFICATION, LIKED, "赞了你的作品");
            Api.ok(ex, store, "");
        }
    }

    /** POST artwork/favorite: uid, id: favourites the work, or takes it back if already a favourite. */
    static void favorite(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonObject work = store.find("artworks", "id", ex.param("id"));
        if (uid.isEmpty()) {
            Api.error(ex, "-1", "请先登录");
        } else if (work == null) {
            Api.error(ex, "-1", "作品不存在或已被删除");
        } else if (uid.equals(Store.text(work, "uid"))) {
            Api.error(ex, "-1", "不能收藏自己的作品");
        } else {
            JsonObject fav = mark(store, "artwork_favs", Store.text(work, "id"), uid);
            if (fav != null) {
                store.table("artwork_favs").remove(fav);
            } else {
                addMark(store, "artwork_favs", Store.text(work, "id"), uid);
                tellOwner(store, work, uid, MessageApi.NOTIFICATION, FAVOURED, "收藏了你的作品");
            }
            Api.ok(ex, store, "");
        }
    }

    /** GET artwork/access?id=: one more view of the work (its picture opened large). */
    static void access(Exchange ex, Store store) throws IOException {
        JsonObject work = store.find("artworks", "id", ex.param("id"));
        if (work != null) {
            work.addProperty("access_count", work.get("access_count").getAsInt() + 1);
        }
        Api.ok(ex, store, "");
    }

    /** POST artwork/report: id, reason: kept for the moderators. */
    static void report(Exchange ex, Store store) throws IOException {
        JsonObject work = store.find("artworks", "id", ex.param("id"));
        if (work == null) {
            Api.error(ex, "-1", "作品不存在或已被删除");
            return;
        }
        JsonObject report = new JsonObject();
        report.addProperty("aid", Store.text(work, "id"));
        report.addProperty("uid", ex.param("uid", ""));
        report.addProperty("reason", ex.param("reason", ""));
        report.addProperty("time", Api.now());
        store.table("artwork_reports").add(report);
        Api.ok(ex, store, "");
    }

    // ---- comments ----

    /** GET comment/list?artwork_id=&skip=&limit=&lastid=: {pic, count, list}: the work's comments, newest first. */
    static void comments(Exchange ex, Store store) throws IOException {
        JsonObject work = store.find("artworks", "id", ex.param("artwork_id"));
        if (work == null) {
            Api.error(ex, "-1", "作品不存在或已被删除");
            return;
        }
        List<JsonObject> rows = commentsOf(store, Store.text(work, "id"));
        JsonArray list = new JsonArray();
        for (JsonObject comment : page(rows, ex, 30)) {
            JsonObject row = Api.pick(comment, "id", "text");
            row.addProperty("time", Store.text(comment, "time"));
            row.add("user", simpleUser(store, Store.text(comment, "uid")));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pic", Store.text(work, "pic"));
        data.addProperty("count", String.valueOf(rows.size()));
        data.add("list", list);
        Api.ok(ex, store, data);
    }

    /**
     * POST comment/create: uid, artwork_id, comment, r_uid (the user replied to, or ""). The
     * work's owner and the user replied to are told.
     */
    static void comment(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        String text = ex.param("comment", "").trim();
        JsonObject work = store.find("artworks", "id", ex.param("artwork_id"));
        if (uid.isEmpty() || store.user(uid) == null) {
            Api.error(ex, "-1", "请先登录");
        } else if (work == null) {
            Api.error(ex, "-1", "作品不存在或已被删除");
        } else if (text.isEmpty()) {
            Api.error(ex, "-1", "评论内容不能为空");
        } else {
            String rUid = ex.param("r_uid", "");
            JsonObject comment = new JsonObject();
            comment.addProperty("id", store.nextId());
            comment.addProperty("aid", Store.text(work, "id"));
            comment.addProperty("uid", uid);
            comment.addProperty("r_uid", rUid);
            comment.addProperty("text", text);
            comment.addProperty("time", Api.now());
            store.table("comments").add(comment);
            tellOwner(store, work, uid, MessageApi.TOPIC, COMMENTED, "评论了你的作品：" + text);
            if (!rUid.isEmpty() && !rUid.equals(uid) && !rUid.equals(Store.text(work, "uid"))
                    && store.user(rUid) != null) {
                MessageApi.send(store, rUid, uid, MessageApi.TOPIC, COMMENTED, Store.text(work, "id"),
                        name(store, uid) + " 回复了你：" + text, Store.text(work, "pic"));
            }
            Api.ok(ex, store, "");
        }
    }

    // ---- shared with the tests and other areas ----

    /**
     * Stores a new work of the user in the circle (what artwork/create does once its checks pass;
     * tests use it to let other users post).
     */
    public static JsonObject postWork(Store store, String uid, String cid, String text, String pic) {
        synchronized (store) {
            JsonObject work = new JsonObject();
            work.addProperty("id", store.nextId());
            work.addProperty("cid", cid);
            work.addProperty("uid", uid);
            work.addProperty("text", text == null ? "" : text);
            work.addProperty("pic", pic == null ? "" : pic);
            work.addProperty("ratio", "0");
            work.add("color", Uploads.averageColour(store.file(pic)));
            work.addProperty("time", Api.now());
            work.addProperty("access_count", 0);
            store.table("artworks").add(work);
            return work;
        }
    }

    /** A work as the app reads it (HuatiDetailBean.Data), with the viewer's like and favourite state. */
    public static JsonObject work(Store store, JsonObject work, String viewerUid) {
        String id = Store.text(work, "id");
        JsonObject out = Api.pick(work, "id", "cid", "text", "pic", "ratio", "color");
        out.addProperty("time", Store.text(work, "time"));
        out.addProperty("like_count", String.valueOf(store.count("artwork_likes", "aid", id)));
        out.addProperty("comment_count", String.valueOf(commentsOf(store, id).size()));
        out.addProperty("access_count", Store.text(work, "access_count"));
        out.addProperty("like_status", mark(store, "artwork_likes", id, viewerUid) != null ? "1" : "0");
        out.addProperty("favorite_status", mark(store, "artwork_favs", id, viewerUid) != null ? "1" : "0");
        out.add("user", simpleUser(store, Store.text(work, "uid")));
        return out;
    }

    /** Whether the user is a member of the circle. */
    public static boolean isMember(Store store, String uid, String cid) {
        synchronized (store) {
            return sub(store, uid, cid) != null;
        }
    }

    /** Copies of the rows of one of this area's tables (artworks, comments, artwork_reports ...), oldest first. */
    public static List<JsonObject> stored(Store store, String table) {
        return store.copies(table);
    }

    // ---- helpers ----

    /** The seed circles. */
    private static List<JsonObject> circles(Store store) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement circle : store.seed("circles")) {
            out.add(circle.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject circle(Store store, String id) {
        for (JsonObject circle : circles(store)) {
            if (Store.text(circle, "id").equals(id)) {
                return circle;
            }
        }
        return null;
    }

    /**
     * A circle as the app reads it (PlaceBean): thumbs are its latest pictures, or its icon while
     * it has none (the hot lists show thumbs[0]); sub_s and badge are the viewer's.
     */
    private static JsonObject place(Store store, JsonObject circle, String uid) {
        String cid = Store.text(circle, "id");
        JsonObject out = Api.pick(circle, "id", "name", "desc", "ico", "perms");
        JsonArray thumbs = new JsonArray();
        int works = 0;
        List<JsonObject> all = store.table("artworks");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject work = all.get(i);
            if (cid.equals(Store.text(work, "cid"))) {
                works++;
                if (thumbs.size() < THUMBS && !Store.text(work, "pic").isEmpty()) {
                    thumbs.add(Store.text(work, "pic"));
                }
            }
        }
        if (thumbs.size() == 0) {
            thumbs.add(Store.text(circle, "ico"));
        }
        out.add("thumbs", thumbs);
        out.addProperty("count", works);
        JsonObject sub = sub(store, uid, cid);
        out.addProperty("sub_s", sub == null ? 0 : 1);
        out.addProperty("badge", sub == null ? 0 : unseen(store, sub));
        return out;
    }

    /** Members plus works. */
    private static int heat(Store store, JsonObject circle) {
        String cid = Store.text(circle, "id");
        return store.count("circle_subs", "cid", cid) + store.count("artworks", "cid", cid);
    }

    private static JsonObject sub(Store store, String uid, String cid) {
        return store.find("circle_subs", "uid", uid, "cid", cid);
    }

    /** The circle's works by others newer than the member last had listed. */
    private static int unseen(Store store, JsonObject sub) {
        long seen = sub.get("seen").getAsLong();
        int n = 0;
        for (JsonObject work : store.table("artworks")) {
            if (Store.text(sub, "cid").equals(Store.text(work, "cid")) && work.get("id").getAsLong() > seen
                    && !Store.text(sub, "uid").equals(Store.text(work, "uid"))) {
                n++;
            }
        }
        return n;
    }

    /** The id of the circle's newest work, 0 if none (ids grow). */
    private static long newestWork(Store store, String cid) {
        long newest = 0;
        for (JsonObject work : store.table("artworks")) {
            if (cid.equals(Store.text(work, "cid"))) {
                newest = Math.max(newest, work.get("id").getAsLong());
            }
        }
        return newest;
    }

    private static JsonArray workList(Store store, List<JsonObject> works, String viewerUid) {
        JsonArray out = new JsonArray();
        for (JsonObject work : works) {
            out.add(work(store, work, viewerUid));
        }
        return out;
    }

    /** The work's comments, newest first. */
    private static List<JsonObject> commentsOf(Store store, String aid) {
        return Store.newestFirst(store.select("comments", "aid", aid));
    }

    /**
     * One page of rows: the rows after the one whose id is lastid when it is sent and found (the
     * screens that send it also send skip as the count they hold), else from skip; at most limit.
     */
    private static List<JsonObject> page(List<JsonObject> rows, Exchange ex, int defaultLimit) {
        int start = ex.intParam("skip", 0);
        String lastId = ex.param("lastid", "");
        if (!lastId.isEmpty()) {
            for (int i = 0; i < rows.size(); i++) {
                if (lastId.equals(Store.text(rows.get(i), "id"))) {
                    start = i + 1;
                    break;
                }
            }
        }
        return Api.page(rows, start, ex.intParam("limit", defaultLimit));
    }

    private static JsonObject mark(Store store, String table, String aid, String uid) {
        return store.find(table, "aid", aid, "uid", uid);
    }

    private static void addMark(Store store, String table, String aid, String uid) {
        JsonObject row = new JsonObject();
        row.addProperty("aid", aid);
        row.addProperty("uid", uid);
        row.addProperty("time", Api.now());
        store.table(table).add(row);
    }

    /** Files a message to the work's owner about what another user did. */
    private static void tellOwner(Store store, JsonObject work, String uid, int list, int type, String what) {
        String owner = Store.text(work, "uid");
        if (!owner.equals(uid)) {
            MessageApi.send(store, owner, uid, list, type, Store.text(work, "id"), name(store, uid) + " " + what,
                    Store.text(work, "pic"));
        }
    }

    private static String name(Store store, String uid) {
        JsonObject user = store.user(uid);
        return user == null ? "" : Store.text(user, "name");
    }

    /** A user as Api.simpleUser shapes it (one the store does not know by id only), with follow_s "0". */
    private static JsonObject simpleUser(Store store, String id) {
        JsonObject out = Api.simpleUser(store.user(id), id);
        out.addProperty("follow_s", "0");
        return out;
    }
}
