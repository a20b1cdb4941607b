package com.elrovo.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.AccountApi;
import backend.BackendServer;
import backend.Store;

import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.YKApplication;
import com.elrovo.dialog.CommentDialogActivity;
import com.elrovo.dialog.StickyProgressDialog;
import com.elrovo.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * What the screen tests of every area share: users the backend knows and logging one in, rows the
 * backend stores, requests another user's app sends, pictures, and reaching views, list rows,
 * dialogs and the screens asked for. (In a class of their own rather than in AppTestBase, so that
 * they neither hide nor shadow the helpers of the same names a test class declares or imports.)
 */
final class Fixtures {

    /** The password of every user newUser makes. */
    static final String PASSWORD = "123456";

    /** Roles (people with itr 0, 1 and 2). */
    static final String STUDENT = "高三";
    static final String TEACHER = "画室老师";
    static final String STUDIO = "美术培训机构";

    private static final Color COLOUR = new Color(60, 120, 200);

    private Fixtures() {
    }

    // ---- users ----

    /**
     * A phone account the backend stores, with the password PASSWORD, the nickname and a finished
     * profile (is_new "0"), then the given fields (name, value pairs; a number stays a number);
     * returns a copy of the stored user.
     */
    static JsonObject newUser(String phone, String name, Object... fields) {
        if (fields.length % 2 != 0) {
            throw new IllegalArgumentException("fields come in name, value pairs");
        }
        Store store = BackendServer.store();
        synchronized (store) {
            JsonObject user = AccountApi.createUser(store, phone, CommonUtils.StringUtil.MD5Encode(PASSWORD), "3");
            user.addProperty("name", name);
            user.addProperty("mobile", phone);
            user.addProperty("is_new", "0");
            for (int i = 0; i < fields.length; i += 2) {
                Object value = fields[i + 1];
                if (value instanceof Number) {
                    user.addProperty((String) fields[i], (Number) value);
                } else {
                    user.addProperty((String) fields[i], String.valueOf(value));
                }
            }
            return user.deepCopy();
        }
    }

    /** A user of the role, its kind (itr 0 student, 1 teacher, 2 studio) and address ("浙江省 杭州市"). */
    static JsonObject user(String phone, String name, String role, int itr, String address) {
        return newUser(phone, name, "role", role, "itr", itr, "address", address);
    }

    /** A user of the role (itr from it: TEACHER 1, STUDIO 2, others 0) living in 浙江省 杭州市. */
    static JsonObject user(String phone, String name, String role) {
        return user(phone, name, role, TEACHER.equals(role) ? 1 : STUDIO.equals(role) ? 2 : 0, "浙江省 杭州市");
    }

    /**
     * Logs the user in the way LoginActivity does with the user/login reply: the user saved with
     * auto-login on and the login flag set. The chat client is not logged in yet: the chat screens
     * log in themselves with the saved id and password.
     */
    static void logIn(JsonObject user) {
        UserInfo info = new Gson().fromJson("{\"code\":\"0\",\"data\":" + user + "}", UserInfo.class);
        info.isAutoLogin = true;
        YKApplication.getInstance().saveUserInfo(info);
        YKApplication.getInstance().setLogin(true);
        YKApplication.getInstance().setEMLogin(false);
    }

    /** The user as the pages hand it on (SimpleUser, e.g. to PrivateChatActivity). */
    static SimpleUser simpleUser(JsonObject user) {
        return new Gson().fromJson(user, SimpleUser.class);
    }

    static String id(JsonObject row) {
        return Store.text(row, "id");
    }

    /** Sets the user's bean balance in the backend, as if the beans were earned or spent elsewhere. */
    static void beans(JsonObject user, String ybean) {
        synchronized (BackendServer.store()) {
            BackendServer.store().user(id(user)).addProperty("ybean", ybean);
        }
    }

    static String text(JsonObject row, String field) {
        return Store.text(row, field);
    }

    // ---- the backend ----

