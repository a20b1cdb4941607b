package com.elrovo.artist;

import backend.AccountApi;
import backend.BackendServer;
import backend.ReviewApi;
import backend.Store;

import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.YKApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.util.List;

import javax.imageio.ImageIO;

/**
 * What the main-screen and critique tests share: students and teachers the backend knows, logging
 * one in as the app does after user/login, works other users sent for critique (through the
 * backend's own endpoints, as their apps would), and pictures.
 */
final class CritiqueFixtures {

    private CritiqueFixtures() {
    }

    /** A student (itr 0) with a finished profile living in the given city. */
    static JsonObject student(String phone, String name, String city) {
        return user(phone, name, "高三", 0, city);
    }

    /** A teacher (itr 1, "画室老师"). */
    static JsonObject teacher(String phone, String name, String city) {
        return user(phone, name, "画室老师", 1, city);
    }

    private static JsonObject user(String phone, String name, String role, int itr, String city) {
        Store store = BackendServer.store();
        synchronized (store) {
            JsonObject user = AccountApi.createUser(store, phone, "e10adc3949ba59abbe56e057f20f883e", "3");
            user.addProperty("name", name);
            user.addProperty("mobile", phone);
            user.addProperty("role", role);
            user.addProperty("itr", itr);
            user.addProperty("address", city);
            user.addProperty("is_new", "0");
            user.addProperty("ybean", "30");
            return user.deepCopy();
        }
    }

    /** Logs the user in as LoginActivity does with the user/login reply. */
    static void logIn(JsonObject user) {
        UserInfo info = new Gson().fromJson("{\"code\":\"0\",\"data\":" + user + "}", UserInfo.class);
        info.isAutoLogin = true;
        YKApplication.getInstance().saveUserInfo(info);
        YKApplication.getInstance().setLogin(true);
        YKApplication.getInstance().setEMLogin(false);
    }

    static String id(JsonObject row) {
        return Store.text(row, "id");
    }

    /**
     * A work the user sent for critique from their app (review/create), its picture uploaded
     * under the key; mark 1 puts it in the mock test. Returns the stored work.
     */
    static JsonObject work(JsonObject owner, String tag, String text, int mark) throws IOException {
        String key = "pic-" + System.nanoTime();
        synchronized (BackendServer.store()) {
            BackendServer.store().putFile(key, jpeg(120, 160));
        }
        JsonObject answer = call("POST", "review/create", "uid", id(owner), "tag", tag, "pic", key, "text", text,
                "ybean", "0", "invite", "", "mark", String.valueOf(mark), "ratio", "1.333");
        if (!"0".equals(Store.text(answer, "code"))) {
            throw new AssertionError("review/create refused: " + answer);
        }
        List<JsonObject> works = ReviewApi.reviews(BackendServer.store());
        return works.get(works.size() - 1);
    }

    /** A mock test the backend's markers scored. */
    static JsonObject scoredWork(JsonObject owner, String tag, String text, int score, String... weak) throws IOException {
        JsonObject work = work(owner, tag, text, 1);
        return ReviewApi.mark(BackendServer.store(), id(work), score, weak);
    }

    /** An answer the user gave from their app (review/reply/do, text); returns its id. */
    static String answer(JsonObject by, JsonObject work, String text) throws IOException {
        JsonObject answer = call("POST", "review/reply/do", "uid", id(by), "id", id(work), "m", "0", "val", text, "len", "0");
        if (!"0".equals(Store.text(answer, "code"))) {
            throw new AssertionError("review/reply/do refused: " + answer);
        }
        return answer.getAsJsonObject("data").get("id").getAsString();
    }

    /** The user follows another, as follow/do keeps it. */
    static void follow(JsonObject user, JsonObject followed) {
        Store store = BackendServer.store();
        synchronized (store) {
            JsonObject follow = new JsonObject();
            follow.addProperty("uid", id(user));
            follow.addProperty("fuid", id(followed));
            store.table("follows").add(follow);
        }
    }

    /** The stored work now. */
    static JsonObject stored(JsonObject work) {
        for (JsonObject row : ReviewApi.reviews(BackendServer.store())) {
            if (id(work).equals(id(row))) {
                return row;
            }
        }
        return null;
    }

    /** Rows of any backend table now (copies). */
    static List<JsonObject> rows(String table) {
        Store store = BackendServer.store();
        synchronized (store) {
            List<JsonObject> copy = new java.util.ArrayList<JsonObject>();
            for (JsonObject row : store.table(table)) {
                copy.add(row.deepCopy());
            }
            return copy;
        }
    }

    /** A real JPEG picture. */
    static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200, 120, 60));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.drawLine(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A JPEG written to a file, as the camera or the album leaves one. */
    static File jpegFile(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), jpeg(300, 400));
        return file;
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
}
