package com.elrovo.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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
import com.elrovo.artist.fragment.ArtistStudyFragment;
import com.elrovo.base.YKApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * What the discover tests share: users the backend knows (students, teachers, studios with a
 * province in their address), logging one in as the app does after user/login, and reaching the
 * rows of lists and grids.
 */
final class DiscoverFixtures {

    private DiscoverFixtures() {
    }

    /**
     * A phone account the backend stores with a finished profile: name, role, kind (itr 0 student,
     * 1 teacher, 2 studio) and address ("浙江省 杭州市"); returns a copy of the stored user.
     */
    static JsonObject newUser(String phone, String name, String role, int itr, String address) {
        Store store = BackendServer.store();
        synchronized (store) {
            JsonObject user = AccountApi.createUser(store, phone, "e10adc3949ba59abbe56e057f20f883e", "3");
            user.addProperty("name", name);
            user.addProperty("mobile", phone);
            user.addProperty("role", role);
            user.addProperty("itr", itr);
            user.addProperty("address", address);
            user.addProperty("is_new", "0");
            return user.deepCopy();
        }
    }

    /** Logs the user in the way LoginActivity does with the user/login reply: saved, auto-login on, the login flag set. */
    static void logIn(JsonObject user) {
        UserInfo info = new Gson().fromJson("{\"code\":\"0\",\"data\":" + user + "}", UserInfo.class);
        info.isAutoLogin = true;
        YKApplication.getInstance().saveUserInfo(info);
        YKApplication.getInstance().setLogin(true);
    }

    /**
     * What a user does on a screen of another area, sent to the backend as the app sends it: the
     * path with the user's id and the given name, value pairs (GET and DELETE in the query, POST
     * and PUT as a form). Fails unless the answer's code is "0"; answers its data.
     */
    static JsonElement call(String method, String path, JsonObject user, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder("uid=").append(user == null ? "" : id(user));
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.append('&').append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        boolean body = "POST".equals(method) || "PUT".equals(method);
        URL url = new URL("http://v4.artapp.example/" + path + (body ? "" : "?" + form));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (body) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"0".equals(answer.get("code").getAsString())) {
                throw new AssertionError(path + " refused: " + answer);
            }
            return answer.get("data");
        }
    }

    /** A holder the horizontal strip's adapter makes and binds for the position (with its click listener). */
    @SuppressWarnings("unchecked")
    static View cell(RecyclerView strip, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) strip.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A JPEG photo of the given size and colour, as the album or the camera leaves one. */
    static File photo(File dir, int width, int height, Color colour) throws IOException {
        dir.mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        File file = new File(dir, "photo-" + width + "x" + height + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    /** The adapter of a list or grid, without the list's header and footer rows. */
    static Adapter data(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /** How many rows the list's data has (0 before it has an adapter). */
    static int rowCount(AdapterView<?> list) {
        Adapter adapter = data(list);
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The view the list shows for a data row, made by the list's own adapter (with the row's listeners). */
    static View row(AdapterView<?> list, int position) {
        return data(list).getView(position, null, (ViewGroup) list);
    }

    /** The texts of every data row of the list, each row's texts joined by spaces. */
    static List<String> rowTexts(AdapterView<?> list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rowCount(list); i++) {
            out.add(String.join(" ", AppTestBase.texts(row(list, i))));
        }
        return out;
    }

    /** The text of a TextView found under the view. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens the discover tab of the main screen as a user does (its tab button) and, for a page
     * other than the first, that page's tab (R.id.image_tv, R.id.news_tv); answers the page.
     */
    static <T extends Fragment> T discoverPage(MainActivity main, int tab, Class<T> page) {
        main.findViewById(R.id.main_discover_view).performClick();
        AppTestBase.settle();
        ArtistStudyFragment study = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArtistStudyFragment && fragment.isVisible()) {
                study = (ArtistStudyFragment) fragment;
            }
        }
        if (study == null) {
            throw new AssertionError("the discover tab shows no ArtistStudyFragment");
        }
        if (tab != 0) {
            study.getView().findViewById(tab).performClick();
            AppTestBase.settle();
        }
        for (Fragment fragment : study.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError("the discover tab has no " + page.getSimpleName());
    }

    /** Forgets the screens the activity started so far (getNextStartedActivity then sees only new ones). */
    static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /** The screen the activity asked for last, as an Intent (fails if none). */
    static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return next;
    }
}
