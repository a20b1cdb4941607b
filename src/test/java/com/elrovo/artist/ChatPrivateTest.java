/*
 * Drives the private chat screen end to end. One user sends a text and a voice message. The same
 * device then logs in as the other user to check the hub's unread badge, the history list and that
 * opening the conversation marks it read. Other tests check that an empty text is refused, that
 * blocking stops later messages and that confirming a clear empties the chat. Each test gets two
 * users from the @Before method, switches accounts with logIn and calls settle after each action
 * before asserting. Chat state is read from the chat client's conversation for the other party's
 * id.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.latestDialog;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.newUser;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.shownRow;
import static com.elrovo.artist.Fixtures.simpleUser;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.MessageFixtures.holdDown;
import static com.elrovo.artist.MessageFixtures.sendText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.MessageApi;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.elrovo.activitys.HistoryChatActivity;
import com.elrovo.activitys.MessageActivity;
import com.elrovo.activitys.PrivateChatActivity;
import com.elrovo.dialog.YKDialogActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/** Private chat between two users: text and voice, clear, block. */
public class ChatPrivateTest extends AppTestBase {

    /**
     * The sending user and the other party, both created again by users() before every test.
     */
    private JsonObject me;
    private JsonObject teacher;

    @Before
    public void users() throws Exception {
        me = newUser("13800000011", "阿明");
        teacher = newUser("13800000012", "林老师");
    }

    /** Opens the chat with the user the way the profile pages do. */
    private static PrivateChatActivity openChat(JsonObject with) {
        // The chat screen learns who it talks to only from the SimpleUser extra, built by
        // simpleUser from the user's JSON.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class)
                .putExtra("SimpleUser", simpleUser(with));
        return start(PrivateChatActivity.class, intent);
    }

    private static ListView chatList(Activity chat) {
        // The messages sit in the list wrapped by the pull-to-refresh view, so rows are counted
        // and read on getRefreshableView rather than on the wrapper.
        return ((PullToRefreshListView) chat.findViewById(R.id.chat_refresh_view)).getRefreshableView();
    }

