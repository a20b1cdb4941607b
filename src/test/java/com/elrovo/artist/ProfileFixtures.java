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
import android.widget.TextView;

import backend.AccountApi;
import backend.BackendServer;
import backend.Store;

import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.YKApplication;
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

import javax.imageio.ImageIO;

/**
 * What the profile, certificate, list, studio and task-box tests share: users the backend knows,
 * logging one in as the app does after user/login, requests another user's app sends, a picture
 * picked from the album and edited, and reaching rows and dialogs.
 */
final class ProfileFixtures {

    static final String STUDENT = "高三";
    static final String TEACHER = "画室老师";
    static final String STUDIO = "美术培训机构";

    private ProfileFixtures() {
    }

    /** A phone account the backend stores with a nickname and a role (itr from the role); a copy. */
    static JsonObject user(String phone, String name, String role) {
        Store store = BackendServer.store();
        synchronized (store) {
            JsonObject user = AccountApi.createUser(store, phone, "e10adc3949ba59abbe56e057f20f883e", "3");
            user.addProperty("name", name);
            user.addProperty("mobile", phone);
            user.addProperty("role", role);
            user.addProperty("itr", TEACHER.equals(role) ? 1 : STUDIO.equals(role) ? 2 : 0);
            user.addProperty("address", "浙江省 杭州市");
            user.addProperty("is_new", "0");
            return user.deepCopy();
        }
    }

    /** Logs the user in the way LoginActivity does with the user/login reply. */
    static void logIn(JsonObject user) {
        UserInfo info = new Gson().fromJson("{\"code\":\"0\",\"data\":" + user + "}", UserInfo.class);
        info.isAutoLogin = true;
        YKApplication.getInstance().saveUserInfo(info);
        YKApplication.getInstance().setLogin(true);
    }

    static String id(JsonObject row) {
        return Store.text(row, "id");
    }

    /** The user as the backend holds it now (a copy). */
    static JsonObject stored(JsonObject user) {
        Store store = BackendServer.store();
        synchronized (store) {
            return store.user(id(user)).deepCopy();
        }
    }

    /** Copies of the rows of a backend table, optionally only those whose field has the value. */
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

    /** One request to the backend stand-in, as another user's app sends it; the JSON answer. */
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

    /** A picture from the album: a JPEG file in the app's cache. */
    static File picture(String name) throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        dir.mkdirs();
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(90, 140, 200));
        g.fillRect(0, 0, 300, 400);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    /**
     * With the "相册 / 拍照" dialog open: picks the album, answers the album with the picture, and
     * answers the image editor the screen then opens with the edited picture, as the user would.
     */
    static void pickFromAlbum(Activity screen, File picture) {
        shadowOf(latestAlertDialog()).clickOnItem(0);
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

    static AlertDialog latestAlertDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no alert dialog is open");
        }
        return dialog;
    }

    /** The dialog shown last, which must be open. */
    static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is open");
        }
        return dialog;
    }

    static void click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing listens to " + view.getResources().getResourceEntryName(view.getId()));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** How many rows the list's (or grid's) data has. */
    static int rowCount(AdapterView<?> list) {
        Adapter adapter = adapter(list);
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * The view the list shows for a row, made by the list's own adapter (with its click
     * listeners), in a parent of the list's kind.
     */
    static View row(AdapterView<?> list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** The first row that shows the text. */
    static View rowWith(AdapterView<?> list, String text) {
        for (int i = 0; i < rowCount(list); i++) {
            View row = row(list, i);
            if (AppTestBase.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of every row, each row's texts joined by " ". */
    static List<String> rowTexts(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rowCount(list); i++) {
            out.add(String.join(" ", AppTestBase.texts(row(list, i))));
        }
        return out;
    }

    private static Adapter adapter(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /** The visible texts of a view tree joined, for messages. */
    static String shown(View view) {
        return String.join(" | ", AppTestBase.texts(view));
    }

    static boolean visible(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** The child views of a group. */
    static List<View> children(ViewGroup group) {
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(group.getChildAt(i));
        }
        return out;
    }
}
