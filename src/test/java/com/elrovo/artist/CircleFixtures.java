package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.png;

import backend.BackendServer;
import backend.CircleApi;
import backend.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * What the circle, topic and comment tests share: students the backend knows, circles they joined
 * and works and comments they posted there.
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
            store.putFile("avatar-" + phone, png(48, 48));
            return Fixtures.newUser(phone, name, "avatar", "avatar-" + phone, "role", "高三", "address", "杭州市",
                    "studio", "青木画室");
        }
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
        call("POST", "comment/create", "uid", id(by), "artwork_id", id(work), "comment", text, "r_uid", "");
    }
}
