/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the discover tab's
 * endpoints. The discover home (sections) and its banners; the articles (news, daily study,
 * applying guide, score notices, and the latest of all); the image library (categories, their
 * pictures, search by keyword); the teacher and studio lists (recommended by province, most
 * active, most fans, most answers; famous studios, studios of a province); the top students;
 * user search; course search; the teachers' and studios' photo exhibitions (publish, list, like,
 * report). Following and booking a course are PeopleApi's (follow/do, course/order/do).
 *
 * What the app only reads is seed data in data.json: "discover_banners" {id, pic, type, name,
 * perms, title}, "articles" {id, section (news, learn, guide, score), type (12-15), title, cover,
 * visit_n, time, content} (the pages themselves are WebPages'), "pic_categories" {id, parent ("0"
 * for the top ones), name, cover}, "pics" {pic, title, category (a leaf category), tags[]}, and
 * "province_centers" {id, lat, lon} to place a position in a province.
 *
 * What users do is kept in tables:
 *   teacher_works  {id, uid, pic, ratio, text, color[3], time, visit, likes[uid]}
 *   reports        {what (the path), id, reason, uid, time}
 * and read from the other areas: "follows" {uid, fuid} and "courses" / "course_orders"
 * (PeopleApi), the scored mock tests in "reviews" (state 2) and the answers in "answers"
 * (ReviewApi). Teachers are users with itr 1 and studios users with itr 2; a user's province is
 * read from the address the profile screens store ("浙江省 杭州市").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class DiscoverApi {

    /** The discover home's sections, by the type the app opens them with (StudyDiscoverFragment). */
    static final int HIGH_SCORE_WORKS = 1;
    static final int TEACHER_WORKS = 2;
    static final int STUDIO_WORKS = 3;
    static final int RECOMMENDED_TEACHERS = 4;
    static final int RECOMMENDED_STUDIOS = 5;

    /** How many pictures or users a home section shows. */
    private static final int SECTION_SIZE = 6;

    private DiscoverApi() {
    }

    public static void register(Map<String, Api.Handler> routes) {
        routes.put("discover/home", DiscoverApi::home);
        routes.put("discover/banner", DiscoverApi::banners);
        routes.put("discover/news/list", (ex, store) -> articles(ex, store, "news"));
        routes.put("discover/learn/list", (ex, store) -> articles(ex, store, "learn"));
        routes.put("discover/guide/list", (ex, store) -> articles(ex, store, "guide"));
        routes.put("discover/score/list", (ex, store) -> articles(ex, store, "score"));
        routes.put("discover/info/lastest", (ex, store) -> articles(ex, store, null));
        routes.put("pics/category", DiscoverApi::categories);
        routes.put("pics/list", DiscoverApi::pictures);
        routes.put("discover/search", DiscoverApi::searchPictures);
        routes.put("discover/teacher/famous", DiscoverApi::recommendedTeachers);
        routes.put("discover/teacher/activity", (ex, store) -> ranked(ex, store, 1, "activity"));
        routes.put("discover/teacher/fans", (ex, store) -> ranked(ex, store, 1, "fans"));
        routes.put("discover/teacher/reply", (ex, store) -> ranked(ex, store, 1, "reply"));
        routes.put("discover/studio/famous", (ex, store) -> ranked(ex, store, 2, "fans"));
        routes.put("discover/studio/list", DiscoverApi::provinceStudios);
        routes.put("discover/painter/super", DiscoverApi::topStudents);
        routes.put("user/search", DiscoverApi::searchUsers);
        routes.put("course/search", DiscoverApi::searchCourses);
        routes.put("tzone/works/do", DiscoverApi::publishWork);
        routes.put("tzone/works/list", DiscoverApi::works);
        routes.put("tzone/works/like", DiscoverApi::likeWork);
        routes.put("tzone/works/report", DiscoverApi::reportWork);
    }

    // ---- discover home ----

    /**
     * GET discover/home: the five sections, each {title, type, users[], pic[]}: the week's
     * high-score works, the latest teacher works and studio works, the recommended teachers (most
     * answers first) and studios (most followers first).
     */
    static void home(Exchange ex, Store store) throws IOException {
        String viewer = ex.param("uid", "");
        JsonArray data = new JsonArray();
        data.add(section("高分优作", HIGH_SCORE_WORKS, highScorePictures(store), null));
        data.add(section("老师作品展", TEACHER_WORKS, workPictures(store, 1), null));
        data.add(section("画室作品展", STUDIO_WORKS, workPictures(store, 2), null));
        data.add(section("推荐老师", RECOMMENDED_TEACHERS, null, users(store, rank(store, members(store, 1, null), "reply"), viewer)));
        data.add(section("优秀画室", RECOMMENDED_STUDIOS, null, users(store, rank(store, members(store, 2, null), "fans"), viewer)));
        Api.ok(ex, store, data);
    }

    private static JsonObject section(String title, int type, JsonArray pics, JsonArray users) {
        JsonObject section = new JsonObject();
        section.addProperty("title", title);
        section.addProperty("type", type);
        section.add("users", users == null ? new JsonArray() : users);
        section.add("pic", pics == null ? new JsonArray() : pics);
        return section;
    }

    /** The pictures of the week's scored mock tests, best first (as discover/week lists them). */
    private static JsonArray highScorePictures(Store store) {
        long since = Api.now() - 7 * 24 * 3600;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("reviews")) {
            if (Store.number(row, "state") == 2 && longValue(row, "rtime") >= since && !Store.text(row, "pic").isEmpty()) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject row) -> Store.number(row, "score")).reversed());
        JsonArray pics = new JsonArray();
        for (int i = 0; i < rows.size() && i < SECTION_SIZE; i++) {
            pics.add(Store.text(rows.get(i), "pic"));
        }
        return pics;
    }

    /** The latest exhibition pictures of teachers (itr 1) or studios (itr 2). */
    private static JsonArray workPictures(Store store, int itr) {
        JsonArray pics = new JsonArray();
        List<JsonObject> works = store.table("teacher_works");
        for (int i = works.size() - 1; i >= 0 && pics.size() < SECTION_SIZE; i--) {
            JsonObject owner = store.user(Store.text(works.get(i), "uid"));
            if (owner != null && Store.number(owner, "itr") == itr) {
                pics.add(Store.text(works.get(i), "pic"));
            }
        }
        return pics;
    }

    private static JsonArray users(Store store, List<JsonObject> users, String viewer) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < users.size() && i < SECTION_SIZE; i++) {
            out.add(PeopleApi.card(store, users.get(i), viewer));
        }
        return out;
    }

    /** GET discover/banner: the banners of the discover header. */
    static void banners(Exchange ex, Store store) throws IOException {
        Api.ok(ex, store, store.seed("discover_banners").deepCopy());
    }

    // ---- articles ----

    /**
     * GET discover/{news,learn,guide,score}/list and discover/info/lastest?skip&limit: the
     * section's articles (all sections for null), newest first, each {id, title, cover, visit_n,
     * time, type}.
     */
    private static void articles(Exchange ex, Store store, String section) throws IOException {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement element : store.seed("articles")) {
            JsonObject article = element.getAsJsonObject();
            if (section == null || section.equals(Store.text(article, "section"))) {
                found.add(article);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject article) -> longValue(article, "time")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject article : Api.page(found, ex, 20)) {
            data.add(Api.pick(article, "id", "title", "cover", "visit_n", "time", "type"));
        }
        Api.ok(ex, store, data);
    }

    // ---- image library ----

    /**
     * GET pics/category?parent=: the categories under parent ("0" for the top ones), each with the
     * number of pictures under it and a cover.
     */
    static void categories(Exchange ex, Store store) throws IOException {
        String parent = ex.param("parent", "0");
        JsonArray data = new JsonArray();
        for (JsonElement element : store.seed("pic_categories")) {
            JsonObject category = element.getAsJsonObject();
            if (!parent.equals(Store.text(category, "parent"))) {
                continue;
            }
            List<JsonObject> pics = picturesUnder(store, Store.text(category, "id"));
            JsonObject out = Api.pick(category, "id", "name", "cover");
            out.addProperty("count", pics.size());
            if (Store.text(category, "cover").isEmpty() && !pics.isEmpty()) {
                out.addProperty("cover", Store.text(pics.get(0), "pic"));
            }
            data.add(out);
        }
        Api.ok(ex, store, data);
    }

    /** GET pics/list?category&skip&limit: the pictures under the category, each {pic, title, tags}. */
    static void pictures(Exchange ex, Store store) throws IOException {
        List<JsonObject> pics = picturesUnder(store, ex.param("category", ""));
        Api.ok(ex, store, pictureItems(Api.page(pics, ex, 20)));
    }

    /**
     * GET discover/search?keys&skip&limit: the pictures a keyword finds. A picture matches when its
     * title holds the keyword, or when the keyword is made up of the picture's tags and the names
     * of its categories ("素描陶罐" finds the pictures of 素描 tagged 陶罐); words split by spaces
     * must all match.
     */
    static void searchPictures(Exchange ex, Store store) throws IOException {
        String keys = ex.param("keys", "").trim();
        List<JsonObject> found = new ArrayList<JsonObject>();
        if (!keys.isEmpty()) {
            for (JsonElement element : store.seed("pics")) {
                JsonObject pic = element.getAsJsonObject();
                if (matches(store, pic, keys.split("\\s+"))) {
                    found.add(pic);
                }
            }
        }
        Api.ok(ex, store, pictureItems(Api.page(found, ex, 20)));
    }

    private static boolean matches(Store store, JsonObject pic, String[] terms) {
        List<String> words = new ArrayList<String>();
        for (JsonElement tag : array(pic, "tags")) {
            words.add(tag.getAsString());
        }
        for (JsonObject category = category(store, Store.text(pic, "category")); category != null;
                category = category(store, Store.text(category, "parent"))) {
            words.add(Store.text(category, "name"));
        }
        words.sort(Comparator.comparingInt(String::length).reversed());
        for (String term : terms) {
            String rest = term;
            for (String word : words) {
                if (!word.isEmpty()) {
                    rest = rest.replace(word, "");
                }
            }
            if (!Store.text(pic, "title").contains(term) && !rest.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The pictures whose category is this one or lies under it, in seed order. */
    private static List<JsonObject> picturesUnder(Store store, String categoryId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement element : store.seed("pics")) {
            JsonObject pic = element.getAsJsonObject();
            for (JsonObject category = category(store, Store.text(pic, "category")); category != null;
                    category = category(store, Store.text(category, "parent"))) {
                if (categoryId.equals(Store.text(category, "id"))) {
                    out.add(pic);
                    break;
                }
            }
        }
        return out;
    }

    private static JsonObject category(Store store, String id) {
        for (JsonElement element : store.seed("pic_categories")) {
            if (id.equals(Store.text(element.getAsJsonObject(), "id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray pictureItems(List<JsonObject> pics) {
        JsonArray out = new JsonArray();
        for (JsonObject pic : pics) {
            out.add(Api.pick(pic, "pic", "title", "tags"));
        }
        return out;
    }

    // ---- teachers, studios, students ----

    /**
     * GET discover/teacher/famous?pid&skip&limit: the recommended teachers of the province ("-1",
     * "0" or none: all), most answers first (the critique screens list them too).
     */
    static void recommendedTeachers(Exchange ex, Store store) throws IOException {
        String pid = ex.param("pid", "-1");
        Api.ok(ex, store, teacherItems(store, Api.page(rank(store, members(store, 1, pid), "reply"), ex, 20), ex.param("uid", "")));
    }

    /**
     * Teachers (itr 1) or studios (itr 2) of all provinces, ranked: "activity" the latest active
     * first (newest exhibition work or answer, else sign-up), "fans" most followers first,
     * "reply" most answers first.
     */
    private static void ranked(Exchange ex, Store store, int itr, String order) throws IOException {
        Api.ok(ex, store, teacherItems(store, Api.page(rank(store, members(store, itr, null), order), ex, 20), ex.param("uid", "")));
    }

    /**
     * GET discover/studio/list?pid&lat&lon&skip&limit: the studios of a province, data {city, list}.
     * pid "0" asks to be placed: the province nearest the position sent, else the one in the
     * asking user's address, else all provinces ({"-1", "全国"}).
     */
    static void provinceStudios(Exchange ex, Store store) throws IOException {
        JsonObject city = province(ex, store);
        JsonObject data = new JsonObject();
        data.add("city", city);
        data.add("list", teacherItems(store, Api.page(rank(store, members(store, 2, Store.text(city, "id")), "fans"), ex, 20),
                ex.param("uid", "")));
        Api.ok(ex, store, data);
    }

    /**
     * GET discover/painter/super?skip&limit: the top students, the best scored mock test first,
     * each {user, works[]} with the pictures of their latest works.
     */
    static void topStudents(Exchange ex, Store store) throws IOException {
        String viewer = ex.param("uid", "");
        List<JsonObject> students = new ArrayList<JsonObject>();
        for (JsonObject user : store.table("users")) {
            if (Store.number(user, "itr") == 0 && bestScore(store, Store.text(user, "id")) > 0) {
                students.add(user);
            }
        }
        students.sort(Comparator.comparingInt((JsonObject user) -> bestScore(store, Store.text(user, "id"))).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject student : Api.page(students, ex, 20)) {
            JsonArray works = new JsonArray();
            List<JsonObject> reviews = store.table("reviews");
            for (int i = reviews.size() - 1; i >= 0 && works.size() < SECTION_SIZE; i--) {
                JsonObject row = reviews.get(i);
                if (Store.text(student, "id").equals(Store.text(row, "uid")) && !Store.text(row, "pic").isEmpty()) {
                    works.add(Store.text(row, "pic"));
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("user", PeopleApi.card(store, student, viewer));
            entry.add("works", works);
            data.add(entry);
        }
        Api.ok(ex, store, data);
    }

    /**
     * GET user/search?key&itr&skip&limit: users of that kind (itr "0" students, "1" teachers, "2"
     * studios) whose name holds the key or whose phone is the key; an empty key finds them all.
     * A studio searching teachers, or a teacher searching studios, sees in org_s where the two
     * stand (ProfileApi: 0 none, 1 applied, 2 invited, 3 member).
     */
    static void searchUsers(Exchange ex, Store store) throws IOException {
        String key = ex.param("key", "").trim();
        int itr = ex.intParam("itr", 0);
        String viewer = ex.param("uid", "");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject user : store.table("users")) {
            if (Store.number(user, "itr") == itr && !Store.text(user, "name").isEmpty()
                    && (key.isEmpty() || Store.text(user, "name").contains(key) || key.equals(Store.text(user, "mobile")))) {
                found.add(user);
            }
        }
        JsonObject searcher = store.user(viewer);
        int searcherItr = searcher == null ? 0 : Store.number(searcher, "itr");
        JsonArray data = new JsonArray();
        for (JsonObject user : Api.page(found, ex, 20)) {
            JsonObject row = PeopleApi.card(store, user, viewer);
            if (searcherItr == 2 && itr == 1) {
                row.addProperty("org_s", ProfileApi.orgState(store, viewer, Store.text(user, "id")));
            } else if (searcherItr == 1 && itr == 2) {
                row.addProperty("org_s", ProfileApi.orgState(store, Store.text(user, "id"), viewer));
            }
            data.add(row);
        }
        Api.ok(ex, store, data);
    }

    // ---- courses ----

    /**
     * GET course/search?key&pid&lat&lon&skip&limit: the courses of the province's teachers and
     * studios whose name, description or owner's name holds the key, newest first, data {list,
     * city}. pid "0" is placed as in discover/studio/list; "-1" is all provinces.
     */
    static void searchCourses(Exchange ex, Store store) throws IOException {
        String key = ex.param("key", "").trim();
        String viewer = ex.param("uid", "");
        JsonObject city = province(ex, store);
        String pid = Store.text(city, "id");
        List<JsonObject> found = new ArrayList<JsonObject>();
        List<JsonObject> courses = store.table("courses");
        for (int i = courses.size() - 1; i >= 0; i--) {
            JsonObject course = courses.get(i);
            JsonObject owner = store.user(Store.text(course, "uid"));
            if (owner == null || !(allProvinces(pid) || pid.equals(provinceOf(store, owner)))) {
                continue;
            }
            if (key.isEmpty() || Store.text(course, "name").contains(key) || Store.text(course, "desc").contains(key)
                    || Store.text(owner, "name").contains(key)) {
                found.add(course);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject course : Api.page(found, ex, 20)) {
            list.add(PeopleApi.courseView(store, course, viewer));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("city", city);
        Api.ok(ex, store, data);
    }

    // ---- photo exhibitions ----

    /** POST tzone/works/do?pic&ratio&text: a teacher or studio adds an uploaded picture to their exhibition. */
    static void publishWork(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        if (Store.number(user, "itr") != 1 && Store.number(user, "itr") != 2) {
            Api.error(ex, "-1", "只有老师和画室可以发布作品");
            return;
        }
        String pic = ex.param("pic", "");
        if (pic.isEmpty()) {
            Api.error(ex, "-1", "请选择作品图片");
            return;
        }
        JsonObject work = new JsonObject();
        work.addProperty("id", store.nextId());
        work.addProperty("uid", Store.text(user, "id"));
        work.addProperty("pic", pic);
        work.addProperty("ratio", ex.param("ratio", "1"));
        work.addProperty("text", ex.param("text", ""));
        work.add("color", Uploads.averageColour(store.file(pic)));
        work.addProperty("time", Api.now());
        work.addProperty("visit", 0);
        work.add("likes", new JsonArray());
        store.table("teacher_works").add(work);
        Api.ok(ex, store, "");
    }

    /**
     * GET tzone/works/list?id&t&skip&limit: one teacher's or studio's works (id), or all teachers'
     * (t "1") or studios' (t "2") works, newest first. Each listing counts as a visit.
     */
    static void works(Exchange ex, Store store) throws IOException {
        String owner = ex.param("id", "");
        int itr = "2".equals(ex.param("t")) ? 2 : 1;
        String viewer = ex.param("uid", "");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> works = store.table("teacher_works");
        for (int i = works.size() - 1; i >= 0; i--) {
            JsonObject work = works.get(i);
            JsonObject user = store.user(Store.text(work, "uid"));
            if (user != null && (owner.isEmpty() ? Store.number(user, "itr") == itr : owner.equals(Store.text(user, "id")))) {
                rows.add(work);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject work : Api.page(rows, ex, 20)) {
            work.addProperty("visit", Store.number(work, "visit") + 1);
            JsonArray likes = array(work, "likes");
            JsonObject out = Api.pick(work, "id", "pic", "ratio", "text", "color", "time", "visit");
            out.addProperty("like_n", likes.size());
            out.addProperty("like_s", Store.contains(likes, viewer) ? 1 : 0);
            out.add("user", PeopleApi.card(store, store.user(Store.text(work, "uid")), viewer));
            data.add(out);
        }
        Api.ok(ex, store, data);
    }

    /** PUT tzone/works/like?id: the asking user likes the work, once. */
    static void likeWork(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        JsonObject work = store.find("teacher_works", "id", ex.param("id", ""));
        if (uid.isEmpty()) {
            Api.error(ex, "-1", "请先登录");
            return;
        }
        if (work == null) {
            Api.error(ex, "-1", "作品不存在");
            return;
        }
        JsonArray likes = array(work, "likes");
        if (Store.contains(likes, uid)) {
            Api.error(ex, "-1", "已经赞过了");
            return;
        }
        likes.add(uid);
        Api.ok(ex, store, "");
    }

    /** POST tzone/works/report?id&reason: kept for the moderators. */
    static void reportWork(Exchange ex, Store store) throws IOException {
        if (store.find("teacher_works", "id", ex.param("id", "")) == null) {
            Api.error(ex, "-1", "作品不存在");
            return;
        }
        Api.report(ex, store);
    }

    // ---- for tests: what the app has sent ----

    /** Copies of the rows of a table the discover screens write to ("teacher_works", "reports", "follows", "course_orders"). */
    public static List<JsonObject> rows(Store store, String table) {
        return store.copies(table);
    }

    // ---- shared shaping ----

    /** Users of the kind (itr) with a name, of the province (null, "", "-1" or "0": all), in sign-up order. */
    private static List<JsonObject> members(Store store, int itr, String pid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject user : store.table("users")) {
            if (Store.number(user, "itr") == itr && !Store.text(user, "name").isEmpty()
                    && (allProvinces(pid) || pid.equals(provinceOf(store, user)))) {
                out.add(user);
            }
        }
        return out;
    }

    /** Sorts (stably) by the order named: "reply" answers, "fans" followers, "activity" the latest activity. */
    private static List<JsonObject> rank(Store store, List<JsonObject> users, String order) {
        Comparator<JsonObject> by;
        if ("reply".equals(order)) {
            by = Comparator.comparingInt((JsonObject user) -> store.count("answers", "uid", Store.text(user, "id")));
        } else if ("fans".equals(order)) {
            by = Comparator.comparingInt((JsonObject user) -> store.count("follows", "fuid", Store.text(user, "id")));
        } else {
            by = Comparator.comparingLong((JsonObject user) -> lastActive(store, user));
        }
        users.sort(by.reversed());
        return users;
    }

    /** Rows of TeacherBean: {base: the user, ext: {works_n, reply_n, fans_n}}. */
    private static JsonArray teacherItems(Store store, List<JsonObject> users, String viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject user : users) {
            String id = Store.text(user, "id");
            JsonObject ext = new JsonObject();
            ext.addProperty("works_n", String.valueOf(store.count("teacher_works", "uid", id)));
            ext.addProperty("reply_n", String.valueOf(store.count("answers", "uid", id)));
            ext.addProperty("fans_n", String.valueOf(store.count("follows", "fuid", id)));
            JsonObject row = new JsonObject();
            row.add("base", PeopleApi.card(store, user, viewer));
            row.add("ext", ext);
            out.add(row);
        }
        return out;
    }

    /** The time of the user's newest exhibition work or answer, else when they signed up. */
    private static long lastActive(Store store, JsonObject user) {
        String id = Store.text(user, "id");
        long last = longValue(user, "ctime");
        for (JsonObject work : store.table("teacher_works")) {
            if (id.equals(Store.text(work, "uid"))) {
                last = Math.max(last, longValue(work, "time"));
            }
        }
        for (JsonObject answer : store.table("answers")) {
            if (id.equals(Store.text(answer, "uid"))) {
                last = Math.max(last, longValue(answer, "time"));
            }
        }
        return last;
    }

    private static int bestScore(Store store, String uid) {
        int best = 0;
        for (JsonObject row : store.table("reviews")) {
            if (uid.equals(Store.text(row, "uid")) && Store.number(row, "state") == 2) {
                best = Math.max(best, Store.number(row, "score"));
            }
        }
        return best;
    }

    /** The province the request means, as {id, name}: see provinceStudios. */
    private static JsonObject province(Exchange ex, Store store) {
        String pid = ex.param("pid", "-1");
        if ("0".equals(pid)) {
            pid = nearestProvince(store, ex.param("lat", "0"), ex.param("lon", "0"));
            if (pid.isEmpty()) {
                pid = provinceOf(store, store.user(ex.param("uid", "")));
            }
        }
        return city(store, pid);
    }

    /** The province as {id, name}, or {"-1", "全国"} (all provinces) for an id the seed does not have. */
    public static JsonObject city(Store store, String pid) {
        JsonObject out = new JsonObject();
        for (JsonElement element : store.seed("provinces")) {
            if (pid.equals(Store.text(element.getAsJsonObject(), "id"))) {
                out.addProperty("id", pid);
                out.addProperty("name", Store.text(element.getAsJsonObject(), "name"));
                return out;
            }
        }
        out.addProperty("id", "-1");
        out.addProperty("name", "全国");
        return out;
    }

    /** The id of the province whose centre is nearest the position, "" for no position (0, 0). */
    private static String nearestProvince(Store store, String lat, String lon) {
        double y;
        double x;
        try {
            y = Double.parseDouble(lat);
            x = Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            return "";
        }
        if (y == 0 && x == 0) {
            return "";
        }
        String nearest = "";
        double best = Double.MAX_VALUE;
        for (JsonElement element : store.seed("province_centers")) {
            JsonObject centre = element.getAsJsonObject();
            double dy = centre.get("lat").getAsDouble() - y;
            double dx = centre.get("lon").getAsDouble() - x;
            if (dy * dy + dx * dx < best) {
                best = dy * dy + dx * dx;
                nearest = Store.text(centre, "id");
            }
        }
        return nearest;
    }

    /** The province id of the user's address ("浙江省 杭州市"), by province or city name; "" if none. */
    private static String provinceOf(Store store, JsonObject user) {
        String address = user == null ? "" : Store.text(user, "address");
        if (address.trim().isEmpty()) {
            return "";
        }
        for (JsonElement element : store.seed("provinces")) {
            String name = Store.text(element.getAsJsonObject(), "name");
            if (!name.isEmpty() && address.contains(name)) {
                return Store.text(element.getAsJsonObject(), "id");
            }
        }
        for (JsonElement element : store.seed("cities")) {
            String name = Store.text(element.getAsJsonObject(), "name");
            if (!name.isEmpty() && address.contains(name)) {
                return Store.text(element.getAsJsonObject(), "province");
            }
        }
        return "";
    }

    /** Whether the pid asks for all provinces: null, "", "-1" or "0". */
    public static boolean allProvinces(String pid) {
        return pid == null || pid.isEmpty() || "-1".equals(pid) || "0".equals(pid);
    }

    private static JsonArray array(JsonObject row, String field) {
        JsonElement value = row.get(field);
        if (value == null || !value.isJsonArray()) {
            JsonArray empty = new JsonArray();
            row.add(field, empty);
            return empty;
        }
        return value.getAsJsonArray();
    }

    private static long longValue(JsonObject row, String field) {
        try {
            return Long.parseLong(Store.text(row, field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
