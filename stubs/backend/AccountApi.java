/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the start and
 * account endpoints. Launch reports, the place lists (provinces, cites, areas, schools), the
 * badge poll (nothing), sign-up, log-in (phone or email with password, QQ / Weibo by openId),
 * profile updates, the push id, invite codes entered, and the upload token (qn/uptoken) that
 * the Qiniu stand-in's uploads must carry.
 */
package backend;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AccountApi {

    /** Roles (as the app's role screens send them) that make a teacher, itr 1. */
    private static final List<String> TEACHER_ROLES = Arrays.asList("画室老师", "高中老师", "大学老师", "大学教授",
            "美术老师", "职业画家", "企业设计师", "自由艺术工作者");
    /** Roles that make an organisation, itr 2. Any other role is a student or fan, itr 0. */
    private static final List<String> ORGANISATION_ROLES = Arrays.asList("美术画廊", "美术培训机构", "文化课培训机构", "美术出版社");

    /** The profile fields user/update stores as sent. */
    private static final List<String> PROFILE_FIELDS = Arrays.asList("name", "avatar", "gender", "role", "address",
            "studio", "school", "mobile", "intro", "wish", "contact", "invcode", "t_address", "t_career", "t_faculty",
            "t_item", "t_object", "t_outcome", "t_age");
    /** Fields that screens not editing them send as "": an empty value leaves them as they are. */
    private static final List<String> KEPT_WHEN_EMPTY = Arrays.asList("mobile", "wish");

    private AccountApi() {
    }

    public static void register(Map<String, Api.Handler> routes) {
        routes.put("app/startup", AccountApi::startup);
        routes.put("provinces", AccountApi::provinces);
        routes.put("cites", AccountApi::cities);
        routes.put("areas", AccountApi::areas);
        routes.put("schools", AccountApi::schools);
        routes.put("nothing", AccountApi::nothing);
        routes.put("user/signup", AccountApi::signup);
        routes.put("user/login", AccountApi::login);
        routes.put("user/update", AccountApi::update);
        routes.put("push/id", AccountApi::pushId);
        routes.put("qn/uptoken", AccountApi::uploadToken);
        routes.put("invite/code/add", AccountApi::addInviteCode);
    }

    /** POST app/startup: records the launch with every parameter sent. */
    static void startup(Exchange ex, Store store) throws IOException {
        JsonObject launch = new JsonObject();
        for (Map.Entry<String, String> param : ex.params().entrySet()) {
            launch.addProperty(param.getKey(), param.getValue());
        }
        launch.addProperty("time", Api.now());
        store.table("launches").add(launch);
        Api.ok(ex, store, "");
    }

    /** GET provinces: [{id, name}]. */
    static void provinces(Exchange ex, Store store) throws IOException {
        Api.ok(ex, store, places(store.seed("provinces"), null, null));
    }

    /** GET cites?province=: the province's cities. */
    static void cities(Exchange ex, Store store) throws IOException {
        Api.ok(ex, store, places(store.seed("cities"), "province", ex.param("province", "")));
    }

    /** GET areas?city=: the city's districts. */
    static void areas(Exchange ex, Store store) throws IOException {
        Api.ok(ex, store, places(store.seed("areas"), "city", ex.param("city", "")));
    }

    /** GET schools?area=&grade=: the district's schools of that kind (7 junior, 10 senior high, 13 university). */
    static void schools(Exchange ex, Store store) throws IOException {
        String area = ex.param("area", "");
        String grade = ex.param("grade", "");
        JsonArray out = new JsonArray();
        for (JsonElement row : store.seed("schools")) {
            JsonObject school = row.getAsJsonObject();
            if (area.equals(Store.text(school, "area")) && hasGrade(school, grade)) {
                out.add(Api.pick(school, "id", "name"));
            }
        }
        Api.ok(ex, store, out);
    }

    /** GET nothing: only the badge counters are read. */
    static void nothing(Exchange ex, Store store) throws IOException {
        Api.ok(ex, store, "");
    }

    /**
     * POST user/signup: user, name, pwd (md5), avatar, auth_type, lat, lon → the new full user, is_new "1";
     * a phone account has its mobile bound, and that task paid.
     */
    static void signup(Exchange ex, Store store) throws IOException {
        String account = ex.param("user", "").trim().toLowerCase();
        String pwd = ex.param("pwd", "");
        if (account.isEmpty() || pwd.isEmpty()) {
            Api.error(ex, "-1", "请填写账号和密码");
            return;
        }
        if (findAccount(store, account) != null) {
            Api.error(ex, "-2", "该账号已注册，请直接登录");
            return;
        }
        String authType = ex.param("auth_type", "0");
        JsonObject user = createUser(store, account, pwd, authType);
        user.addProperty("name", ex.param("name", ""));
        user.addProperty("avatar", ex.param("avatar", ""));
        if ("3".equals(authType)) {
            user.addProperty("mobile", account);
            ProfileApi.payTask(store, user, "misson_mobile");
        }
        place(user, ex);
        Api.ok(ex, store, user.deepCopy());
    }

    /**
     * POST user/login. Official accounts (auth_type "0" email, "3" phone): user is the account or
     * the bound mobile, pwd must equal the md5 stored at sign-up. QQ "1" / Weibo "2": user is the
     * openId; a first login creates the account (is_new "1"), named with the nickname and avatar
     * of the platform's profile for the access_token (as the platform's service gives them to a
     * server, here the ShareSDK stand-in); an empty access_token is refused.
     * "-3" means the credentials were refused: the app then re-authorizes a QQ / Weibo account,
     * or toasts "登录失败!" on auto-login.
     */
    static void login(Exchange ex, Store store) throws IOException {
        String account = ex.param("user", "").trim().toLowerCase();
        String authType = ex.param("auth_type", "0");
        String pwd = ex.param("pwd", "");
        JsonObject user;
        if ("1".equals(authType) || "2".equals(authType)) {
            String token = ex.param("access_token", "");
            if (account.isEmpty() || token.isEmpty()) {
                Api.error(ex, "-3", "授权已失效，请重新授权");
                return;
            }
            user = store.find("users", "user", account, "auth_type", authType);
            if (user == null) {
                user = createUser(store, account, pwd, authType);
                Map<String, Object> profile = ShareSDK.userOfToken(token);
                if (profile != null) {
                    user.addProperty("name", String.valueOf(profile.get("nickname")));
                    user.addProperty("avatar", String.valueOf(profile.get("icon")));
                }
            }
            user.addProperty("access_token", token);
        } else {
            user = findAccount(store, account);
            if (user == null) {
                Api.error(ex, "-3", "账号不存在");
                return;
            }
            if (!Store.text(user, "pwd").equals(pwd)) {
                Api.error(ex, "-3", "密码错误");
                return;
            }
        }
        place(user, ex);
        Api.ok(ex, store, user.deepCopy());
    }

    /**
     * PUT user/update: uid plus any profile fields; stores those sent (an empty mobile or wish
     * keeps the old one), pays the task of a school, studio or mobile filled in, derives itr from
     * the role, and clears is_new once name, role and address are all filled in. Answers the full user.
     */
    static void update(Exchange ex, Store store) throws IOException {
        JsonObject user = store.user(ex.param("uid"));
        if (user == null) {
            Api.error(ex, "-1", "用户不存在，请重新登录");
            return;
        }
        for (String field : PROFILE_FIELDS) {
            String value = ex.param(field);
            if (value == null || (value.isEmpty() && KEPT_WHEN_EMPTY.contains(field))) {
                continue;
            }
            boolean filledIn = Store.text(user, field).isEmpty() && !value.isEmpty();
            user.addProperty(field, value);
            if (filledIn) {
                // filling in the school, studio or mobile does its task (misson_school, misson_studio, misson_mobile)
                ProfileApi.payTask(store, user, "misson_" + field);
            }
        }
        String role = Store.text(user, "role").trim();
        if (!role.isEmpty()) {
            user.addProperty("itr", TEACHER_ROLES.contains(role) ? 1 : ORGANISATION_ROLES.contains(role) ? 2 : 0);
        }
        String name = Store.text(user, "name");
        if (!name.isEmpty() && !"null".equals(name) && !role.isEmpty() && !Store.text(user, "address").isEmpty()) {
            user.addProperty("is_new", "0");
        }
        Api.ok(ex, store, user.deepCopy());
    }

    /** POST push/id: uid (login id, "" on logout) and rid (the JPush id) → kept per rid. */
    static void pushId(Exchange ex, Store store) throws IOException {
        String rid = ex.param("rid", "");
        JsonObject binding = store.find("pushes", "rid", rid);
        if (binding == null) {
            binding = new JsonObject();
            binding.addProperty("rid", rid);
            store.table("pushes").add(binding);
        }
        binding.addProperty("uid", ex.param("uid", ""));
        binding.addProperty("uuid", ex.param("uuid", ""));
        Api.ok(ex, store, "");
    }

    /** GET qn/uptoken?bucket=: data is the token string the upload must carry. */
    static void uploadToken(Exchange ex, Store store) throws IOException {
        String token = "up-" + UUID.randomUUID();
        store.issueToken(token, ex.param("bucket", ""));
        Api.ok(ex, store, token);
    }

    /**
     * POST invite/code/add: code is another user's invite code (their invcode, as invite/code/gen
     * hands it out). The asking user (uid) is recorded as invited by its owner ("inviter"), once,
     * which may complete the owner's invite task; an unknown code, one's own code and a second
     * code are refused with a message.
     */
    static void addInviteCode(Exchange ex, Store store) throws IOException {
        JsonObject user = Api.loginUser(ex, store);
        if (user == null) {
            return;
        }
        String code = ex.param("code", "").trim();
        JsonObject owner = code.isEmpty() ? null : store.find("users", "invcode", code);
        if (owner == null) {
            Api.error(ex, "-1", "邀请码不存在");
        } else if (owner == user) {
            Api.error(ex, "-1", "不能填写自己的邀请码");
        } else if (!Store.text(user, "inviter").isEmpty()) {
            Api.error(ex, "-1", "您已经填写过邀请码");
        } else {
            user.addProperty("inviter", Store.text(owner, "id"));
            ProfileApi.payTask(store, owner, "invite_n");
            Api.ok(ex, store, "");
        }
    }

    /** A new account with every field the app reads of its own user ("User (self)" in notes/api.md). */
    public static JsonObject createUser(Store store, String account, String pwd, String authType) {
        JsonObject user = new JsonObject();
        user.addProperty("id", store.nextId());
        user.addProperty("user", account);
        user.addProperty("pwd", pwd);
        user.addProperty("auth_type", authType);
        user.addProperty("access_token", "");
        user.addProperty("name", "");
        user.addProperty("avatar", "");
        user.addProperty("gender", "0");
        user.addProperty("role", "");
        user.addProperty("itr", 0);
        user.addProperty("vip", 0);
        user.addProperty("is_new", "1");
        user.addProperty("ybean", "0");
        user.addProperty("org_s", 0);
        user.addProperty("address", "");
        user.addProperty("school", "");
        user.addProperty("studio", "");
        user.addProperty("intro", "");
        user.addProperty("wish", "");
        user.addProperty("mobile", "");
        user.addProperty("invcode", "");
        user.addProperty("contact", "");
        user.addProperty("t_career", "");
        user.addProperty("t_item", "");
        user.addProperty("t_object", "");
        user.addProperty("t_address", "");
        user.addProperty("t_faculty", "");
        user.addProperty("t_outcome", "");
        user.addProperty("t_age", "");
        user.addProperty("ctime", Api.now());
        store.table("users").add(user);
        return user;
    }

    /** Adds beans to the user's "ybean" (fewer for a negative count), kept as a string as sign-up stores it. */
    public static void addBeans(JsonObject user, int beans) {
        user.addProperty("ybean", String.valueOf(Store.number(user, "ybean") + beans));
    }

    /** An official (non-QQ, non-Weibo) account by its account name, or any account by its bound mobile. */
    private static JsonObject findAccount(Store store, String account) {
        for (JsonObject row : store.table("users")) {
            String authType = Store.text(row, "auth_type");
            boolean official = !"1".equals(authType) && !"2".equals(authType);
            if ((official && account.equals(Store.text(row, "user"))) || account.equals(Store.text(row, "mobile"))) {
                return row;
            }
        }
        return null;
    }

    /** Keeps the last position the app sent (lat, lon), if any. */
    private static void place(JsonObject user, Exchange ex) {
        if (ex.param("lat") != null) {
            user.addProperty("lat", ex.param("lat"));
        }
        if (ex.param("lon") != null) {
            user.addProperty("lon", ex.param("lon"));
        }
    }

    /** The rows whose parent field is the given id (all if field is null), as {id, name}. */
    private static JsonArray places(JsonArray rows, String parentField, String parentId) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject place = row.getAsJsonObject();
            if (parentField == null || parentId.equals(Store.text(place, parentField))) {
                out.add(Api.pick(place, "id", "name"));
            }
        }
        return out;
    }

    /** Whether the school's "grades" list holds the grade asked for. */
    private static boolean hasGrade(JsonObject school, String grade) {
        if (school.has("grades")) {
            for (JsonElement g : school.getAsJsonArray("grades")) {
                if (g.getAsString().equals(grade)) {
                    return true;
                }
            }
        }
        return false;
    }
}