    /** Whether the user follows the other, as follow/do keeps it. */
    static boolean follows(JsonObject user, JsonObject followed) {
        for (JsonObject row : rows("follows", "uid", id(user))) {
            if (id(followed).equals(Store.text(row, "fuid"))) {
                return true;
            }
        }
        return false;
    }

    /** Copies of the rows of a backend table, only those whose field has the value if one is given. */
    static List<JsonObject> rows(String table, String... fieldAndValue) {
        Store store = BackendServer.store();
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (store) {
            for (JsonObject row : store.table(table)) {
                if (fieldAndValue.length < 2 || fieldAndValue[1].equals(Store.text(row, fieldAndValue[0]))) {
                    out.add(row.deepCopy());
                }
            }
        }
        return out;
    }

    /**
     * One request to the backend stand-in, as another user's app sends it (GET and DELETE with the
     * name, value pairs in the query, others as a form); fails unless answered with code "0".
     */
    static JsonObject call(String method, String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        boolean inQuery = "GET".equals(method) || "DELETE".equals(method);
        URL url = new URL("http://" + BackendServer.API_HOST + "/" + path + (inQuery ? "?" + form : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (!inQuery) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"0".equals(Store.text(answer, "code"))) {
                throw new AssertionError(path + " refused: " + answer);
            }
            return answer;
        }
    }

