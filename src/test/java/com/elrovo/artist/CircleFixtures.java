package com.elrovo.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.AccountApi;
import backend.BackendServer;
import backend.CircleApi;
import backend.Store;

import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.YKApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
 * What the circle, topic and comment tests share: users the backend knows, logging in, works
 * other users posted to a circle, and finding rows and dialogs on screen.
 */
final class CircleFixtures {

    /** Seed circles (stubs/backend/data.json). */
    static final String SKETCH = "101";
    static final String CAFA = "201";

    private CircleFixtures() {
    }

    /** A student with a finished profile and an uploaded avatar, as user/signup and user/update leave one. */
    static JsonObject user(String phone, String name) throws IOException {
        Store store = BackendServer.store();
        synchronized (store) {
            JsonObject user = AccountApi.createUser(store, phone, "e10adc3949ba59abbe56e057f20f883e", "3");
            store.putFile("avatar-" + phone, png(48, 48));
            user.addProperty("avatar", "avatar-" + phone);
            user.addProperty("mobile", phone);
            user.addProperty("name", name);
            user.addProperty("role", "高三");
            user.addProperty("address", "杭州市");
            user.addProperty("studio", "青木画室");
            user.addProperty("is_new", "0");
            return user.deepCopy();
        }
    }

    /** Logs the user in as LoginActivity does with the user/login reply. */
    static void logIn(JsonObject user) {
        UserInfo info = new Gson().fromJson("{\"code\":\"0\",\"data\":" + user + "}", UserInfo.class);
        info.isAutoLogin = true;
        YKApplication.getInstance().saveUserInfo(info);
        YKApplication.getInstance().setLogin(true);
    }

    static String id(JsonObject row) {
        return Store.text(row, "id");
    }

    /** The user joins the circle from their app (circle/sub/add). */
    static void join(JsonObject user, String circle) {
        Store store = BackendServer.store();
        synchronized (store) {
            JsonObject sub = new JsonObject();
            sub.addProperty("uid", id(user));
            sub.addProperty("cid", circle);
            sub.addProperty("time", 0);
            sub.addProperty("seen", 0);
            store.table("circle_subs").add(sub);
        }
    }

    /** A work the user posted to the circle with a picture, as artwork/create stores it. */
    static JsonObject post(JsonObject user, String circle, String text) throws IOException {
        String key = "art-" + System.nanoTime();
        Store store = BackendServer.store();
        synchronized (store) {
            store.putFile(key, png(90, 120));
            return CircleApi.postWork(store, id(user), circle, text, key).deepCopy();
        }
    }

    /** A comment the user wrote from their app (comment/create), replying to nobody. */
    static void comment(JsonObject by, JsonObject work, String text) throws IOException {
        JsonObject answer = call("POST", "comment/create", "uid", id(by), "artwork_id", id(work), "comment", text,
                "r_uid", "");
        if (!"0".equals(Store.text(answer, "code"))) {
            throw new AssertionError("comment/create refused: " + answer);
        }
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
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Copies of a table of the circles area (artworks, comments, artwork_likes ...). */
    static List<JsonObject> stored(String table) {
        return CircleApi.stored(BackendServer.store(), table);
    }

    /** The rows of the table whose field has the value. */
    static List<JsonObject> stored(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : stored(table)) {
            if (value.equals(Store.text(row, field))) {
                out.add(row);
            }
        }
        return out;
    }

    /** A real PNG picture. */
    static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(60, 120, 200));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A picture file, as the album leaves one. */
    static File pictureFile(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), png(300, 400));
        return file;
    }

    /** The list row (adapter position, headers counted) that shows the text, or fails. */
    static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppTestBase.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + AppTestBase.texts(list));
    }

    static void click(View view) {
        if (!view.performClick()) {
            throw new AssertionError("nothing listens to " + view.getResources().getResourceEntryName(view.getId()));
        }
    }

    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The dialog shown last, which must be showing. */
    static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is open");
        }
        return dialog;
    }

    /** The class name of the screen the activity asked for last, left on the list. */
    static String nextScreen(Activity from) {
        android.content.Intent next = shadowOf(from).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Lays the window out again, as a frame would, so lists show their new rows. */
    static void relayout(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        if (decor instanceof ViewGroup) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        }
    }
}
