package com.elrovo.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import backend.AccountApi;
import backend.BackendServer;
import backend.Store;

import com.elrovo.artist.bean.SimpleUser;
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
 * What the me-page, workbench, home-page and course tests share: users of each role the backend
 * knows, logging one in as the app does after user/login, requests another user's app sends,
 * and reaching the main screen's tabs, list rows and dialogs.
 */
final class PeopleFixtures {

    static final String STUDENT = "高三";
    static final String TEACHER = "画室老师";
    static final String STUDIO = "美术培训机构";

    private PeopleFixtures() {
    }

    /** A phone account with a finished profile of that role (itr from the role); a copy of the stored user. */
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
        YKApplication.getInstance().setEMLogin(false);
    }

    /** The user as the pages hand it on (SimpleUser). */
    static SimpleUser simpleUser(JsonObject user) {
        return new Gson().fromJson(user, SimpleUser.class);
    }

    static String id(JsonObject row) {
        return Store.text(row, "id");
    }

    /** Copies of the rows of a backend table whose field has the value (all rows without a filter). */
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

    /** One request to the backend stand-in, as another user's app sends it; fails unless answered with code "0". */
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

    /** Taps a tab of the main screen and lets its requests answer. */
    static void tab(MainActivity main, int id) {
        click(main.findViewById(id));
        AppTestBase.settle();
    }

    static void click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing listens to " + view.getResources().getResourceEntryName(view.getId()));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longClick(View view) {
        if (!view.performLongClick()) {
            throw new AssertionError("no long-press on " + view);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The dialog shown last, which must be open; its content view. */
    static View openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is open");
        }
        return dialog.getWindow().getDecorView();
    }

    /** How many rows the list's data has. */
    static int rowCount(AdapterView<?> list) {
        Adapter adapter = adapter(list);
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The view the list's own adapter makes for a row (with its listeners). */
    static View row(AdapterView<?> list, int position) {
        return adapter(list).getView(position, null, list);
    }

    private static Adapter adapter(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /** A picture in the album: a JPEG file in the app's cache. */
    static File picture(String name) throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        dir.mkdirs();
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200, 120, 60));
        g.fillRect(0, 0, 300, 400);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    /**
     * With the "相册 / 拍照" dialog open: picks the album, answers it with the picture, and answers
     * the image editor the screen then opens with the picture, as the user would.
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

    /** Taps an item of the choice dialog that is open. */
    static void chooseItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no choice dialog is open");
        }
        shadowOf(dialog).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