    /**
     * Publishes a version of the app, as README says a person does: an entry of the seed data's
     * "releases" naming a package file (here 200 KB made up); returns the package's bytes.
     */
    static byte[] publishVersion(int vercode, String vername, String desc) throws IOException {
        byte[] apk = new byte[200_000];
        new Random(vercode).nextBytes(apk);
        File file = File.createTempFile("ykb_" + vername, ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), apk);
        JsonObject release = new JsonObject();
        release.addProperty("vercode", vercode);
        release.addProperty("vername", vername);
        release.addProperty("desc", desc);
        release.addProperty("apk", file.getPath());
        Store store = BackendServer.store();
        synchronized (store) {
            store.seed("releases").add(release);
        }
        return apk;
    }

    // ---- pictures ----

    /** A real picture of the size in one colour, in the format ("png", "jpg"). */
    static byte[] image(String format, int width, int height, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A real PNG picture. */
    static byte[] png(int width, int height) throws IOException {
        return image("png", width, height, COLOUR);
    }

    /**
     * A picture in the album, as the album or the camera leaves one: a file at the path under the
     * app's cache, PNG if its name ends in .png and JPEG otherwise.
     */
    static File picture(String path, int width, int height, Color colour) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image(path.endsWith(".png") ? "png" : "jpg", width, height, colour));
        return file;
    }

    /** A 300 x 400 picture in the album (see above). */
    static File picture(String path) throws IOException {
        return picture(path, 300, 400, COLOUR);
    }

    /**
     * With the "相册 / 拍照" dialog open: picks the album, answers the album with the picture, and
     * answers the image editor the screen then opens with the edited picture, as the user would.
     */
    static void pickFromAlbum(Activity screen, File picture) {
        chooseItem(0);
        Intent album = shadowOf(screen).getNextStartedActivity();
        if (album == null || !Intent.ACTION_GET_CONTENT.equals(album.getAction())) {
            throw new AssertionError("the album did not open: " + album);
        }
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent editor = shadowOf(screen).getNextStartedActivity();
        if (editor == null || !editor.getComponent().getClassName().endsWith("ImageEditActivity")) {
            throw new AssertionError("the image editor did not open: " + editor);
        }
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("ImagePath", editor.getStringExtra("ImagePath")));
    }

    // ---- views ----

    /** Taps the view and lets the main looper run what that posted. */
    static void click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing listens to " + view.getResources().getResourceEntryName(view.getId()));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    static void type(Dialog dialog, int id, String text) {
        type(dialog.getWindow().getDecorView(), id, text);
    }

    /** The text of the TextView found under the view. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The child of the group (a list's rows as laid out) that shows the text, or fails. */
    static View childWith(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (AppTestBase.texts(child).contains(text)) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + AppTestBase.texts(group));
    }

    // ---- list rows ----

    /** The adapter of a list or grid, without the list's header and footer rows. */
    private static Adapter data(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /** How many rows the list's (or grid's) data has (0 before it has an adapter). */
    static int rowCount(AdapterView<?> list) {
        Adapter adapter = data(list);
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The view the list shows for a data row, made by the list's own adapter (with the row's listeners). */
    static View row(AdapterView<?> list, int position) {
        return data(list).getView(position, null, list);
    }

    /**
     * The view the list shows for a row, as laid out in the list (so a long press reaches the list
     * as on a phone): the list is scrolled to it and laid out at once, without waiting for a frame.
     */
    static View shownRow(ListView list, int position) {
        int index = position + list.getHeaderViewsCount();
        list.setSelection(index);
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        int height = list.getHeight() > 0 ? list.getHeight() : 1800;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
        View child = list.getChildAt(index - list.getFirstVisiblePosition());
        if (child == null) {
            throw new AssertionError("row " + position + " is not in the list (" + rowCount(list) + " rows)");
        }
        return child;
    }

    /** The first data row that shows the text. */
    static View rowWith(AdapterView<?> list, String text) {
        for (int i = 0; i < rowCount(list); i++) {
            View row = row(list, i);
            if (AppTestBase.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of every data row of the list, each row's texts joined by spaces. */
    static List<String> rowTexts(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rowCount(list); i++) {
            out.add(String.join(" ", AppTestBase.texts(row(list, i))));
        }
        return out;
    }

    // ---- dialogs ----

    /** The dialog shown last (a long-press menu, the share panel), open or not. */
    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog shown");
        }
        return dialog;
    }

    /** The dialog shown last, which must be open. */
    static Dialog openDialog() {
        Dialog dialog = latestDialog();
        if (!dialog.isShowing()) {
            throw new AssertionError("no dialog is open");
        }
        return dialog;
    }

    /** The alert dialog shown last, which must be open. */
    static AlertDialog openAlertDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no alert dialog is open");
        }
        return dialog;
    }

    /** Taps an item of the choice dialog that is open. */
    static void chooseItem(int position) {
        shadowOf(openAlertDialog()).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- screens asked for, toasts ----

    /** Forgets the screens the activity started so far (getNextStartedActivity then sees only new ones). */
    static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /** The screen the activity asked for last, taken off the list, as an Intent (fails if none). */
    static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return next;
    }

    /**
     * Waits until a screen has been asked for (a request may take longer than settle() waits),
     * and leaves it for startNext.
     */
    static Intent awaitNext(Activity from) {
        AppTestBase.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        AppTestBase.settle();
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Waits for the next screen asked for and takes it: its class name. */
    static String nextScreen(Activity from) {
        awaitNext(from);
        return nextStarted(from).getComponent().getClassName();
    }

    /**
     * On the update prompt the screen opened (asked: what it asked for), taps 立即更新 and hands the
     * answer back to the screen; returns the download's progress screen once it has closed.
     */
    static StickyProgressDialog updateNow(Activity screen, Intent asked, CommentDialogActivity offer) {
        click(offer, R.id.confrim_btn);
        shadowOf(screen).receiveResult(asked, shadowOf(offer).getResultCode(), shadowOf(offer).getResultIntent());
        StickyProgressDialog progress = AppTestBase.start(StickyProgressDialog.class,
                shadowOf(screen).getNextStartedActivityForResult().intent);
        AppTestBase.waitUntil(progress::isFinishing);
        return progress;
    }

    /** Waits until the app has shown this toast. */
    static void awaitToast(String text) {
        AppTestBase.waitUntil(() -> text.equals(AppTestBase.latestToast()));
        AppTestBase.settle();
    }
}
