package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.id;

import android.view.View;
import android.view.ViewGroup;

import backend.BackendServer;
import backend.Store;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the profile, certificate, list, studio and task-box tests share: a user as the backend
 * holds it now, and views shown and laid out.
 */
final class ProfileFixtures {

    private ProfileFixtures() {
    }

    /** The user as the backend holds it now (a copy). */
    static JsonObject stored(JsonObject user) {
        Store store = BackendServer.store();
        synchronized (store) {
            return store.user(id(user)).deepCopy();
        }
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
