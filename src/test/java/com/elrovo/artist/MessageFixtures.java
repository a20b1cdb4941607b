package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.id;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;

import java.time.Duration;

/**
 * What the message and chat tests share: the chat stand-in's other side, and holding the talk
 * button.
 */
final class MessageFixtures {

    private MessageFixtures() {
    }

    /** The other side's phone sends a text message, with the attributes the app's chat screen sets. */
    static void sendText(JsonObject from, JsonObject to, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setFrom(id(from));
        message.setReceipt(id(to));
        message.setAttribute("avatar", from.get("avatar").getAsString());
        message.setAttribute("nick", from.get("name").getAsString());
        message.setAttribute("to_avatar", to.get("avatar").getAsString());
        message.setAttribute("to_nick", to.get("name").getAsString());
        EMChatManager.getInstance().sendMessage(message, null);
    }

    /**
     * A finger pressed on the view, held, and lifted. The talk button starts recording after half a
     * second of the main looper's clock; the recorder stand-in measures the length on the wall
     * clock, so the rest of the hold passes on both.
     */
    static void holdDown(View view, Duration held) throws InterruptedException {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Duration rest = held.minusMillis(500);
        Thread.sleep(rest.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(rest);
        view.dispatchTouchEvent(MotionEvent.obtain(0, held.toMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
