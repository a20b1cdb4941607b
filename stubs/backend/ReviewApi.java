/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the critique
 * ("review") endpoints of the main screen. Works sent for critique (求评) and for the mock test
 * (模考, mark 1): the lists by province, score band, tag and answer state, the own and a user's
 * lists, the week's high scores, the publish allowance, create, detail, delete, like, favourite,
 * visit, report, share, likers, the score chart; the answers (text or voice), useful, accept or
 * thank, report; the follow-up thread of an answer.
 *
 * A work is a row of the "reviews" table: {id, uid (owner), tag, pic, text, ratio, ybean (bounty
 * held), invite (teacher id), mark (1 mock test), state (0 waiting, 2 scored, 3 refused), score
 * ("" until scored), weak[], annot, visit, read (owner saw the score), likes[uid], favs[uid],
 * ctime, utime, rtime}. An answer is a row of "answers": {id, rid (work), uid, m (0 text, 1
 * voice), text, voc{key,len}, time, adopt (0, 1 thanked, 2 accepted), ybean (earned), avails[uid]}.
 * A follow-up is a row of "asks": {id, aid (answer), uid, m, text, voc, time}. Reports go to
 * "reports", shares to "shares". follow_s comes from PeopleApi's "follows". The mock-test score
 * is given by the backend's markers outside the app: mark(...).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ReviewApi {

    /** Free mock tests a user has a day; after that each costs TAKE_YBEAN beans. */
    public static final int FREE_MOCK_TESTS = 3;
    public static final int TAKE_YBEAN = 10;
    /** The tag id of design works, which need a text instead of a picture. */
    public static final String DESIGN_TAG = "10";

    private ReviewApi() {
    }

    public static void register(Map<String, Api.Handler> routes) {
        routes.put("review/list", ReviewApi::list);
        routes.put("review/tags", ReviewApi::tags);
        routes.put("review/limit", ReviewApi::limit);
        routes.put("review/create", ReviewApi::create);
        routes.put("review/mine", ReviewApi::mine);
        routes.put("review/detail", ReviewApi::detail);
        routes.put("review/remove", ReviewApi::remove);
        routes.put("review/like", ReviewApi::like);
        routes.put("review/fav", ReviewApi::favourite);
        routes.put("review/visit", ReviewApi::visit);
        routes.put("review/report", Api::report);
        routes.put("review/share", ReviewApi::share);
        routes.put("review/share/score", ReviewApi::share);
        routes.put("review/mystat", ReviewApi::scoreChart);
        routes.put("review/likers", ReviewApi::likers);
        routes.put("myzone/review/1/list", ReviewApi::userMockTests);
        routes.put("myzone/review/1/tags", ReviewApi::userMockTestTags);
        routes.put("myzone/review/2/list", ReviewApi::userCritiques);
        routes.put("discover/week", ReviewApi::week);
        routes.put("review/reply/list", ReviewApi::answers);
        routes.put("review/reply/do", ReviewApi::answer);
        routes.put("review/reply/adopt", ReviewApi::adopt);
        routes.put("review/reply/avail", ReviewApi::avail);
        routes.put("review/reply/report", Api::report);
        routes.put("review/ask/list", ReviewApi::asks);
        routes.put("review/ask/do", ReviewApi::ask);
    }

    // ---- works ----

    /**
     * GET review/list?skip&limit&minsc&maxsc&tag&pid&state&act. state "2": the scored mock tests
     * (mark 1), by score band (minsc..maxsc, maxsc "0" = any) and tag, newest first. Otherwise the
     * public feed of every work, by tag and answer state (act "1" unanswered, "2" answered, "3"
     * accepted, "10" highest bounty first), last updated first. pid "-1" (or "") = all provinces,
     * else the owners' province. data {city{id,name}, list[], super_u (owner of the best score)}.
     */
    static void list(Exchange ex, Store store) throws IOException {
        String viewer = ex.param("uid", "");
        boolean mock = "2".equals(ex.param("state"));
        String tag = ex.param("tag", "");
        String pid = ex.param("pid", "-1");
        int minsc = ex.intParam("minsc", 0);
        int maxsc = ex.intParam("maxsc", 0);
        String act = ex.param("act", "0");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("reviews")) {
            if (!anyTag(tag) && !tag.equals(Store.text(row, "tag"))) {
                continue;
            }
            if (!DiscoverApi.allProvinces(pid) && !pid.equals(province(store, store.user(Store.text(row, "uid"))))) {
                continue;
            }
            if (mock) {
                int score = number(row, "score");
                if (number(row, "mark") != 1 || number(row, "state") != 2 || (maxsc > 0 && (score < minsc || score > maxsc))) {
                    continue;
                }
            } else {
                int state = act(store, row);
                if (("1".equals(act) && state != 1) || ("2".equals(act) && state < 2) || ("3".equals(act) && state != 3)
                        || ("10".equals(act) && number(row, "ybean") <= 0)) {
                    continue;
                }
            }
            rows.add(row);
        }
        if (mock) {
            rows.sort(newest("ctime"));
        } else if ("10".equals(act)) {
            rows.sort(Comparator.comparingInt((JsonObject row) -> number(row, "ybean")).reversed());
        } else {
            rows.sort(newest("utime"));
        }
        JsonObject data = new JsonObject();
        data.add("city", DiscoverApi.city(store, pid));
        data.add("list", items(store, Api.page(rows, ex, 20), viewer));
        data.add("super_u", bestStudent(store, viewer));
        Api.ok(ex, store, data);
    }

    /** GET review/tags: {list0 (exam works), list1 (others)} of {id, name, ico} from the seed data. */
    static void tags(Exchange ex, Store store) throws IOException {
        JsonObject data = new JsonObject();
        data.add("list0", store.seed("review_tags_exam").deepCopy());
        data.add("list1", store.seed("review_tags_other").deepCopy());
        Api.ok(ex, store, data);
    }

    /** GET review/limit: {count (free mock tests left today), my_ybean, take_ybean}. */
    static void limit(Exchange ex, Store store) throws IOException {
        JsonObject user = store.user(ex.param("uid"));
        if (user == null) {
            Api.error(ex, "-1", "请先登录");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", freeMockTests(store, Store.text(user, "id")));
        data.addProperty("my_ybean", number(user, "ybean"));
        data.addProperty("take_ybean", TAKE_YBEAN);
        Api.ok(ex, store, data);
    }

    /**
     * POST review/create: tag, pic (upload key), text, ybean (bounty), invite (teacher id), mark
     * (1 mock test), ratio. A design work needs a text, any other a picture. The bounty, and the
     * mock-test fee once the day's free tests are used, come off the owner's beans; the invited
     * teacher is told (workbench invitation).
     */
    static void create(Exchange ex, Store store) throws IOException {
        JsonObject user = store.user(ex.param("uid"));
        if (user == null) {
            Api.error(ex, "-1", "请先登录");
            return;
        }
        String tag = ex.param("tag", "");
        String pic = ex.param("pic", "");
        String text = ex.param("text", "");
        if (tag.isEmpty()) {
            Api.error(ex, "-2", "请选择作品标签");
            return;
        }
        if (DESIGN_TAG.equals(tag) ? text.trim().isEmpty() : pic.isEmpty()) {
            Api.error(ex, "-2", DESIGN_TAG.equals(tag) ? "请填写设计说明" : "请上传作品图片");
            return;
        }
        int mark = "1".equals(ex.param("mark")) ? 1 : 0;
        int bounty = Math.max(0, ex.intParam("ybean", 0));
        int cost = bounty + (mark == 1 && freeMockTests(store, Store.text(user, "id")) == 0 ? TAKE_YBEAN : 0);
        if (cost > number(user, "ybean")) {
            Api.error(ex, "-3", "艺豆不足");
            return;
        }
        user.addProperty("ybean", String.valueOf(number(user, "ybean") - cost));
        long now = Api.now();
        JsonObject row = new JsonObject();
        row.addProperty("id", store.nextId());
        row.addProperty("uid", Store.text(user, "id"));
        row.addProperty("tag", tag);
        row.addProperty("pic", pic);
        row.addProperty("text", text);
        row.addProperty("ratio", ex.param("ratio", "1"));
        row.addProperty("ybean", bounty);
        row.addProperty("invite", ex.param("invite", ""));
        row.addProperty("mark", mark);
        row.addProperty("state", 0);
        row.addProperty("score", "");
        row.add("weak", new JsonArray());
        row.addProperty("annot", "");
        row.addProperty("visit", 0);
        row.addProperty("read", 0);
        row.add("likes", new JsonArray());
        row.add("favs", new JsonArray());
        row.addProperty("ctime", now);
        row.addProperty("utime", now);
        row.addProperty("rtime", 0);
        store.table("reviews").add(row);
        String invite = Store.text(row, "invite");
        if (store.user(invite) != null) {
            JsonObject message = MessageApi.send(store, invite, Store.text(user, "id"), MessageApi.NOTIFICATION, 8,
                    Store.text(row, "id"), Store.text(user, "name") + "邀请你点评作品", pic);
            message.addProperty("badge", "invite");
        }
        Api.ok(ex, store, "");
    }

    /** GET review/mine?skip&limit: the asker's own works, newest first; their score notices count as read. */
    static void mine(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        for (JsonObject message : store.table("messages")) {
            if (uid.equals(Store.text(message, "to")) && "review".equals(Store.text(message, "badge"))) {
                message.addProperty("read", "1");
            }
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("reviews")) {
            if (uid.equals(Store.text(row, "uid"))) {
                rows.add(row);
            }
        }
        rows.sort(newest("ctime"));
        Api.ok(ex, store, items(store, Api.page(rows, ex, 20), uid));
    }

    /** GET review/detail?id: the work as the critique screen shows it. */
    static void detail(Exchange ex, Store store) throws IOException {
        JsonObject row = review(store, ex.param("id"));
        if (row == null) {
            Api.error(ex, "-1", "作品不存在或已删除");
            return;
        }
        Api.ok(ex, store, item(store, row, ex.param("uid", "")));
    }

    /** DELETE review/remove?id: the owner removes a work with its answers and their follow-ups. */
    static void remove(Exchange ex, Store store) throws IOException {
        JsonObject row = review(store, ex.param("id"));
        if (row == null) {
            Api.error(ex, "-1", "作品不存在或已删除");
            return;
        }
        if (!Store.text(row, "uid").equals(ex.param("uid", ""))) {
            Api.error(ex, "-2", "只能删除自己的作品");
            return;
        }
        String id = Store.text(row, "id");
        store.table("reviews").remove(row);
        for (Iterator<JsonObject> it = store.table("answers").iterator(); it.hasNext();) {
            JsonObject answer = it.next();
            if (id.equals(Store.text(answer, "rid"))) {
                String aid = Store.text(answer, "id");
                store.table("asks").removeIf(ask -> aid.equals(Store.text(ask, "aid")));
                it.remove();
            }
        }
        Api.ok(ex, store, "");
    }

    /** POST review/like?id: one like a user (no unlike). */
    static void like(Exchange ex, Store store) throws IOException {
        toggleMember(ex, store, "likes", false, "已经赞过了");
    }

    /** POST review/fav?id: favourites the work, or un-favourites it if it is one already. */
    static void favourite(Exchange ex, Store store) throws IOException {
        toggleMember(ex, store, "favs", true, null);
    }

    /** GET review/visit?id: one more view. */
    static void visit(Exchange ex, Store store) throws IOException {
        JsonObject row = review(store, ex.param("id"));
        if (row != null) {
            row.addProperty("visit", number(row, "visit") + 1);
        }
        Api.ok(ex, store, "");
    }

    /** POST review/share?id and review/share/score: a share is recorded (share missions). */
    static void share(Exchange ex, Store store) throws IOException {
        JsonObject share = new JsonObject();
        share.addProperty("what", ex.path);
        share.addProperty("id", ex.param("id", ""));
        share.addProperty("uid", ex.param("uid", ""));
        share.addProperty("time", Api.now());
        store.table("shares").add(share);
        ProfileApi.payTask(store, store.user(ex.param("uid", "")), "share_works");
        Api.ok(ex, store, "");
    }

    /**
     * GET review/mystat?id: the score sheet of a scored mock test. stats = the owner's scores of
     * this tag, oldest first (up to 10); beat = the percentage of scored works of the tag that
     * score lower; partake = how many there are; tag = the tag's name. The owner has now seen it.
     */
    static void scoreChart(Exchange ex, Store store) throws IOException {
        JsonObject row = review(store, ex.param("id"));
        if (row == null || number(row, "state") != 2) {
            Api.error(ex, "-1", "该作品还没有评分");
            return;
        }
        String tag = Store.text(row, "tag");
        String owner = Store.text(row, "uid");
        int score = number(row, "score");
        List<JsonObject> own = new ArrayList<JsonObject>();
        int partake = 0;
        int lower = 0;
        for (JsonObject other : store.table("reviews")) {
            if (number(other, "state") != 2 || !tag.equals(Store.text(other, "tag"))) {
                continue;
            }
            partake++;
            if (number(other, "score") < score) {
                lower++;
            }
            if (owner.equals(Store.text(other, "uid"))) {
                own.add(other);
            }
        }
        own.sort(Comparator.comparingLong(other -> other.get("rtime").getAsLong()));
        JsonArray stats = new JsonArray();
        for (JsonObject other : own.subList(Math.max(0, own.size() - 10), own.size())) {
            stats.add(number(other, "score"));
        }
        if (owner.equals(ex.param("uid", ""))) {
            row.addProperty("read", 1);
        }
        JsonObject data = new JsonObject();
        data.add("stats", stats);
        data.addProperty("beat", partake == 0 ? 0 : lower * 100 / partake);
        data.addProperty("partake", partake);
        data.addProperty("time", Api.now());
        data.addProperty("tag", tagName(store, tag));
        Api.ok(ex, store, data);
    }

    /** GET review/likers?id&skip&limit: who liked the work, latest first. */
    static void likers(Exchange ex, Store store) throws IOException {
        JsonObject row = review(store, ex.param("id"));
        List<JsonObject> users = new ArrayList<JsonObject>();
        if (row != null) {
            JsonArray likes = row.getAsJsonArray("likes");
            for (int i = likes.size() - 1; i >= 0; i--) {
                JsonObject user = store.user(likes.get(i).getAsString());
                if (user != null) {
                    users.add(user);
                }
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject user : Api.page(users, ex, 20)) {
            data.add(simpleUser(store, user, ex.param("uid", "")));
        }
        Api.ok(ex, store, data);
    }

    /** GET myzone/review/1/list?vuid&tag&skip&limit: a user's mock tests ("" tag = all), newest first. */
    static void userMockTests(Exchange ex, Store store) throws IOException {
        String vuid = ex.param("vuid", "");
        String tag = ex.param("tag", "");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("reviews")) {
            if (vuid.equals(Store.text(row, "uid")) && number(row, "mark") == 1
                    && (anyTag(tag) || tag.equals(Store.text(row, "tag")))) {
                rows.add(row);
            }
        }
        rows.sort(newest("ctime"));
        Api.ok(ex, store, items(store, Api.page(rows, ex, 20), ex.param("uid", "")));
    }

    /** GET myzone/review/1/tags?vuid: "全部" with the user's mock-test count, then each tag they used with its count. */
    static void userMockTestTags(Exchange ex, Store store) throws IOException {
        String vuid = ex.param("vuid", "");
        JsonArray data = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", "");
        all.addProperty("name", "全部");
        all.addProperty("count", 0);
        data.add(all);
        for (JsonObject row : store.table("reviews")) {
            if (!vuid.equals(Store.text(row, "uid")) || number(row, "mark") != 1) {
                continue;
            }
            all.addProperty("count", all.get("count").getAsInt() + 1);
            String tag = Store.text(row, "tag");
            JsonObject counted = null;
            for (JsonElement entry : data) {
                if (tag.equals(Store.text(entry.getAsJsonObject(), "id"))) {
                    counted = entry.getAsJsonObject();
                }
            }
            if (counted == null) {
                counted = new JsonObject();
                counted.addProperty("id", tag);
                counted.addProperty("name", tagName(store, tag));
                counted.addProperty("count", 0);
                data.add(counted);
            }
            counted.addProperty("count", counted.get("count").getAsInt() + 1);
        }
        Api.ok(ex, store, data);
    }

    /** GET myzone/review/2/list?vuid&skip&limit: a user's works sent for public critique (not mock tests). */
    static void userCritiques(Exchange ex, Store store) throws IOException {
        String vuid = ex.param("vuid", "");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("reviews")) {
            if (vuid.equals(Store.text(row, "uid")) && number(row, "mark") == 0) {
                rows.add(row);
            }
        }
        rows.sort(newest("utime"));
        Api.ok(ex, store, items(store, Api.page(rows, ex, 20), ex.param("uid", "")));
    }

    /** GET discover/week?skip&limit: the mock tests scored in the last seven days, best first. */
    static void week(Exchange ex, Store store) throws IOException {
        long since = Api.now() - 7 * 24 * 3600;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("reviews")) {
            if (number(row, "state") == 2 && row.get("rtime").getAsLong() >= since) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject row) -> number(row, "score")).reversed());
        Api.ok(ex, store, items(store, Api.page(rows, ex, 20), ex.param("uid", "")));
    }

    // ---- answers and follow-ups ----

    /** GET review/reply/list?id: the work's answers, accepted first, then oldest first. */
    static void answers(Exchange ex, Store store) throws IOException {
        String rid = ex.param("id", "");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject answer : store.table("answers")) {
            if (rid.equals(Store.text(answer, "rid"))) {
                rows.add(answer);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject answer) -> number(answer, "adopt") == 2 ? 0 : 1)
                .thenComparingLong(answer -> answer.get("time").getAsLong()));
        JsonArray data = new JsonArray();
        for (JsonObject answer : rows) {
            data.add(answerItem(store, answer, ex.param("uid", "")));
        }
        Api.ok(ex, store, data);
    }

    /**
     * POST review/reply/do: id (work), m (0 text, 1 voice), val (text or voice key), len. A
     * user's first answer to a work is a new answer (ask_b 0); a later one goes into that
     * answer's thread as a follow-up (ask_b 1, id = the answer). The owner is told.
     */
    static void answer(Exchange ex, Store store) throws IOException {
        JsonObject user = store.user(ex.param("uid"));
        JsonObject row = review(store, ex.param("id"));
        if (user == null) {
            Api.error(ex, "-1", "请先登录");
            return;
        }
        if (row == null) {
            Api.error(ex, "-2", "作品不存在或已删除");
            return;
        }
        String uid = Store.text(user, "id");
        if (uid.equals(Store.text(row, "uid"))) {
            Api.error(ex, "-3", "不能点评自己的作品");
            return;
        }
        String val = ex.param("val", "");
        if (val.trim().isEmpty()) {
            Api.error(ex, "-4", "点评内容不能为空");
            return;
        }
        JsonObject earlier = null;
        for (JsonObject answer : store.table("answers")) {
            if (Store.text(row, "id").equals(Store.text(answer, "rid")) && uid.equals(Store.text(answer, "uid"))) {
                earlier = answer;
            }
        }
        JsonObject data = new JsonObject();
        if (earlier != null) {
            store.table("asks").add(said(store, "aid", Store.text(earlier, "id"), uid, ex));
            data.addProperty("id", Store.text(earlier, "id"));
            data.addProperty("ask_b", 1);
        } else {
            JsonObject answer = said(store, "rid", Store.text(row, "id"), uid, ex);
            answer.addProperty("adopt", 0);
            answer.addProperty("ybean", 0);
            answer.add("avails", new JsonArray());
            store.table("answers").add(answer);
            ProfileApi.payTask(store, user, "review_reply");
            ProfileApi.payTask(store, store.user(Store.text(row, "uid")), "review_reply");
            data.addProperty("id", Store.text(answer, "id"));
            data.addProperty("ask_b", 0);
        }
        row.addProperty("utime", Api.now());
        MessageApi.send(store, Store.text(row, "uid"), uid, MessageApi.REVIEW, 5, data.get("id").getAsString(),
                Store.text(user, "name") + "点评了你的作品", Store.text(row, "pic"));
        Api.ok(ex, store, data);
    }

    /**
     * PUT review/reply/adopt: id (answer), act "2" accept / "1" thank; only by the work's owner.
     * A work has at most one accepted answer, which earns the held bounty (at least 1 bean); a
     * thanked one earns 1 bean. The answerer is told.
     */
    static void adopt(Exchange ex, Store store) throws IOException {
        JsonObject answer = store.find("answers", "id", ex.param("id"));
        JsonObject row = answer == null ? null : review(store, Store.text(answer, "rid"));
        if (row == null) {
            Api.error(ex, "-1", "点评不存在");
            return;
        }
        if (!Store.text(row, "uid").equals(ex.param("uid", ""))) {
            Api.error(ex, "-2", "只有作品的主人可以采纳或感谢");
            return;
        }
        if (number(answer, "adopt") != 0) {
            Api.error(ex, "-3", "已经处理过这条点评了");
            return;
        }
        boolean accept = "2".equals(ex.param("act"));
        if (accept && act(store, row) == 3) {
            Api.error(ex, "-4", "一幅作品只能有一个点评被采纳");
            return;
        }
        int earned = accept ? Math.max(1, number(row, "ybean")) : 1;
        if (accept) {
            row.addProperty("ybean", 0);
        }
        answer.addProperty("adopt", accept ? 2 : 1);
        answer.addProperty("ybean", earned);
        JsonObject answerer = store.user(Store.text(answer, "uid"));
        ProfileApi.payTask(store, store.user(Store.text(row, "uid")), "review_adopt");
        if (answerer != null) {
            answerer.addProperty("ybean", String.valueOf(number(answerer, "ybean") + earned));
            ProfileApi.payTask(store, answerer, "review_adopt");
            JsonObject message = MessageApi.send(store, Store.text(answerer, "id"), Store.text(row, "uid"),
                    MessageApi.NOTIFICATION, 5, Store.text(answer, "id"), accept ? "你的点评被采纳了" : "你的点评收到了感谢",
                    Store.text(row, "pic"));
            message.addProperty("badge", "adopt");
        }
        row.addProperty("utime", Api.now());
        Api.ok(ex, store, "");
    }

    /** PUT review/reply/avail?id: the asker finds the answer useful (once). */
    static void avail(Exchange ex, Store store) throws IOException {
        JsonObject answer = store.find("answers", "id", ex.param("id"));
        String uid = ex.param("uid", "");
        if (answer == null || uid.isEmpty()) {
            Api.error(ex, "-1", answer == null ? "点评不存在" : "请先登录");
            return;
        }
        if (!Store.contains(answer.getAsJsonArray("avails"), uid)) {
            answer.getAsJsonArray("avails").add(uid);
        }
        Api.ok(ex, store, "");
    }

    /**
     * GET review/ask/list?id (answer): {works, reply, ask[]}; t is 0 for what the work's owner
     * said (right side) and 1 for the other side (left).
     */
    static void asks(Exchange ex, Store store) throws IOException {
        JsonObject answer = store.find("answers", "id", ex.param("id"));
        JsonObject row = answer == null ? null : review(store, Store.text(answer, "rid"));
        if (row == null) {
            Api.error(ex, "-1", "点评不存在或作品已删除");
            return;
        }
        String viewer = ex.param("uid", "");
        String owner = Store.text(row, "uid");
        JsonArray asks = new JsonArray();
        for (JsonObject ask : store.table("asks")) {
            if (Store.text(answer, "id").equals(Store.text(ask, "aid"))) {
                asks.add(askItem(store, ask, owner, viewer));
            }
        }
        JsonObject reply = Api.pick(answer, "id", "m", "text", "time", "adopt", "ybean", "voc");
        reply.add("user", simpleUser(store, store.user(Store.text(answer, "uid")), viewer));
        JsonObject data = new JsonObject();
        data.add("works", item(store, row, viewer));
        data.add("reply", reply);
        data.add("ask", asks);
        Api.ok(ex, store, data);
    }

    /**
     * POST review/ask/do: id (answer), m, val, len; by the work's owner or the answerer, who tell
     * each other. Answers the new follow-up as the thread shows it.
     */
    static void ask(Exchange ex, Store store) throws IOException {
        JsonObject answer = store.find("answers", "id", ex.param("id"));
        JsonObject row = answer == null ? null : review(store, Store.text(answer, "rid"));
        String uid = ex.param("uid", "");
        if (row == null) {
            Api.error(ex, "-1", "点评不存在或作品已删除");
            return;
        }
        String owner = Store.text(row, "uid");
        String answerer = Store.text(answer, "uid");
        if (!uid.equals(owner) && !uid.equals(answerer)) {
            Api.error(ex, "-2", "只有作品的主人和点评的老师可以追问");
            return;
        }
        if (ex.param("val", "").trim().isEmpty()) {
            Api.error(ex, "-3", "内容不能为空");
            return;
        }
        JsonObject said = said(store, "aid", Store.text(answer, "id"), uid, ex);
        store.table("asks").add(said);
        JsonObject message = MessageApi.send(store, uid.equals(owner) ? answerer : owner, uid, MessageApi.REVIEW, 5,
                Store.text(answer, "id"), uid.equals(owner) ? "你的点评有新的追问" : "老师回复了你的追问", Store.text(row, "pic"));
        if (uid.equals(owner)) {
            message.addProperty("badge", "ask");
        }
        Api.ok(ex, store, askItem(store, said, owner, uid));
    }

    // ---- for tests and the start command: what the backend's markers do outside the app ----

    /**
     * Scores a mock test (state 2) with its weak points, as the backend's markers do, and tells
     * the owner (the "review" badge of the main screen's review tab, read by review/mine).
     */
    public static JsonObject mark(Store store, String reviewId, int score, String... weak) {
        synchronized (store) {
            JsonObject row = review(store, reviewId);
            if (row == null) {
                throw new IllegalArgumentException("no work " + reviewId);
            }
            JsonArray points = new JsonArray();
            for (String point : weak) {
                points.add(point);
            }
            row.addProperty("state", 2);
            row.addProperty("score", String.valueOf(score));
            row.add("weak", points);
            row.addProperty("read", 0);
            row.addProperty("rtime", Api.now());
            JsonObject message = MessageApi.send(store, Store.text(row, "uid"), null, MessageApi.REVIEW, -1,
                    reviewId, "你的模考作品得了" + score + "分", Store.text(row, "pic"));
            message.addProperty("badge", "review");
            return row.deepCopy();
        }
    }

    /** Every work stored, oldest first (copies), for tests to read what the app sent. */
    public static List<JsonObject> reviews(Store store) {
        synchronized (store) {
            List<JsonObject> copy = new ArrayList<JsonObject>();
            for (JsonObject row : store.table("reviews")) {
                copy.add(row.deepCopy());
            }
            return copy;
        }
    }

    // ---- shaping ----

    /** A work as the app's list beans read it (CommentPhotoBean.Data.List), seen by the viewer. */
    static JsonObject item(Store store, JsonObject row, String viewer) {
        JsonObject out = Api.pick(row, "id", "pic", "text", "ratio", "score", "weak", "annot", "state", "visit", "read",
                "ctime", "utime", "rtime");
        JsonObject owner = store.user(Store.text(row, "uid"));
        JsonArray likes = row.getAsJsonArray("likes");
        JsonArray likers = new JsonArray();
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject liker = store.user(likes.get(i).getAsString());
            if (liker != null) {
                likers.add(Api.pick(liker, "id", "name", "avatar", "itr"));
            }
        }
        int replies = 0;
        int asks = 0;
        for (JsonObject answer : store.table("answers")) {
            if (Store.text(row, "id").equals(Store.text(answer, "rid"))) {
                replies++;
                asks += store.count("asks", "aid", Store.text(answer, "id"));
            }
        }
        boolean liked = Store.contains(likes, viewer);
        out.add("user", simpleUser(store, owner, viewer));
        out.addProperty("itr", owner == null ? 0 : number(owner, "itr"));
        out.addProperty("act", act(store, row));
        out.addProperty("ybean", String.valueOf(number(row, "ybean")));
        out.add("invite_u", store.user(Store.text(row, "invite")) == null ? null
                : simpleUser(store, store.user(Store.text(row, "invite")), viewer));
        out.addProperty("like_s", liked ? "1" : "0");
        out.addProperty("is_like", liked ? "1" : "0");
        out.addProperty("like_n", String.valueOf(likes.size()));
        out.addProperty("like_count", String.valueOf(likes.size()));
        out.add("like_u", likers);
        out.addProperty("fav_s", Store.contains(row.getAsJsonArray("favs"), viewer) ? "1" : "0");
        out.addProperty("reply_n", String.valueOf(replies));
        out.addProperty("ask_n", asks);
        out.addProperty("ask_count", String.valueOf(asks));
        out.add("color", color(Store.text(row, "pic")));
        out.addProperty("tag", Store.text(row, "tag"));
        return out;
    }

    private static JsonArray items(Store store, List<JsonObject> rows, String viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(item(store, row, viewer));
        }
        return out;
    }

    /** An answer as PublicDetailBean.Data: user, text or voice, adopt, useful count and mine, follow-ups. */
    private static JsonObject answerItem(Store store, JsonObject answer, String viewer) {
        JsonObject out = Api.pick(answer, "id", "m", "text", "time", "voc", "adopt");
        JsonArray avails = answer.getAsJsonArray("avails");
        out.add("user", simpleUser(store, store.user(Store.text(answer, "uid")), viewer));
        out.addProperty("avail_n", avails.size());
        out.addProperty("avail_s", Store.contains(avails, viewer) ? 1 : 0);
        out.addProperty("ask_n", String.valueOf(store.count("asks", "aid", Store.text(answer, "id"))));
        return out;
    }

    /** A follow-up as the thread reads it: m, text, voc, time, user, t (0 the work's owner, 1 the other side). */
    private static JsonObject askItem(Store store, JsonObject ask, String owner, String viewer) {
        JsonObject out = Api.pick(ask, "m", "text", "time", "voc");
        out.add("user", simpleUser(store, store.user(Store.text(ask, "uid")), viewer));
        out.addProperty("t", owner.equals(Store.text(ask, "uid")) ? 0 : 1);
        return out;
    }

    /** A user as SimpleUser, with follow_s as the viewer sees it; null for no user. */
    static JsonObject simpleUser(Store store, JsonObject user, String viewer) {
        if (user == null) {
            return null;
        }
        JsonObject out = Api.pick(user, "id", "name", "avatar", "address", "role", "itr", "vip", "school", "studio", "org_s");
        out.addProperty("follow_s", PeopleApi.follows(store, viewer, Store.text(user, "id")) ? "1" : "0");
        return out;
    }

    /** The new answer or follow-up: parent link, author, m, the text or the voice {key, len}, time. */
    private static JsonObject said(Store store, String parentField, String parentId, String uid, Exchange ex) {
        JsonObject row = new JsonObject();
        row.addProperty("id", store.nextId());
        row.addProperty(parentField, parentId);
        row.addProperty("uid", uid);
        int m = "1".equals(ex.param("m")) ? 1 : 0;
        row.addProperty("m", m);
        if (m == 1) {
            JsonObject voc = new JsonObject();
            voc.addProperty("key", ex.param("val", ""));
            voc.addProperty("len", ex.intParam("len", 0));
            row.add("voc", voc);
            row.addProperty("text", "");
        } else {
            row.addProperty("text", ex.param("val", ""));
            row.add("voc", null);
        }
        row.addProperty("time", Api.now());
        return row;
    }

    /** Adds the asker to the work's member list; a second time it refuses (message) or removes them (toggle). */
    private static void toggleMember(Exchange ex, Store store, String list, boolean toggle, String refusal)
            throws IOException {
        JsonObject row = review(store, ex.param("id"));
        String uid = ex.param("uid", "");
        if (row == null || uid.isEmpty()) {
            Api.error(ex, "-1", row == null ? "作品不存在或已删除" : "请先登录");
            return;
        }
        JsonArray members = row.getAsJsonArray(list);
        if (Store.contains(members, uid)) {
            if (!toggle) {
                Api.error(ex, "-2", refusal);
                return;
            }
            members.remove(new JsonPrimitive(uid));
        } else {
            members.add(uid);
        }
        Api.ok(ex, store, "");
    }

    /** 1 no answers yet, 2 answered, 3 an answer accepted. */
    private static int act(Store store, JsonObject row) {
        int act = 1;
        for (JsonObject answer : store.table("answers")) {
            if (Store.text(row, "id").equals(Store.text(answer, "rid"))) {
                act = Math.max(act, number(answer, "adopt") == 2 ? 3 : 2);
            }
        }
        return act;
    }

    private static int freeMockTests(Store store, String uid) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        long since = today.getTimeInMillis() / 1000;
        int used = 0;
        for (JsonObject row : store.table("reviews")) {
            if (uid.equals(Store.text(row, "uid")) && number(row, "mark") == 1 && row.get("ctime").getAsLong() >= since) {
                used++;
            }
        }
        return Math.max(0, FREE_MOCK_TESTS - used);
    }

    /** The owner of the best score, as the feed's excellent student; null while nothing is scored. */
    private static JsonObject bestStudent(Store store, String viewer) {
        JsonObject best = null;
        for (JsonObject row : store.table("reviews")) {
            if (number(row, "state") == 2 && (best == null || number(row, "score") > number(best, "score"))) {
                best = row;
            }
        }
        return best == null ? null : simpleUser(store, store.user(Store.text(best, "uid")), viewer);
    }

    /** The province id of a user, from the city named in their address; "" if unknown. */
    private static String province(Store store, JsonObject user) {
        String address = user == null ? "" : Store.text(user, "address");
        for (JsonElement city : store.seed("cities")) {
            String name = Store.text(city.getAsJsonObject(), "name");
            if (!address.isEmpty() && !name.isEmpty() && address.contains(name)) {
                return Store.text(city.getAsJsonObject(), "province");
            }
        }
        for (JsonElement province : store.seed("provinces")) {
            String name = Store.text(province.getAsJsonObject(), "name");
            if (!address.isEmpty() && !name.isEmpty() && address.contains(name)) {
                return Store.text(province.getAsJsonObject(), "id");
            }
        }
        return "";
    }

    private static String tagName(Store store, String tag) {
        for (String list : new String[] {"review_tags_exam", "review_tags_other"}) {
            for (JsonElement entry : store.seed(list)) {
                if (tag.equals(Store.text(entry.getAsJsonObject(), "id"))) {
                    return Store.text(entry.getAsJsonObject(), "name");
                }
            }
        }
        return tag;
    }

    /** A steady background colour per picture, shown while it loads. */
    private static JsonArray color(String pic) {
        int hash = pic.hashCode();
        JsonArray rgb = new JsonArray();
        rgb.add(160 + (hash & 0x3f));
        rgb.add(160 + ((hash >> 6) & 0x3f));
        rgb.add(160 + ((hash >> 12) & 0x3f));
        return rgb;
    }

    private static JsonObject review(Store store, String id) {
        return store.find("reviews", "id", id);
    }

    private static boolean anyTag(String tag) {
        return tag.isEmpty() || "0".equals(tag) || "-1".equals(tag);
    }

    /** A numeric field (number or numeric string), 0 if absent, empty or not a number. */
    static int number(JsonObject row, String field) {
        try {
            return Integer.parseInt(Store.text(row, field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Comparator<JsonObject> newest(String field) {
        return Comparator.comparingLong((JsonObject row) -> row.get(field).getAsLong()).reversed()
                .thenComparing(Comparator.comparingLong((JsonObject row) -> Long.parseLong(Store.text(row, "id"))).reversed());
    }
}
