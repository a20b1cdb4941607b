/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the profile side of
 * teachers and studios, and the task box. Certificates (tzone/cert/*), teaching specialties
 * (tzone/spec/*), career history (tzone/career/*), the cover (tzone/cover/do), a studio's
 * teachers (gzone/teacher/*, and a teacher's side of it: tzone/org/*), its environment photos
 * (gzone/env/*) and teaching results (gzone/gain/*), the daily sign-in and task list (mission/*)
 * and the user's invite code (invite/code/gen). The lists of a user's favourite critique works and
 * topic works, and of the works a teacher has answered, are read from what ReviewApi ("reviews",
 * "answers") and CircleApi ("artworks", "artwork_favs") keep. Profile fields themselves go through
 * user/update (AccountApi).
 *
 * Tables (rows are kept per user "uid"):
 *   certs    {uid, kind (identity, edu, seniority), k, s}   s: 0 none, 1 checking, 2 certified, 3 refused
 *   specs    {uid, group, child}                            the teacher's chosen specialties
 *   careers  {id, uid, time, desc}
 *   covers   {uid, k, m}                                    m 0 an image key, 1 a voice key
 *   members  {org, tid, org_s, time}                        org_s 1 applied, 2 invited, 3 member
 *   envs     {uid, pic, time}
 *   gains    {id, uid, name, rank, year, college, pic, time}
 *   checkins {uid, day}                                     day as yyyy-MM-dd
 *   task_pays {uid, task}                                   the tasks whose beans were paid
 * and the user's own invite code as the user's "invcode".
 * The home pages (tzone/home, gzone/home) read these through the public helpers below.
 * Specialty groups are seed data ("teacher_specs" in data.json).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class ProfileApi {

    /** The certificate kinds, as tzone/home's cert object names them. */
    public static final List<String> CERT_KINDS = Arrays.asList("identity", "edu", "seniority");
    public static final int CERT_NONE = 0;
    public static final int CERT_CHECKING = 1;
    public static final int CERT_OK = 2;
    public static final int CERT_REFUSED = 3;

    /** A studio's teacher: applied to join, invited by the studio, or a member. */
    public static final int ORG_APPLIED = 1;
    public static final int ORG_INVITED = 2;
    public static final int ORG_MEMBER = 3;

    /** At most this many specialties (TeacherFavActicity's MAX_FAV_COUNT). */
    private static final int MAX_SPECS = 8;

    /** Beans for each task of the task box, by its key in mission/list. */
    private static final String[] TASKS = {"checkin", "artwork_create", "review_reply", "review_adopt", "share_works",
            "misson_school", "misson_studio", "checkin_n", "invite_n", "misson_mobile"};
    private static final int[] TASK_BEANS = {5, 10, 10, 10, 5, 10, 10, 20, 50, 20};
    /** checkin_n is done after this many sign-ins, invite_n after this many invited friends. */
    private static final int CHECKINS_NEEDED = 3;
    private static final int INVITES_NEEDED = 5;

    private static final Random RANDOM = new Random();

    private ProfileApi() {
    }

    public static void register(Map<String, Api.Handler> routes) {
        routes.put("tzone/cert/identity", (ex, store) -> certify(ex, store, "identity"));
        routes.put("tzone/cert/edu", (ex, store) -> certify(ex, store, "edu"));
        routes.put("tzone/cert/seniority", (ex, store) -> certify(ex, store, "seniority"));
        routes.put("tzone/spec/list", ProfileApi::specList);
        routes.put("tzone/spec/do", ProfileApi::specDo);
        routes.put("tzone/career/add", ProfileApi::careerAdd);
        routes.put("tzone/career/remove", ProfileApi::careerRemove);
        routes.put("tzone/cover/do", ProfileApi::coverDo);
        routes.put("tzone/org/add", ProfileApi::orgApply);
        routes.put("tzone/org/remove", ProfileApi::orgLeave);
        routes.put("tzone/org/audit", ProfileApi::orgAnswerInvite);
        routes.put("gzone/teacher/list", ProfileApi::teacherList);
        routes.put("gzone/teacher/add", ProfileApi::teacherInvite);
        routes.put("gzone/teacher/remove", ProfileApi::teacherRemove);
        routes.put("gzone/teacher/audit", ProfileApi::teacherAudit);
        routes.put("gzone/env/add", ProfileApi::envAdd);
        routes.put("gzone/env/remove", ProfileApi::envRemove);
        routes.put("gzone/gain/list", ProfileApi::gainList);
        routes.put("gzone/gain/add", ProfileApi::gainAdd);
        routes.put("gzone/gain/update", ProfileApi::gainUpdate);
        routes.put("gzone/gain/remove", ProfileApi::gainRemove);
        routes.put("mission/list", ProfileApi::missionList);
        routes.put("mission/checkin/do", ProfileApi::checkin);
        routes.put("invite/code/gen", ProfileApi::inviteCode);
        routes.put("myzone/review/favorite", ProfileApi::favouriteReviews);
        routes.put("myzone/artwork/favorite", ProfileApi::favouriteArtworks);
        routes.put("tzone/reply/list", ProfileApi::answeredReviews);
    }

    // ---- certificates ----

    /**
     * PUT tzone/cert/{identity,edu,seniority}: pic = the uploaded photo's key. Files it for checking
     * (s 1); refused while one of that kind is being checked or once it is certified.
     */
    static void certify(Exchange ex, Store store, String kind) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        String pic = ex.param("pic", "");
        if (pic.isEmpty()) {
            Api.error(ex, "-1", "请上传证件图片");
            return;
        }
        JsonObject cert = certRow(store, Store.text(user, "id"), kind);
        int s = cert.get("s").getAsInt();
        if (s == CERT_CHECKING) {
            Api.error(ex, "-2", "认证信息正在审核中,请勿重复上传");
            return;
        }
        if (s == CERT_OK) {
            Api.error(ex, "-2", "已经认证通过");
            return;
        }
        cert.addProperty("k", pic);
        cert.addProperty("s", CERT_CHECKING);
        Api.ok(ex, store, "");
    }

    /** The user's certificates as the home pages send them: {identity, edu, seniority: {k, s}}. */
    public static JsonObject cert(Store store, String uid) {
        JsonObject cert = new JsonObject();
        for (String kind : CERT_KINDS) {
            JsonObject row = certRow(store, uid, kind);
            cert.add(kind, Api.pick(row, "k", "s"));
        }
        return cert;
    }

    /** Sets a certificate's state, as the app maker's staff would after checking it. */
    public static void setCert(Store store, String uid, String kind, int s) {
        synchronized (store) {
            certRow(store, uid, kind).addProperty("s", s);
        }
    }

    private static JsonObject certRow(Store store, String uid, String kind) {
        JsonObject row = store.find("certs", "uid", uid, "kind", kind);
        if (row != null) {
            return row;
        }
        row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("kind", kind);
        row.addProperty("k", "");
        row.addProperty("s", CERT_NONE);
        store.table("certs").add(row);
        return row;
    }

    // ---- specialties ----

    /** GET tzone/spec/list: the groups [{id, name, idx, children [{id, name, select}]}], chosen ones select 1. */
    static void specList(Exchange ex, Store store) throws IOException {
        String uid = ex.param("uid", "");
        Set<String> chosen = chosenSpecs(store, uid);
        JsonArray out = new JsonArray();
        for (JsonElement g : store.seed("teacher_specs")) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            for (JsonElement c : group.getAsJsonArray("children")) {
                JsonObject child = c.getAsJsonObject();
                child.addProperty("select", chosen.contains(Store.text(group, "id") + "/" + Store.text(child, "id")) ? 1 : 0);
            }
            out.add(group);
        }
        Api.ok(ex, store, out);
    }

    /**
     * PUT tzone/spec/do: tags = [{"id": group, "children": [child ids]}] (a group may come more than
     * once: the union counts). Replaces the teacher's specialties; 1 to 8 known ones.
     */
    static void specDo(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        Set<String> chosen = new LinkedHashSet<String>();
        try {
            for (JsonElement g : JsonParser.parseString(ex.param("tags", "")).getAsJsonArray()) {
                JsonObject group = g.getAsJsonObject();
                for (JsonElement child : group.getAsJsonArray("children")) {
                    String key = Store.text(group, "id") + "/" + child.getAsString();
                    if (specName(store, key) == null) {
                        Api.error(ex, "-1", "没有这个特长: " + key);
                        return;
                    }
                    chosen.add(key);
                }
            }
        } catch (RuntimeException e) {
            Api.error(ex, "-1", "特长数据有误");
            return;
        }
        if (chosen.isEmpty()) {
            Api.error(ex, "-1", "至少选择一项特长");
            return;
        }
        if (chosen.size() > MAX_SPECS) {
            Api.error(ex, "-1", String.format("最多设置%d项特长", MAX_SPECS));
            return;
        }
        String uid = Store.text(user, "id");
        store.table("specs").removeIf(row -> uid.equals(Store.text(row, "uid")));
        for (String key : chosen) {
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("group", key.substring(0, key.indexOf('/')));
            row.addProperty("child", key.substring(key.indexOf('/') + 1));
            store.table("specs").add(row);
        }
        Api.ok(ex, store, "");
    }

    /** The names of the teacher's specialties, in the order chosen (tzone/home's spec). */
    public static JsonArray specNames(Store store, String uid) {
        JsonArray names = new JsonArray();
        for (String key : chosenSpecs(store, uid)) {
            names.add(specName(store, key));
        }
        return names;
    }

    private static Set<String> chosenSpecs(Store store, String uid) {
        Set<String> chosen = new LinkedHashSet<String>();
        for (JsonObject row : store.select("specs", "uid", uid)) {
            chosen.add(Store.text(row, "group") + "/" + Store.text(row, "child"));
        }
        return chosen;
    }

    /** The name of "group/child", or null if the seed has no such specialty. */
    private static String specName(Store store, String key) {
        for (JsonElement g : store.seed("teacher_specs")) {
            JsonObject group = g.getAsJsonObject();
            for (JsonElement c : group.getAsJsonArray("children")) {
                JsonObject child = c.getAsJsonObject();
                if (key.equals(Store.text(group, "id") + "/" + Store.text(child, "id"))) {
                    return Store.text(child, "name");
                }
            }
        }
        return null;
    }

    // ---- career history and cover ----

    /** POST tzone/career/add: time, desc → data {id}. */
    static void careerAdd(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        String time = ex.param("time", "").trim();
        String desc = ex.param("desc", "").trim();
        if (time.isEmpty() || desc.isEmpty()) {
            Api.error(ex, "-1", "请填写时间和经历");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", store.nextId());
        row.addProperty("uid", Store.text(user, "id"));
        row.addProperty("time", time);
        row.addProperty("desc", desc);
        store.table("careers").add(row);
        Api.ok(ex, store, Api.pick(row, "id"));
    }

    /** DELETE tzone/career/remove: id, one of the user's own records. */
    static void careerRemove(Exchange ex, Store store) throws IOException {
        removeOwn(ex, store, "careers", "该经历不存在");
    }

    /** The teacher's career records, oldest first, as [{id, time, desc}] (tzone/home's career). */
    public static JsonArray careers(Store store, String uid) {
        JsonArray out = new JsonArray();
        for (JsonObject row : store.select("careers", "uid", uid)) {
            out.add(Api.pick(row, "id", "time", "desc"));
        }
        return out;
    }

    /** PUT tzone/cover/do: m (0 image, 1 voice), k = the key. */
    static void coverDo(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        String k = ex.param("k", "");
        if (k.isEmpty()) {
            Api.error(ex, "-1", "请上传封面");
            return;
        }
        String uid = Store.text(user, "id");
        JsonObject cover = store.find("covers", "uid", uid);
        if (cover == null) {
            cover = new JsonObject();
            cover.addProperty("uid", uid);
            store.table("covers").add(cover);
        }
        cover.addProperty("k", k);
        cover.addProperty("m", ex.intParam("m", 0));
        Api.ok(ex, store, "");
    }

    /** The user's cover {k, m}, or null if none was set (the home pages' cover). */
    public static JsonObject cover(Store store, String uid) {
        JsonObject cover = store.find("covers", "uid", uid);
        return cover == null ? null : Api.pick(cover, "k", "m");
    }

    // ---- a studio's teachers ----

    /**
     * GET gzone/teacher/list: vuid (the studio; the asking user if empty), skip, limit →
     * {list0: teachers who applied or were invited (only the studio itself sees these), list1:
     * one page of members}. skip counts the rows the app already shows, list0 included.
     */
    static void teacherList(Exchange ex, Store store) throws IOException {
        String org = ex.param("vuid", ex.param("uid", ""));
        boolean own = org.equals(ex.param("uid", ""));
        JsonArray list0 = new JsonArray();
        List<JsonObject> members = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("members")) {
            if (!org.equals(Store.text(row, "org"))) {
                continue;
            }
            if (row.get("org_s").getAsInt() == ORG_MEMBER) {
                members.add(row);
            } else if (own) {
                JsonObject teacher = teacherCard(store, row);
                if (teacher != null) {
                    list0.add(teacher);
                }
            }
        }
        int skip = Math.max(0, ex.intParam("skip", 0) - (ex.intParam("skip", 0) > 0 ? list0.size() : 0));
        int limit = ex.intParam("limit", 20);
        JsonArray list1 = new JsonArray();
        for (int i = skip; i < members.size() && list1.size() < limit; i++) {
            JsonObject teacher = teacherCard(store, members.get(i));
            if (teacher != null) {
                list1.add(teacher);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list0", list0);
        data.add("list1", list1);
        Api.ok(ex, store, data);
    }

    /** POST gzone/teacher/add: tid. The studio invites a teacher (org_s 2), or takes in one who applied. */
    static void teacherInvite(Exchange ex, Store store) throws IOException {
        JsonObject org = Api.loginUser(ex, store);
        if (org == null) {
            return;
        }
        JsonObject teacher = store.user(ex.param("tid"));
        if (teacher == null || Store.text(teacher, "itr").equals("2")) {
            Api.error(ex, "-1", "只能邀请老师加入");
            return;
        }
        String orgId = Store.text(org, "id");
        JsonObject row = membership(store, orgId, Store.text(teacher, "id"));
        if (row != null && row.get("org_s").getAsInt() == ORG_MEMBER) {
            Api.error(ex, "-2", "该老师已经是成员了");
            return;
        }
        String otherOrg = orgOf(store, Store.text(teacher, "id"));
        if (otherOrg != null) {
            Api.error(ex, "-2", "该老师已加入其他机构");
            return;
        }
        if (row == null) {
            row = addMembership(store, orgId, Store.text(teacher, "id"), ORG_INVITED);
        } else if (row.get("org_s").getAsInt() == ORG_APPLIED) {
            row.addProperty("org_s", ORG_MEMBER);
        }
        Api.ok(ex, store, "");
    }

    /** DELETE gzone/teacher/remove: tid. The studio removes a member (or withdraws an invitation). */
    static void teacherRemove(Exchange ex, Store store) throws IOException {
        JsonObject org = Api.loginUser(ex, store);
        if (org == null) {
            return;
        }
        JsonObject row = membership(store, Store.text(org, "id"), ex.param("tid", ""));
        if (row == null) {
            Api.error(ex, "-1", "该老师不在机构中");
            return;
        }
        store.table("members").remove(row);
        Api.ok(ex, store, "");
    }

    /** POST gzone/teacher/audit: tid, act "1" takes in a teacher who applied (org_s 3), "0" turns the application down. */
    static void teacherAudit(Exchange ex, Store store) throws IOException {
        JsonObject org = Api.loginUser(ex, store);
        if (org == null) {
            return;
        }
        JsonObject row = membership(store, Store.text(org, "id"), ex.param("tid", ""));
        if (row == null || row.get("org_s").getAsInt() != ORG_APPLIED) {
            Api.error(ex, "-1", "没有该老师的申请");
            return;
        }
        answer(store, row, "1".equals(ex.param("act")));
        Api.ok(ex, store, "");
    }

    /** POST tzone/org/add: org. A teacher applies to join a studio (org_s 1), or accepts its invitation. */
    static void orgApply(Exchange ex, Store store) throws IOException {
        JsonObject teacher = Api.loginUser(ex, store);
        if (teacher == null) {
            return;
        }
        JsonObject org = store.user(ex.param("org"));
        if (org == null || !Store.text(org, "itr").equals("2")) {
            Api.error(ex, "-1", "该机构不存在");
            return;
        }
        String tid = Store.text(teacher, "id");
        JsonObject row = membership(store, Store.text(org, "id"), tid);
        String current = orgOf(store, tid);
        if (current != null) {
            Api.error(ex, "-2", current.equals(Store.text(org, "id")) ? "你已经是该机构的成员了" : "你已加入其他机构");
            return;
        }
        if (row == null) {
            addMembership(store, Store.text(org, "id"), tid, ORG_APPLIED);
        } else if (row.get("org_s").getAsInt() == ORG_INVITED) {
            row.addProperty("org_s", ORG_MEMBER);
        }
        Api.ok(ex, store, "");
    }

    /** DELETE tzone/org/remove: org. The teacher leaves the studio (or withdraws an application). */
    static void orgLeave(Exchange ex, Store store) throws IOException {
        JsonObject teacher = Api.loginUser(ex, store);
        if (teacher == null) {
            return;
        }
        JsonObject row = membership(store, ex.param("org", ""), Store.text(teacher, "id"));
        if (row == null) {
            Api.error(ex, "-1", "你不在该机构中");
            return;
        }
        store.table("members").remove(row);
        Api.ok(ex, store, "");
    }

    /** POST tzone/org/audit: org, act "1" accepts the studio's invitation, "0" declines it. */
    static void orgAnswerInvite(Exchange ex, Store store) throws IOException {
        JsonObject teacher = Api.loginUser(ex, store);
        if (teacher == null) {
            return;
        }
        JsonObject row = membership(store, ex.param("org", ""), Store.text(teacher, "id"));
        if (row == null || row.get("org_s").getAsInt() != ORG_INVITED) {
            Api.error(ex, "-1", "没有该机构的邀请");
            return;
        }
        answer(store, row, "1".equals(ex.param("act")));
        Api.ok(ex, store, "");
    }

    /** The studio a teacher is a member of (org_s 3), or null. */
    public static String orgOf(Store store, String tid) {
        for (JsonObject row : store.table("members")) {
            if (tid.equals(Store.text(row, "tid")) && row.get("org_s").getAsInt() == ORG_MEMBER) {
                return Store.text(row, "org");
            }
        }
        return null;
    }

    /** A teacher's state towards a studio: 0 none, 1 applied, 2 invited, 3 member. */
    public static int orgState(Store store, String org, String tid) {
        JsonObject row = membership(store, org, tid);
        return row == null ? 0 : row.get("org_s").getAsInt();
    }

    /** The ids of a studio's member teachers, in joining order. */
    public static List<String> orgTeachers(Store store, String org) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject row : store.table("members")) {
            if (org.equals(Store.text(row, "org")) && row.get("org_s").getAsInt() == ORG_MEMBER) {
                ids.add(Store.text(row, "tid"));
            }
        }
        return ids;
    }

    private static void answer(Store store, JsonObject row, boolean accept) {
        if (accept) {
            row.addProperty("org_s", ORG_MEMBER);
            row.addProperty("time", Api.now());
        } else {
            store.table("members").remove(row);
        }
    }

    private static JsonObject membership(Store store, String org, String tid) {
        return store.find("members", "org", org, "tid", tid);
    }

    private static JsonObject addMembership(Store store, String org, String tid, int state) {
        JsonObject row = new JsonObject();
        row.addProperty("org", org);
        row.addProperty("tid", tid);
        row.addProperty("org_s", state);
        row.addProperty("time", Api.now());
        store.table("members").add(row);
        return row;
    }

    /** A roster row: the teacher as SimpleUser with the membership state. */
    private static JsonObject teacherCard(Store store, JsonObject membership) {
        JsonObject teacher = store.user(Store.text(membership, "tid"));
        if (teacher == null) {
            return null;
        }
        JsonObject card = Api.simpleUser(teacher, Store.text(teacher, "id"));
        card.addProperty("org_s", membership.get("org_s").getAsInt());
        return card;
    }

    // ---- a studio's environment and teaching results ----

    /** POST gzone/env/add: pic = an uploaded photo's key. */
    static void envAdd(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        String pic = ex.param("pic", "");
        if (pic.isEmpty()) {
            Api.error(ex, "-1", "请上传图片");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("uid", Store.text(user, "id"));
        row.addProperty("pic", pic);
        row.addProperty("time", Api.now());
        store.table("envs").add(row);
        Api.ok(ex, store, "");
    }

    /** DELETE gzone/env/remove: pic, one of the user's own photos. */
    static void envRemove(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        JsonObject row = store.find("envs", "uid", Store.text(user, "id"), "pic", ex.param("pic", ""));
        if (row == null) {
            Api.error(ex, "-1", "图片不存在");
            return;
        }
        store.table("envs").remove(row);
        Api.ok(ex, store, "");
    }

    /** The studio's environment photo keys, newest first (gzone/home's env). */
    public static JsonArray envs(Store store, String uid) {
        JsonArray out = new JsonArray();
        for (JsonObject row : Store.newestFirst(store.select("envs", "uid", uid))) {
            out.add(Store.text(row, "pic"));
        }
        return out;
    }

    /** GET gzone/gain/list: vuid (the asking user if empty), skip, limit → [{id, uid, name, rank, year, college, pic}], newest first. */
    static void gainList(Exchange ex, Store store) throws IOException {
        String uid = ex.param("vuid", ex.param("uid", ""));
        List<JsonObject> mine = Store.newestFirst(store.select("gains", "uid", uid));
        JsonArray out = new JsonArray();
        for (JsonObject row : Api.page(mine, ex, 20)) {
            out.add(Api.pick(row, "id", "uid", "name", "rank", "year", "college", "pic"));
        }
        Api.ok(ex, store, out);
    }

    /** POST gzone/gain/add: name, rank, year, college, pic → data = the new result. */
    static void gainAdd(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        JsonObject row = new JsonObject();
        if (!fillGain(ex, row)) {
            return;
        }
        row.addProperty("id", store.nextId());
        row.addProperty("uid", Store.text(user, "id"));
        row.addProperty("time", Api.now());
        store.table("gains").add(row);
        Api.ok(ex, store, Api.pick(row, "id", "uid", "name", "rank", "year", "college", "pic"));
    }

    /** PUT gzone/gain/update: id and the fields, of one of the user's own results. */
    static void gainUpdate(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        JsonObject row = store.find("gains", "id", ex.param("id"));
        if (row == null || !Store.text(row, "uid").equals(Store.text(user, "id"))) {
            Api.error(ex, "-1", "该成果不存在");
            return;
        }
        JsonObject edited = row.deepCopy();
        if (fillGain(ex, edited)) {
            for (Map.Entry<String, JsonElement> field : edited.entrySet()) {
                row.add(field.getKey(), field.getValue());
            }
            Api.ok(ex, store, "");
        }
    }

    /** DELETE gzone/gain/remove: id. */
    static void gainRemove(Exchange ex, Store store) throws IOException {
        removeOwn(ex, store, "gains", "该成果不存在");
    }

    /** Checks and copies name, rank, year, college, pic into the row; answers the refusal if any. */
    private static boolean fillGain(Exchange ex, JsonObject row) throws IOException {
        String name = ex.param("name", "").trim();
        String college = ex.param("college", "").trim();
        String pic = ex.param("pic", "");
        int year = ex.intParam("year", -1);
        int rank = ex.param("rank", "").trim().isEmpty() ? 0 : ex.intParam("rank", -1);
        if (name.isEmpty() || college.isEmpty() || pic.isEmpty()) {
            Api.error(ex, "-1", "请填写学生姓名、报考学校并上传证件");
            return false;
        }
        if (year < 1900 || year > 2100 || rank < 0) {
            Api.error(ex, "-1", "届别或名次有误");
            return false;
        }
        row.addProperty("name", name);
        row.addProperty("rank", rank);
        row.addProperty("year", year);
        row.addProperty("college", college);
        row.addProperty("pic", pic);
        return true;
    }

    // ---- a user's lists of works ----

    /** GET myzone/review/favorite: vuid, skip, limit → the critique works the user keeps as favourites, newest first. */
    static void favouriteReviews(Exchange ex, Store store) throws IOException {
        String vuid = ex.param("vuid", ex.param("uid", ""));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.table("reviews")) {
            if (Store.contains(row.get("favs"), vuid)) {
                rows.add(0, row);
            }
        }
        Api.ok(ex, store, reviewItems(store, rows, ex));
    }

    /** GET tzone/reply/list: vuid, skip, limit → the critique works the teacher has answered, latest answer first. */
    static void answeredReviews(Exchange ex, Store store) throws IOException {
        String vuid = ex.param("vuid", ex.param("uid", ""));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> answers = store.table("answers");
        for (int i = answers.size() - 1; i >= 0; i--) {
            JsonObject review = vuid.equals(Store.text(answers.get(i), "uid"))
                    ? store.find("reviews", "id", Store.text(answers.get(i), "rid")) : null;
            if (review != null && !rows.contains(review)) {
                rows.add(review);
            }
        }
        Api.ok(ex, store, reviewItems(store, rows, ex));
    }

    /** GET myzone/artwork/favorite: vuid, skip, limit → the topic works the user keeps as favourites, newest first. */
    static void favouriteArtworks(Exchange ex, Store store) throws IOException {
        String vuid = ex.param("vuid", ex.param("uid", ""));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> favs = store.table("artwork_favs");
        for (int i = favs.size() - 1; i >= 0; i--) {
            JsonObject work = vuid.equals(Store.text(favs.get(i), "uid"))
                    ? store.find("artworks", "id", Store.text(favs.get(i), "aid")) : null;
            if (work != null) {
                rows.add(work);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject work : Api.page(rows, ex, 10)) {
            out.add(CircleApi.work(store, work, ex.param("uid", "")));
        }
        Api.ok(ex, store, out);
    }

    /** One page of critique works as the list beans read them (CommentPhotoBean.Data.List), seen by the asking user. */
    private static JsonArray reviewItems(Store store, List<JsonObject> rows, Exchange ex) {
        JsonArray out = new JsonArray();
        for (JsonObject row : Api.page(rows, ex, 10)) {
            out.add(ReviewApi.item(store, row, ex.param("uid", "")));
        }
        return out;
    }

    // ---- task box ----

    /**
     * GET mission/list: each task {v: its beans, s: 1 done (checkin_n, invite_n: the count)}.
     * Sign-ins and the profile fields are kept here; topic works, answers, accepted answers and
     * shares are read from what CircleApi and ReviewApi keep; invited friends are the users whose
     * "inviter" (set by invite/code/add) is this user.
     */
    static void missionList(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        int[] done = progress(store, user);
        JsonObject data = new JsonObject();
        for (int i = 0; i < TASKS.length; i++) {
            JsonObject task = new JsonObject();
            task.addProperty("v", TASK_BEANS[i]);
            task.addProperty("s", done[i]);
            data.add(TASKS[i], task);
        }
        Api.ok(ex, store, data);
    }

    /**
     * Pays the beans of a task (its key in TASKS) the first time the user has it done, where an area
     * does what the task asks; a task not done yet, or paid before, pays nothing. The sign-ins
     * (checkin, checkin_n) are paid by mission/checkin/do.
     */
    public static void payTask(Store store, JsonObject user, String task) {
        int i = Arrays.asList(TASKS).indexOf(task);
        if (user == null || i < 0) {
            return;
        }
        String uid = Store.text(user, "id");
        int needed = "invite_n".equals(task) ? INVITES_NEEDED : 1;
        if (progress(store, user)[i] >= needed && store.find("task_pays", "uid", uid, "task", task) == null) {
            JsonObject paid = new JsonObject();
            paid.addProperty("uid", uid);
            paid.addProperty("task", task);
            store.table("task_pays").add(paid);
            AccountApi.addBeans(user, TASK_BEANS[i]);
        }
    }

    /** How far the user is with each task of TASKS: 1 done, 0 not (checkin_n, invite_n: the count). */
    private static int[] progress(Store store, JsonObject user) {
        String uid = Store.text(user, "id");
        return new int[] {
                checkedInToday(store, uid) ? 1 : 0,
                store.count("artworks", "uid", uid) > 0 ? 1 : 0,
                answered(store, uid, false) ? 1 : 0,
                answered(store, uid, true) ? 1 : 0,
                store.count("shares", "uid", uid) > 0 ? 1 : 0,
                Store.text(user, "school").isEmpty() ? 0 : 1,
                Store.text(user, "studio").isEmpty() ? 0 : 1,
                store.count("checkins", "uid", uid),
                invitedCount(store, uid),
                Store.text(user, "mobile").isEmpty() ? 0 : 1};
    }

    /** POST mission/checkin/do: once a day; earns the sign-in beans, and the bonus on the third sign-in. */
    static void checkin(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        String uid = Store.text(user, "id");
        if (checkedInToday(store, uid)) {
            Api.error(ex, "-2", "今天已经签到过了");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("day", LocalDate.now().toString());
        store.table("checkins").add(row);
        int beans = TASK_BEANS[0] + (store.count("checkins", "uid", uid) == CHECKINS_NEEDED ? TASK_BEANS[7] : 0);
        AccountApi.addBeans(user, beans);
        Api.ok(ex, store, "");
    }

    /** POST invite/code/gen: data = the user's invite code, made once and kept. */
    static void inviteCode(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        Api.ok(ex, store, inviteCodeOf(store, Store.text(user, "id")));
    }

    /**
     * The user's invite code (six letters and digits), made on first use and kept as the user's
     * "invcode", where invite/code/add (AccountApi) looks codes up.
     */
    public static String inviteCodeOf(Store store, String uid) {
        JsonObject user = store.user(uid);
        if (user == null) {
            return "";
        }
        String code = Store.text(user, "invcode");
        if (!code.isEmpty()) {
            return code;
        }
        do {
            code = Long.toString(100000000L + RANDOM.nextInt(1_000_000_000), 36).toUpperCase(Locale.ROOT);
            code = code.substring(code.length() - 6);
        } while (store.find("users", "invcode", code) != null);
        user.addProperty("invcode", code);
        return code;
    }

    /** How many users entered this user's invite code (invite/code/add keeps the owner as their "inviter"). */
    private static int invitedCount(Store store, String uid) {
        return store.count("users", "inviter", uid);
    }

    /**
     * Whether the user took part in an answer: wrote one, or had one on a work of theirs
     * (review_reply); with accepted, only answers that were accepted count (review_adopt).
     */
    private static boolean answered(Store store, String uid, boolean accepted) {
        for (JsonObject answer : store.table("answers")) {
            if (accepted && !"2".equals(Store.text(answer, "adopt"))) {
                continue;
            }
            JsonObject review = store.find("reviews", "id", Store.text(answer, "rid"));
            if (uid.equals(Store.text(answer, "uid")) || (review != null && uid.equals(Store.text(review, "uid")))) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkedInToday(Store store, String uid) {
        return store.find("checkins", "uid", uid, "day", LocalDate.now().toString()) != null;
    }

    // ---- shared ----

    /** Deletes the row of the table with the request's id, if it is the user's own. */
    private static void removeOwn(Exchange ex, Store store, String table, String missing) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        JsonObject row = store.find(table, "id", ex.param("id"));
        if (row == null || !Store.text(row, "uid").equals(Store.text(user, "id"))) {
            Api.error(ex, "-1", missing);
            return;
        }
        store.table(table).remove(row);
        Api.ok(ex, store, "");
    }
}