    @Test
    public void textAndVoiceReachTheOtherUser() throws Exception {
        logIn(me);
        PrivateChatActivity chat = openChat(teacher);
        // The title is built from the other party's name.
        assertEquals("与林老师的私信", text(chat.getWindow().getDecorView(), R.id.title_tv));

        // text: switch to the keyboard, type, send
        chat.findViewById(R.id.text_input_ib).performClick();
        // The first click on the toggle swapped the talk button for the keyboard, so the text box
        // and the send control can now be used.
        EditText input = (EditText) chat.findViewById(R.id.text_input_et);
        input.setText("林老师，想请教素描");
        chat.findViewById(R.id.send_text_tv).performClick();
        settle();
        // An emptied box is the sender-side sign that the send went through.
        assertEquals("", input.getText().toString());

        // voice: back to the talk button, hold it a little over two seconds
        chat.findViewById(R.id.text_input_ib).performClick();
        // The toggle goes back to the talk button, which is held for 2700 ms to record a voice
        // message.
        holdDown(chat.findViewById(R.id.wrod_input_view), Duration.ofMillis(2700));
        settle();

        ListView list = chatList(chat);
        // Two rows, in the order sent: the text, then the voice.
        assertEquals(2, rowCount(list));
        assertEquals("林老师，想请教素描", text(shownRow(list, 0), R.id.text_content_view));
        View voice = shownRow(list, 1);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.word_content_view).getVisibility());
        String length = text(voice, R.id.word_duration_tv);
        // The duration label must be one digit from 2 to 9 followed by two apostrophes. The label
        // is also the failure message, and it is kept in length to compare with what the recipient
        // sees.
        assertTrue(length, length.matches("[2-9]''"));
        assertTrue(voice.findViewById(R.id.user_head_oiv) == null); // own messages are on the right

        // the teacher logs in on this phone: the hub counts two unread, the history shows the voice last
        logIn(teacher);
        MessageActivity hub = start(MessageActivity.class);
        // The hub's chat entry opens the history list; startNext returns the activity the hub
        // started.
        hub.findViewById(R.id.chat_item).performClick();
        Activity history = startNext(hub);
        assertTrue(history instanceof HistoryChatActivity);
        ListView conversations = (ListView) history.findViewById(R.id.chat_history_lv);
        // There is only one conversation, the one with the sender. Its preview is the latest
        // message: the voice tag plus the same duration text the sender saw.
        assertEquals(1, rowCount(conversations));
        View conversation = shownRow(conversations, 0);
        assertEquals("阿明:", text(conversation, R.id.name_tv));
        assertEquals("[语音]" + length, text(conversation, R.id.text_tv));
        // The new-message icon marks the conversation as unread.
        assertEquals(View.VISIBLE, conversation.findViewById(R.id.new_message_iv).getVisibility());
        // The badge is read from a newly started hub and counts two, one for each message sent.
        TextView chatCount = (TextView) start(MessageActivity.class).findViewById(R.id.chat_red_iv);
        assertEquals("2", chatCount.getText().toString());

        // opening it shows both messages on the other side's side, and they are read
        conversation.performClick();
        // Clicking the conversation row starts the chat screen, which is taken from the history
        // activity's next started activity.
        Activity reply = startNext(history);
        ListView received = chatList(reply);
        assertEquals(2, rowCount(received));
        assertEquals("林老师，想请教素描", text(shownRow(received, 0), R.id.text_content_view));
        // Received rows carry the sender's head view, unlike the sender's own rows, where it is
        // absent.
        assertTrue(shownRow(received, 0).findViewById(R.id.user_head_oiv) != null);
        assertEquals(length, text(shownRow(received, 1), R.id.word_duration_tv));
        // Showing the conversation brings its unread count to zero.
        assertEquals(0, EMChatManager.getInstance().getConversation(id(me)).getUnreadMsgCount());
    }

    @Test
    public void emptyTextIsNotSent() {
        logIn(me);
        PrivateChatActivity chat = openChat(teacher);
        chat.findViewById(R.id.text_input_ib).performClick();
        chat.findViewById(R.id.send_text_tv).performClick();
        settle();
        // An empty box only raises the empty-content toast and adds no row.
        assertEquals("内容不能为空", latestToast());
        assertEquals(0, rowCount(chatList(chat)));
    }

    @Test
    public void blockThenClearTheConversation() {
        // The teacher's message is sent before the chat opens, so the list starts with one
        // received row.
        sendText(teacher, me, "在吗");
        logIn(me);
        PrivateChatActivity chat = openChat(teacher);
        ListView list = chatList(chat);
        assertEquals(1, rowCount(list));

        // block: the server and the chat client both keep it, and the teacher's messages stop coming
        chat.findViewById(R.id.more_option_ib).performClick();
        // The options sheet's block entry reads as "add to blacklist" while the teacher is not
        // blocked.
        TextView block = (TextView) latestDialog().findViewById(R.id.add_to_black_list);
        assertEquals("加入黑名单", block.getText().toString());
        block.performClick();
        // Blocking finishes asynchronously, so the test waits until the chat client's blacklist
        // holds the teacher's id. It then checks the success toast and that the server lists
        // exactly that one id for me.
        waitUntil(() -> EMContactManager.getInstance().getBlackListUsernames().contains(id(teacher)));
        settle();
        assertEquals("添加成功", latestToast());
        assertEquals(List.of(id(teacher)), MessageApi.blacklistOf(BackendServer.store(), id(me)));
        sendText(teacher, me, "还在吗");
        settle();
        // A message sent after blocking never reaches the conversation, which still holds only the
        // first message.
        assertEquals(1, EMChatManager.getInstance().getConversation(id(teacher)).getAllMessages().size());

        // clear, once confirmed
        chat.findViewById(R.id.more_option_ib).performClick();
        // Once blocked, the same entry offers removal from the blacklist.
        assertEquals("从黑名单移除", ((TextView) latestDialog().findViewById(R.id.add_to_black_list)).getText().toString());
        latestDialog().findViewById(R.id.clear_chat).performClick();
        // Clearing starts the dialog activity for a result. Answering RESULT_OK through the shadow
        // does what the confirm button would.
        ShadowActivity.IntentForResult confirm = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(YKDialogActivity.class.getName(), confirm.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(confirm.intent, Activity.RESULT_OK, new Intent());
        settle();
        // After confirming, both the shown list and the chat client's stored messages are empty,
        // and the options sheet has closed.
        assertEquals(0, rowCount(list));
        assertTrue(EMChatManager.getInstance().getConversation(id(teacher)).getAllMessages().isEmpty());
        assertFalse(latestDialog().isShowing());
    }
}
