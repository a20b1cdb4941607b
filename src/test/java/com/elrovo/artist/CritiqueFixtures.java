package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDENT;
import static com.elrovo.artist.Fixtures.TEACHER;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.image;
import static com.elrovo.artist.Fixtures.latestDialog;
import static com.elrovo.artist.Fixtures.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import backend.BackendServer;
import backend.ReviewApi;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

/**
 * What the main-screen and critique tests share besides Fixtures: students and teachers with 30
 * beans, works other users sent for critique and answers to them (through the backend's own
 * endpoints, as their apps would), deleting one, taps that let their requests answer, and the
 * review tab's pages.
 */
final class CritiqueFixtures {

    private CritiqueFixtures() {
    }

    /** A student (itr 0) with a finished profile living in the given city. */
    static JsonObject student(String phone, String name, String city) {
        return newUser(phone, name, "role", STUDENT, "itr", 0, "address", city, "ybean", "30");
    }

    /** A teacher (itr 1, "画室老师"). */
    static JsonObject teacher(String phone, String name, String city) {
        return newUser(phone, name, "role", TEACHER, "itr", 1, "address", city, "ybean", "30");
    }

    /**
     * A work the user sent for critique from their app (review/create), its picture uploaded
     * under the key; mark 1 puts it in the mock test. Returns the stored work.
     */
    static JsonObject work(JsonObject owner, String tag, String text, int mark) throws IOException {
        String key = "pic-" + System.nanoTime();
        synchronized (BackendServer.store()) {
            BackendServer.store().putFile(key, image("jpg", 120, 160, Color.ORANGE));
        }
        call("POST", "review/create", "uid", id(owner), "tag", tag, "pic", key, "text", text,
                "ybean", "0", "invite", "", "mark", String.valueOf(mark), "ratio", "1.333");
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
        return call("POST", "review/reply/do", "uid", id(by), "id", id(work), "m", "0", "val", text, "len", "0")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** The user follows another, as follow/do keeps it. */
    static void follow(JsonObject user, JsonObject followed) {
        synchronized (BackendServer.store()) {
            JsonObject follow = new JsonObject();
            follow.addProperty("uid", id(user));
            follow.addProperty("fuid", id(followed));
            BackendServer.store().table("follows").add(follow);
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

    /** The owner deletes the work shown on the detail from its more menu; the detail closes. */
    static void deleteFromMore(Activity detail, JsonObject work) {
        tap(detail, R.id.more_iv);
        View delete = latestDialog().findViewById(R.id.delete_photo);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AppTestBase.settle();
        assertEquals("作品删除成功", AppTestBase.latestToast());
        assertNull(stored(work));
        assertTrue(detail.isFinishing());
    }

    /**
     * Taps the view under the root (a screen, or a page: the review tab's two pages share some
     * view ids) and lets the requests that sends answer.
     */
    static void tap(View root, int id) {
        click(root.findViewById(id));
        AppTestBase.settle();
    }

    static void tap(Activity screen, int id) {
        tap(screen.getWindow().getDecorView(), id);
    }

    /** A page of the review tab: MockTestFragment (the first) or PublicCommentFragment. */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("KaoPingFragment")
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }
}
