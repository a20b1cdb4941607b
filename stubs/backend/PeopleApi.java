/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the "me and people"
 * endpoints. A user's counts (myzone/stats); following (follow/do, the followed and fans lists);
 * the teacher and studio home pages (tzone/home, gzone/home); courses (add, update, remove, book,
 * the bookings of a course) and recommended books; and the workbench lists of teachers and
 * studios (invitations to review, follow-up questions, accepted answers, course bookings).
 *
 * Tables kept here:
 *   "follows"       {uid, fuid, time}               uid follows fuid
 *   "courses"       {id, uid (the owner), name, fee, num, time, obj, desc, order (3 open), ctime}
 *   "course_orders" {id, course, fuid (the owner), from (the page it was booked from: the
 *                   owner's or a member teacher's), uid (the student), name, tel, address, desc,
 *                   time, read}
 *   "books"         {id, uid, name, pic, fee, category, level, url, desc, ctime}
 * Read from the other areas: the works and answers of ReviewApi ("reviews", "answers"), the topic
 * works and their favourites of CircleApi ("artworks", "artwork_favs"), a teacher's or studio's
 * cover, certificates, career, specialties, environment photos and studio ties of ProfileApi
 * ("members"), a teacher's photo works "teacher_works" {uid, pic}, and the workbench counters:
 * "messages" rows (MessageApi) whose badge is "invite", "ask", "adopt" (filed by ReviewApi) or
 * "order" (filed here when a course is booked).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PeopleApi {

    private PeopleApi() {
    }

    public static void register(Map<String, Api.Handler> routes) {
        routes.put("myzone/stats", PeopleApi::stats);
        routes.put("follow/do", PeopleApi::follow);
        routes.put("follow/active", PeopleApi::followed);
        routes.put("follow/passive", PeopleApi::fans);
        routes.put("tzone/home", PeopleApi::teacherHome);
        routes.put("gzone/home", PeopleApi::studioHome);
        routes.put("course/add", PeopleApi::addCourse);
        routes.put("course/update", PeopleApi::updateCourse);
        routes.put("course/remove", PeopleApi::removeCourse);
        routes.put("course/order/do", PeopleApi::bookCourse);
        routes.put("course/order/list", PeopleApi::courseBookings);
        routes.put("book/items", PeopleApi::bookItems);
        routes.put("book/add", PeopleApi::addBook);
        routes.put("book/update", PeopleApi::updateBook);
        routes.put("book/remove", PeopleApi::removeBook);
        routes.put("book/list", PeopleApi::books);
        routes.put("workplace/invite", PeopleApi::workInvites);
        routes.put("workplace/ask", PeopleApi::workAsks);
        routes.put("workplace/adopt", PeopleApi::workAdopts);
        routes.put("workplace/order", PeopleApi::workOrders);
    }

    // ---- counts ----

    /**
     * GET myzone/stats?vuid=: the user's card and counts: mock-test works (review1_n), critique
     * works (review2_n), topic works, favourites, followed, fans, beans and level, and whether
     * the asking user follows them (follow_s).
     */
    static void stats(Exchange ex, Store store) throws IOException {
        JsonObject user = store.user(ex.param("vuid", ""));
        if (user == null) {
            Api.error(ex, "-1", "用户不存在");
            return;
        }
        String vuid = Store.text(user, "id");
        JsonObject data = Api.pick(user, "id", "name", "role", "studio", "address", "school", "avatar");
        data.addProperty("invcode", Store.text(user, "invcode"));
        data.addProperty("vip", Store.number(user, "vip"));
        int mock = 0;
        int critique = 0;
        for (JsonObject review : store.table("reviews")) {
            if (vuid.equals(Store.text(review, "uid"))) {
                if ("1".equals(Store.text(review, "mark"))) {
                    mock++;
                } else {
                    critique++;
                }
            }
        }
        data.addProperty("review1_n", mock);
        data.addProperty("review2_n", critique);
        data.addProperty("artwork_n", store.count("artworks", "uid", vuid));
        data.addProperty("fav_n", favourites(store, vuid));
        data.addProperty("follow_n", store.count("follows", "uid", vuid));
        data.addProperty("fans_n", store.count("follows", "fuid", vuid));
        data.addProperty("follow_s", follows(store, ex.param("uid", ""), vuid) ? 1 : 0);
        data.addProperty("ybean", Store.number(user, "ybean"));
        data.addProperty("lv", level(user));
        Api.ok(ex, store, data);
    }

    // ---- following ----

    /** POST follow/do?fuid=&act=: act "1" follows the user (who is told), "0" stops following. */
    static void follow(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        String fuid = ex.param("fuid", "");
        if (store.user(uid) == null) {
            Api.error(ex, "-1", "请先登录");
            return;
        }
        if (store.user(fuid) == null) {
            Api.error(ex, "-1", "用户不存在");
            return;
        }
        if (uid.equals(fuid)) {
            Api.error(ex, "-1", "不能关注自己");
            return;
        }
        JsonObject row = followRow(store, uid, fuid);
        if ("1".equals(ex.param("act", ""))) {
            if (row == null) {
                row = new JsonObject();
                row.addProperty("uid", uid);
                row.addProperty("fuid", fuid);
                row.addProperty("time", Api.now());
                store.table("follows").add(row);
                MessageApi.send(store, fuid, uid, MessageApi.NOTIFICATION, 11, uid,
                        Store.text(store.user(uid), "name") + " 关注了你", "");
            }
        } else if (row != null) {
            store.table("follows").remove(row);
        }
        Api.ok(ex, store, "");
    }

    /**
     * GET follow/active?vuid=&t=&skip=&limit=: the users vuid follows, newest first; t "1" only
     * the teachers. follow_s tells whether the asking user follows each.
     */
    static void followed(Exchange ex, Store store) throws IOException {
        String vuid = ex.param("vuid", "");
        boolean teachersOnly = "1".equals(ex.param("t", ""));
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("follows")) {
            JsonObject user = store.user(Store.text(row, "fuid"));
            if (vuid.equals(Store.text(row, "uid")) && user != null
                    && (!teachersOnly || Store.number(user, "itr") == 1)) {
                users.add(0, user);
            }
        }
        Api.ok(ex, store, userPage(store, users, ex));
    }

    /** GET follow/passive?vuid=&skip=&limit=: the users following vuid, newest first. */
    static void fans(Exchange ex, Store store) throws IOException {
        String vuid = ex.param("vuid", "");
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("follows")) {
            JsonObject user = store.user(Store.text(row, "uid"));
            if (vuid.equals(Store.text(row, "fuid")) && user != null) {
                users.add(0, user);
            }
        }
        Api.ok(ex, store, userPage(store, users, ex));
    }

    /** Whether uid follows fuid. */
    public static boolean follows(Store store, String uid, String fuid) {
        return followRow(store, uid, fuid) != null;
    }

    private static JsonObject followRow(Store store, String uid, String fuid) {
        return store.find("follows", "uid", uid, "fuid", fuid);
    }

    /**
     * A user as Api.simpleUser shapes it, with follow_s ("1" / "0") as the viewer sees it (the
     * discover and critique lists); null for no user.
     */
    public static JsonObject card(Store store, JsonObject user, String viewer) {
        if (user == null) {
            return null;
        }
        JsonObject out = Api.simpleUser(user, Store.text(user, "id"));
        out.addProperty("follow_s", follows(store, viewer, Store.text(user, "id")) ? "1" : "0");
        return out;
    }

    /**
     * A user as the people lists read SimpleUser: the card with itr, vip, ybean and org_s as
     * numbers and the level (lv) too.
     */
    public static JsonObject simpleUser(Store store, JsonObject user, String viewer) {
        JsonObject out = card(store, user, viewer);
        for (String field : new String[] {"itr", "vip", "ybean", "org_s"}) {
            out.addProperty(field, Store.number(user, field));
        }
        out.addProperty("lv", level(user));
        return out;
    }

    private static JsonArray userPage(Store store, List<JsonObject> users, Exchange ex) {
        String viewer = ex.param("uid", "");
        JsonArray out = new JsonArray();
        for (JsonObject user : Api.page(users, ex, 20)) {
            out.add(simpleUser(store, user, viewer));
        }
        return out;
    }

    // ---- teacher and studio home pages ----

    /**
     * GET tzone/home?vuid=: a teacher's home page: card, cover, certificates, counts, works,
     * courses (the studio's once the teacher is its member), the studio (org_s: 0 none, 1
     * applied, 2 invited, 3 member; org is {} without one), career and specialties. A visit by
     * someone else counts.
     */
    static void teacherHome(Exchange ex, Store store) throws IOException {
        JsonObject user = store.user(ex.param("vuid", ""));
        if (user == null) {
            Api.error(ex, "-1", "该老师不存在");
            return;
        }
        String vuid = Store.text(user, "id");
        String viewer = ex.param("uid", "");
        countVisit(user, viewer);
        JsonObject data = home(store, user, viewer);
        data.addProperty("ybean", String.valueOf(Store.number(user, "ybean")));
        data.addProperty("visit_n", String.valueOf(Store.number(user, "visit_n")));
        data.addProperty("t_age", Store.number(user, "t_age"));
        JsonObject tie = studioTie(store, vuid);
        int orgStatus = tie == null ? 0 : Store.number(tie, "org_s");
        JsonObject org = tie == null ? null : store.user(Store.text(tie, "org"));
        data.addProperty("org_s", org == null ? 0 : orgStatus);
        data.add("org", org == null ? new JsonObject() : studioCard(store, org, viewer));
        boolean member = org != null && orgStatus == ProfileApi.ORG_MEMBER;
        data.add("course", courses(store, member ? Store.text(org, "id") : vuid, viewer));
        data.add("career", ProfileApi.careers(store, vuid));
        data.add("spec", ProfileApi.specNames(store, vuid));
        Api.ok(ex, store, data);
    }

    /**
     * GET gzone/home?vuid=: a studio's home page: card, cover, certificates, counts, works,
     * environment photos, courses and member teachers. A visit by someone else counts.
     */
    static void studioHome(Exchange ex, Store store) throws IOException {
        JsonObject user = store.user(ex.param("vuid", ""));
        if (user == null) {
            Api.error(ex, "-1", "该机构不存在");
            return;
        }
        String vuid = Store.text(user, "id");
        String viewer = ex.param("uid", "");
        countVisit(user, viewer);
        JsonObject data = home(store, user, viewer);
        data.addProperty("ybean", Store.number(user, "ybean"));
        data.addProperty("visit_n", Store.number(user, "visit_n"));
        data.addProperty("itr", Store.number(user, "itr"));
        data.addProperty("contact", Store.text(user, "contact"));
        data.add("env", ProfileApi.envs(store, vuid));
        data.add("course", courses(store, vuid, viewer));
        JsonArray teachers = new JsonArray();
        for (String tid : ProfileApi.orgTeachers(store, vuid)) {
            JsonObject teacher = store.user(tid);
            if (teacher != null) {
                teachers.add(simpleUser(store, teacher, viewer));
            }
        }
        data.add("teacher", teachers);
        Api.ok(ex, store, data);
    }

    /** What both home pages show: card, cover, certificates, counts, works, follow state. */
    private static JsonObject home(Store store, JsonObject user, String viewer) {
        String vuid = Store.text(user, "id");
        JsonObject data = Api.pick(user, "id", "name", "avatar", "address", "role", "school", "studio", "intro",
                "invcode", "t_address", "t_career", "t_faculty", "t_item", "t_object", "t_outcome");
        data.addProperty("vip", Store.number(user, "vip"));
        data.addProperty("lv", level(user));
        data.addProperty("follow_s", follows(store, viewer, vuid) ? 1 : 0);
        JsonObject cover = ProfileApi.cover(store, vuid);
        if (cover == null) {
            cover = new JsonObject();
            cover.addProperty("k", "");
            cover.addProperty("m", 0);
        }
        data.add("cover", cover);
        data.add("cert", ProfileApi.cert(store, vuid));
        JsonObject stat = new JsonObject();
        stat.addProperty("artwork", store.count("artworks", "uid", vuid));
        stat.addProperty("reply", store.count("answers", "uid", vuid));
        stat.addProperty("fans", store.count("follows", "fuid", vuid));
        stat.addProperty("fav", favourites(store, vuid));
        stat.addProperty("follow", store.count("follows", "uid", vuid));
        data.add("stat", stat);
        JsonArray works = new JsonArray();
        for (JsonObject row : Store.newestFirst(store.select("teacher_works", "uid", vuid))) {
            works.add(Store.text(row, "pic"));
        }
        data.add("myworks", works);
        return data;
    }

    /** The teacher's tie to a studio (ProfileApi's "members" row: applied, invited or member), or null. */
    private static JsonObject studioTie(Store store, String tid) {
        JsonObject tie = null;
        for (JsonObject row : store.table("members")) {
            if (tid.equals(Store.text(row, "tid")) && (tie == null || Store.number(row, "org_s") > Store.number(tie, "org_s"))) {
                tie = row;
            }
        }
        return tie;
    }

    /** A studio as the teacher's page shows it: card plus its teacher and course counts. */
    private static JsonObject studioCard(Store store, JsonObject org, String viewer) {
        String id = Store.text(org, "id");
        JsonObject card = simpleUser(store, org, viewer);
        card.addProperty("teacher_n", ProfileApi.orgTeachers(store, id).size());
        card.addProperty("course_n", store.count("courses", "uid", id));
        return card;
    }

    /** How many critique works and topic works the user keeps as favourites. */
    private static int favourites(Store store, String uid) {
        int n = store.count("artwork_favs", "uid", uid);
        for (JsonObject review : store.table("reviews")) {
            if (Store.contains(review.get("favs"), uid)) {
                n++;
            }
        }
        return n;
    }

    private static void countVisit(JsonObject user, String viewer) {
        if (!viewer.isEmpty() && !viewer.equals(Store.text(user, "id"))) {
            user.addProperty("visit_n", Store.number(user, "visit_n") + 1);
        }
    }

    // ---- courses ----

    /** POST course/add?name=&fee=&num=&time=&obj=&desc=: a new course of the user; answers it. */
    static void addCourse(Exchange ex, Store store) throws IOException {
        JsonObject owner = Api.loginUser(ex, store);
        if (owner == null) {
            return;
        }
        if (Store.number(owner, "itr") == 0) {
            Api.error(ex, "-1", "只有老师和机构才能开设课程");
            return;
        }
        String missing = missingCourseField(ex);
        if (missing != null) {
            Api.error(ex, "-1", missing);
            return;
        }
        JsonObject course = new JsonObject();
        course.addProperty("id", store.nextId());
        course.addProperty("uid", Store.text(owner, "id"));
        putCourseFields(course, ex);
        course.addProperty("order", 3);
        course.addProperty("ctime", Api.now());
        store.table("courses").add(course);
        Api.ok(ex, store, courseView(store, course, Store.text(owner, "id")));
    }

    /** PUT course/update?id=&name=&fee=&num=&time=&obj=&desc=: the owner changes the course. */
    static void updateCourse(Exchange ex, Store store) throws IOException {
        JsonObject course = ownCourse(ex, store);
        if (course == null) {
            return;
        }
        String missing = missingCourseField(ex);
        if (missing != null) {
            Api.error(ex, "-1", missing);
            return;
        }
        putCourseFields(course, ex);
        Api.ok(ex, store, "");
    }

    /** DELETE course/remove?id=: the owner deletes the course. */
    static void removeCourse(Exchange ex, Store store) throws IOException {
        JsonObject course = ownCourse(ex, store);
        if (course == null) {
            return;
        }
        store.table("courses").remove(course);
        Api.ok(ex, store, "");
    }

    /**
     * POST course/order/do?course=&fuid=&name=&tel=&address=&desc=: books a place. fuid is the
     * page it was booked from (the course owner's, or a member teacher's). Once per user, not
     * one's own course, not beyond the places offered. The owner is told (the "order" badge).
     */
    static void bookCourse(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonObject student = store.user(uid);
        if (student == null) {
            Api.error(ex, "-1", "请先登录");
            return;
        }
        JsonObject course = store.find("courses", "id", ex.param("course", ""));
        if (course == null) {
            Api.error(ex, "-1", "该课程已取消");
            return;
        }
        String owner = Store.text(course, "uid");
        if (owner.equals(uid)) {
            Api.error(ex, "-1", "不能预约自己的课程");
            return;
        }
        if (ex.param("name", "").trim().isEmpty() || ex.param("tel", "").trim().isEmpty()) {
            Api.error(ex, "-1", "请填写姓名和联系方式");
            return;
        }
        List<JsonObject> orders = ordersOf(store, Store.text(course, "id"));
        for (JsonObject order : orders) {
            if (uid.equals(Store.text(order, "uid"))) {
                Api.error(ex, "-2", "您已经预约过该课程");
                return;
            }
        }
        int places = Store.number(course, "num");
        if (places > 0 && orders.size() >= places) {
            Api.error(ex, "-3", "该课程名额已满");
            return;
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", store.nextId());
        order.addProperty("course", Store.text(course, "id"));
        order.addProperty("fuid", owner);
        order.addProperty("from", store.user(ex.param("fuid", "")) == null ? owner : ex.param("fuid"));
        order.addProperty("uid", uid);
        order.addProperty("name", ex.param("name", "").trim());
        order.addProperty("tel", ex.param("tel", "").trim());
        order.addProperty("address", ex.param("address", ""));
        order.addProperty("desc", ex.param("desc", ""));
        order.addProperty("time", Api.now());
        order.addProperty("read", 0);
        store.table("course_orders").add(order);
        JsonObject notice = MessageApi.send(store, owner, uid, MessageApi.NOTIFICATION, 17, Store.text(order, "id"),
                "预约了你的课程《" + Store.text(course, "name") + "》", "");
        notice.addProperty("badge", "order");
        Api.ok(ex, store, "");
    }

    /** GET course/order/list?course=&skip=&limit=: the course's bookings, newest first; its owner only. */
    static void courseBookings(Exchange ex, Store store) throws IOException {
        JsonObject course = store.find("courses", "id", ex.param("course", ""));
        if (course == null) {
            Api.error(ex, "-1", "该课程已取消");
            return;
        }
        if (!Store.text(course, "uid").equals(ex.param("uid", ""))) {
            Api.error(ex, "-1", "只有课程发布者可以查看报名学生");
            return;
        }
        List<JsonObject> orders = ordersOf(store, Store.text(course, "id"));
        JsonArray list = new JsonArray();
        for (JsonObject order : Api.page(Store.newestFirst(orders), ex, 10)) {
            list.add(orderView(store, order));
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", orders.size());
        data.add("list", list);
        Api.ok(ex, store, data);
    }

    /** The courses of the user, as the viewer sees them, oldest first (the pages show the newest on top). */
    private static JsonArray courses(Store store, String uid, String viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject course : store.table("courses")) {
            if (uid.equals(Store.text(course, "uid"))) {
                out.add(courseView(store, course, viewer));
            }
        }
        return out;
    }

    /** A course as the app's Course reads it: order_n bookings, order_s 1 if the viewer booked it. */
    public static JsonObject courseView(Store store, JsonObject course, String viewer) {
        JsonObject out = Api.pick(course, "id", "name", "fee", "num", "time", "obj", "desc");
        List<JsonObject> orders = ordersOf(store, Store.text(course, "id"));
        boolean booked = false;
        for (JsonObject order : orders) {
            booked |= viewer != null && viewer.equals(Store.text(order, "uid"));
        }
        out.addProperty("order_n", String.valueOf(orders.size()));
        out.addProperty("order_s", booked ? 1 : 0);
        out.addProperty("order", Store.number(course, "order"));
        JsonObject owner = store.user(Store.text(course, "uid"));
        if (owner != null) {
            out.add("user", Api.pick(owner, "id", "name", "avatar", "address"));
        }
        return out;
    }

    private static List<JsonObject> ordersOf(Store store, String courseId) {
        return store.select("course_orders", "course", courseId);
    }

    /** A booking as the bookings lists read it: the student, the form, the course and who referred. */
    private static JsonObject orderView(Store store, JsonObject order) {
        JsonObject out = Api.pick(order, "id", "name", "tel", "address", "desc", "time");
        out.addProperty("read", Store.number(order, "read"));
        JsonObject student = store.user(Store.text(order, "uid"));
        out.add("user", student == null ? new JsonObject() : simpleUser(store, student, ""));
        String fromId = Store.text(order, "from");
        JsonObject from = store.user(fromId);
        JsonObject fromUser = new JsonObject();
        fromUser.addProperty("id", fromId);
        fromUser.addProperty("name", from == null ? "" : Store.text(from, "name"));
        out.add("from_u", fromUser);
        JsonObject course = store.find("courses", "id", Store.text(order, "course"));
        out.addProperty("course", course == null ? "(已取消)" : Store.text(course, "name"));
        return out;
    }

    /** The course the asking user owns, or null after answering the refusal. */
    private static JsonObject ownCourse(Exchange ex, Store store) throws IOException {
        JsonObject course = store.find("courses", "id", ex.param("id", ""));
        if (course == null) {
            Api.error(ex, "-1", "该课程不存在");
            return null;
        }
        if (!Store.text(course, "uid").equals(ex.param("uid", ""))) {
            Api.error(ex, "-1", "只能修改自己的课程");
            return null;
        }
        return course;
    }

    private static String missingCourseField(Exchange ex) {
        if (ex.param("name", "").trim().isEmpty()) {
            return "请填写课程名称";
        }
        if (ex.param("fee", "").trim().isEmpty()) {
            return "请填写课程费用";
        }
        if (ex.param("num", "").trim().isEmpty()) {
            return "请填写班级人数";
        }
        return null;
    }

    private static void putCourseFields(JsonObject course, Exchange ex) {
        for (String field : new String[] {"name", "fee", "num", "time", "obj", "desc"}) {
            course.addProperty(field, ex.param(field, ""));
        }
    }

    // ---- books ----

    /** GET book/items: the book categories and difficulty levels, each [{id, name}]. */
    static void bookItems(Exchange ex, Store store) throws IOException {
        JsonObject data = new JsonObject();
        data.add("category", store.seed("book_categories").deepCopy());
        data.add("level", store.seed("book_levels").deepCopy());
        Api.ok(ex, store, data);
    }

    /** POST book/add?name=&pic=&fee=&category=&level=&url=&desc=: a book the user recommends; answers it. */
    static void addBook(Exchange ex, Store store) throws IOException {
        JsonObject owner = Api.loginUser(ex, store);
        if (owner == null) {
            return;
        }
        String missing = missingBookField(ex, store);
        if (missing != null) {
            Api.error(ex, "-1", missing);
            return;
        }
        JsonObject book = new JsonObject();
        book.addProperty("id", store.nextId());
        book.addProperty("uid", Store.text(owner, "id"));
        putBookFields(book, ex);
        book.addProperty("ctime", Api.now());
        store.table("books").add(book);
        Api.ok(ex, store, bookView(store, book));
    }

    /** PUT book/update?id=&...: the owner changes the book. */
    static void updateBook(Exchange ex, Store store) throws IOException {
        JsonObject book = ownBook(ex, store);
        if (book == null) {
            return;
        }
        String missing = missingBookField(ex, store);
        if (missing != null) {
            Api.error(ex, "-1", missing);
            return;
        }
        putBookFields(book, ex);
        Api.ok(ex, store, "");
    }

    /** DELETE book/remove?id=: the owner deletes the book. */
    static void removeBook(Exchange ex, Store store) throws IOException {
        JsonObject book = ownBook(ex, store);
        if (book == null) {
            return;
        }
        store.table("books").remove(book);
        Api.ok(ex, store, "");
    }

    /** GET book/list?vuid=&skip=&limit=: the user's books, newest first. */
    static void books(Exchange ex, Store store) throws IOException {
        List<JsonObject> mine = Store.newestFirst(store.select("books", "uid", ex.param("vuid", "")));
        JsonArray out = new JsonArray();
        for (JsonObject book : Api.page(mine, ex, 10)) {
            out.add(bookView(store, book));
        }
        Api.ok(ex, store, out);
    }

    /** A book as the app's BookBean.Book reads it, category and level as {id, name}. */
    private static JsonObject bookView(Store store, JsonObject book) {
        JsonObject out = Api.pick(book, "id", "uid", "name", "pic", "fee", "url", "desc");
        out.add("category", flag(store, "book_categories", Store.text(book, "category")));
        out.add("level", flag(store, "book_levels", Store.text(book, "level")));
        return out;
    }

    private static JsonObject flag(Store store, String seed, String id) {
        for (JsonElement row : store.seed(seed)) {
            if (id.equals(Store.text(row.getAsJsonObject(), "id"))) {
                return row.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private static JsonObject ownBook(Exchange ex, Store store) throws IOException {
        JsonObject book = store.find("books", "id", ex.param("id", ""));
        if (book == null) {
            Api.error(ex, "-1", "该书籍不存在");
            return null;
        }
        if (!Store.text(book, "uid").equals(ex.param("uid", ""))) {
            Api.error(ex, "-1", "只能修改自己推荐的书籍");
            return null;
        }
        return book;
    }

    private static String missingBookField(Exchange ex, Store store) {
        if (ex.param("name", "").trim().isEmpty()) {
            return "请填写书籍名称";
        }
        if (ex.param("pic", "").isEmpty()) {
            return "请上传书籍封面图片";
        }
        if (flag(store, "book_categories", ex.param("category", "")) == null) {
            return "请选择书籍类别";
        }
        if (flag(store, "book_levels", ex.param("level", "")) == null) {
            return "请选择书籍难度";
        }
        String url = ex.param("url", "");
        if (!url.isEmpty() && !url.startsWith("http://")) {
            return "购买网址必须以http://开始";
        }
        return null;
    }

    private static void putBookFields(JsonObject book, Exchange ex) {
        for (String field : new String[] {"name", "pic", "fee", "category", "level", "url", "desc"}) {
            book.addProperty(field, ex.param(field, ""));
        }
    }

    // ---- the workbench ----

    /**
     * The user's messages raising the given badge (the workbench's invite, ask, adopt, order),
     * newest first; the page asked for is marked read.
     */
    private static List<JsonObject> workbenchPage(Exchange ex, Store store, String badge) {
        List<JsonObject> all = Store.newestFirst(store.select("messages", "to", ex.param("uid", ""), "badge", badge));
        List<JsonObject> page = Api.page(all, ex, 20);
        for (JsonObject message : page) {
            message.addProperty("read", "1");
        }
        return page;
    }

    /**
     * GET workplace/invite?skip=&limit=: the invitations to review a work: [{id (the message, so
     * that message/remove refuses it), time, text, works (the work, as ReviewApi lists it)}].
     */
    static void workInvites(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonArray out = new JsonArray();
        for (JsonObject message : workbenchPage(ex, store, "invite")) {
            JsonObject review = store.find("reviews", "id", Store.text(message, "obj_id"));
            if (review != null) {
                JsonObject row = Api.pick(message, "id", "time", "text");
                row.add("works", ReviewApi.item(store, review, uid));
                out.add(row);
            }
        }
        Api.ok(ex, store, out);
    }

    /** GET workplace/ask?skip=&limit=: the follow-up questions: [{id (the message), time, text, rid (the answer), user}]. */
    static void workAsks(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonArray out = new JsonArray();
        for (JsonObject message : workbenchPage(ex, store, "ask")) {
            JsonObject asker = store.user(Store.text(message, "from"));
            if (asker != null) {
                JsonObject row = Api.pick(message, "id", "time", "text");
                row.addProperty("rid", Store.text(message, "obj_id"));
                row.add("user", simpleUser(store, asker, uid));
                out.add(row);
            }
        }
        Api.ok(ex, store, out);
    }

    /**
     * GET workplace/adopt?skip=&limit=: {count (the user's accepted answers), list (their works,
     * latest answer first)}; the acceptance notices count as read.
     */
    static void workAdopts(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        List<JsonObject> works = new ArrayList<JsonObject>();
        for (JsonObject answer : Store.newestFirst(store.table("answers"))) {
            JsonObject review = store.find("reviews", "id", Store.text(answer, "rid"));
            if (!uid.isEmpty() && uid.equals(Store.text(answer, "uid")) && Store.number(answer, "adopt") == 2 && review != null) {
                works.add(review);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject review : Api.page(works, ex, 20)) {
            list.add(ReviewApi.item(store, review, uid));
        }
        MessageApi.readAll(store, uid, "adopt");
        JsonObject data = new JsonObject();
        data.addProperty("count", works.size());
        data.add("list", list);
        Api.ok(ex, store, data);
    }

    /** GET workplace/order?skip=&limit=: the bookings of the user's courses, newest first; their notices count as read. */
    static void workOrders(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        List<JsonObject> orders = Store.newestFirst(store.select("course_orders", "fuid", uid));
        JsonArray out = new JsonArray();
        for (JsonObject order : Api.page(orders, ex, 20)) {
            out.add(orderView(store, order));
            order.addProperty("read", 1);
        }
        MessageApi.readAll(store, uid, "order");
        Api.ok(ex, store, out);
    }

    // ---- shared helpers ----

    /** The user's level: 1, and one more for each 100 beans, at most 10. */
    private static int level(JsonObject user) {
        return Math.min(10, 1 + Store.number(user, "ybean") / 100);
    }
}
