/*
 * Tests the conversation list, the chat settings and the blacklist for a logged-in user with two
 * conversations. The @Before step creates three users, sends one message each way and logs in, so
 * each test starts from the same two rows. Tests act on rows through the Fixtures helpers and
 * check both the screen and the state in EMChatManager, EMContactManager and the backend's
 * MessageApi. Blocking and unblocking finish asynchronously, so the tests poll the contact
 * manager's blacklist and then settle before they read toasts or the store.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.latestDialog;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.newUser;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.shownRow;
import static com.elrovo.artist.Fixtures.text;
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
import com.elrovo.activitys.BlackNameListActivity;
import com.elrovo.activitys.HistoryChatActivity;
import com.elrovo.activitys.PrivateChatActivity;
import com.elrovo.activitys.PrivateChatSettingActivity;
import com.elrovo.activitys.UserCenterActivity;
import com.elrovo.artist.bean.SimpleUser;
import com.elrovo.artist.customview.CustomSwitchView;
import com.elrovo.base.YKApplication;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The chat history: search, open, delete, block and unblock; the chat settings and the blacklist. */
public class ChatHistoryTest extends AppTestBase {

    private JsonObject me;
    private JsonObject lin;
    private JsonObject zhou;

    /** I wrote to 小林 last; 小周 wrote to me last. */
    @Before
    public void conversations() throws Exception {
        me = newUser("13800000021", "阿明");
        lin = newUser("13800000022", "小林");
        zhou = newUser("13800000023", "小周");
        // Only 小周's conversation ends with a message to me, which is why only that row shows the
        // new-message mark.
        sendText(me, lin, "明天见");
        sendText(zhou, me, "老师好");
        // Logs in after the messages exist, so the history loads both conversations.
        logIn(me);
    }

    /** The row of the conversation with that nickname. */
    private static View rowOf(ListView list, String nick) {
        // Rows label the other side as nickname plus ":", so the match adds the colon.
        for (int i = 0; i < rowCount(list); i++) {
            View row = shownRow(list, i);
            if (text(row, R.id.name_tv).equals(nick + ":")) {
                return row;
            }
        }
        // A missing conversation fails here with the nickname, not later with a null row.
        throw new AssertionError("no conversation with " + nick);
    }

    private static ListView conversations(Activity history) {
        return (ListView) history.findViewById(R.id.chat_history_lv);
    }

    @Test
    public void searchOpenAndDelete() throws Exception {
        HistoryChatActivity history = start(HistoryChatActivity.class);
        ListView list = conversations(history);
        assertEquals(2, rowCount(list));
        // The row shows the last message of the conversation.
        assertEquals("老师好", text(rowOf(list, "小周"), R.id.text_tv));
        assertEquals(View.VISIBLE, rowOf(list, "小周").findViewById(R.id.new_message_iv).getVisibility());
        assertEquals(View.GONE, rowOf(list, "小林").findViewById(R.id.new_message_iv).getVisibility());

        // search by the other side's nickname, whoever wrote last
        EditText query = (EditText) history.findViewById(R.id.query);
        // The list filters as the text changes, so the row count is read right away.
        query.setText("小周");
        assertEquals(1, rowCount(list));
        assertEquals("小周:", text(shownRow(list, 0), R.id.name_tv));
        query.setText("小林");
        assertEquals(1, rowCount(list));
        assertEquals("小林:", text(shownRow(list, 0), R.id.name_tv));
        assertEquals(View.VISIBLE, history.findViewById(R.id.search_clear).getVisibility());
        // Clearing the search brings back both rows.
        history.findViewById(R.id.search_clear).performClick();
        assertEquals(2, rowCount(list));

        // the avatar opens the profile page, the row the chat (and reads it)
        rowOf(list, "小周").findViewById(R.id.head_oiv).performClick();
        // Lets the avatar click's work finish before the profile intent is read.
        settle();
        Intent profile = shadowOf(history).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("小周", ((SimpleUser) profile.getSerializableExtra("VUserInfo")).name);
        rowOf(list, "小周").performClick();
        Intent chat = shadowOf(history).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id(zhou), ((SimpleUser) chat.getSerializableExtra("SimpleUser")).id);
        // Opening the chat from the row marks the conversation read in the chat manager.
        assertEquals(0, EMChatManager.getInstance().getConversation(id(zhou)).getUnreadMsgCount());

        // delete one, then all
        rowOf(list, "小林").performLongClick();
        // Deleting one conversation removes it from both the list and the chat manager.
        latestDialog().findViewById(R.id.delete_item).performClick();
        settle();
        assertEquals(1, rowCount(list));
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(id(lin)));
        rowOf(list, "小周").performLongClick();
        latestDialog().findViewById(R.id.clear_chat).performClick();
        settle();
        assertEquals(0, rowCount(list));
        // With no rows left the empty view shows its message.
        assertTrue(texts(history.findViewById(R.id.exception_view)).contains("还没有聊天记录"));
    }

    @Test
    public void blockUnblockAndTheBlacklist() throws Exception {
        HistoryChatActivity history = start(HistoryChatActivity.class);
        ListView list = conversations(history);

        // block 小周 and unblock again from the history
        rowOf(list, "小周").performLongClick();
        TextView block = (TextView) latestDialog().findViewById(R.id.add_to_black_list);
        // The dialog's label depends on whether the user is already blocked.
        assertEquals("加入黑名单", block.getText().toString());
        block.performClick();
        // Waits for the chat library's blacklist, then settles so the success toast is shown.
        waitUntil(() -> EMContactManager.getInstance().getBlackListUsernames().contains(id(zhou)));
        settle();
        assertEquals("添加成功", latestToast());
        // The backend keeps the same blacklist for me.
        assertEquals(List.of(id(zhou)), MessageApi.blacklistOf(BackendServer.store(), id(me)));
        rowOf(list, "小周").performLongClick();
        TextView unblock = (TextView) latestDialog().findViewById(R.id.add_to_black_list);
        assertEquals("从黑名单移除", unblock.getText().toString());
        unblock.performClick();
        waitUntil(() -> EMContactManager.getInstance().getBlackListUsernames().isEmpty());
        settle();
        assertEquals("移除成功", latestToast());
        assertTrue(MessageApi.blacklistOf(BackendServer.store(), id(me)).isEmpty());

        // block 小林, then find him on the blacklist (settings -> 黑名单), open him, remove him
        rowOf(list, "小林").performLongClick();
        latestDialog().findViewById(R.id.add_to_black_list).performClick();
        waitUntil(() -> EMContactManager.getInstance().getBlackListUsernames().contains(id(lin)));
        settle();
        history.findViewById(R.id.more_option_tv).performClick();
        // Blacklist screen is reached as a user would: history, then settings, then 黑名单.
        Activity settings = startNext(history);
        assertTrue(settings instanceof PrivateChatSettingActivity);
        settings.findViewById(R.id.black_list_item).performClick();
        Activity blacklist = startNext(settings);
        assertTrue(blacklist instanceof BlackNameListActivity);
        ListView names = (ListView) blacklist.findViewById(R.id.name_list_view);
        assertEquals(1, rowCount(names));
        // The blacklist shows the blocked user's nickname.
        assertEquals("小林", text(shownRow(names, 0), R.id.item));
        shownRow(names, 0).performClick();
        Intent profile = shadowOf(blacklist).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id(lin), ((SimpleUser) profile.getSerializableExtra("VUserInfo")).id);

        shownRow(names, 0).performLongClick();
        // The long-press dialog on the blacklist hides clearing the chat and offers only removal.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.clear_chat).getVisibility());
        TextView remove = (TextView) latestDialog().findViewById(R.id.add_to_black_list);
        assertEquals("从黑名单移除", remove.getText().toString());
        remove.performClick();
        waitUntil(() -> EMContactManager.getInstance().getBlackListUsernames().isEmpty());
        settle();
        assertTrue(MessageApi.blacklistOf(BackendServer.store(), id(me)).isEmpty());
        // Removing him also empties the open blacklist screen.
        assertEquals(0, rowCount(names));
    }

    /** The ring and vibrate switches count only while message notifications are on; all are kept per user. */
    @Test
    public void chatNotificationSwitches() throws Exception {
        HistoryChatActivity history = start(HistoryChatActivity.class);
        history.findViewById(R.id.more_option_tv).performClick();
        Activity settings = startNext(history);
        CustomSwitchView push = (CustomSwitchView) settings.findViewById(R.id.private_chat_notifcation_switch);
        CustomSwitchView ring = (CustomSwitchView) settings.findViewById(R.id.private_chat_ring_switch);
        CustomSwitchView vibrate = (CustomSwitchView) settings.findViewById(R.id.private_chat_vibrate_switch);
        // All three switches start on for a user who never changed them.
        assertTrue(push.isOpen() && ring.isOpen() && vibrate.isOpen());

        ring.performClick();
        // The ring setting is saved for my id as soon as it is switched.
        assertFalse(YKApplication.getInstance().isChatRingNotifOpend(id(me)));
        // A new settings screen reads the saved values, so ring shows off and vibrate on.
        Activity again = start(PrivateChatSettingActivity.class);
        assertFalse(((CustomSwitchView) again.findViewById(R.id.private_chat_ring_switch)).isOpen());
        assertTrue(((CustomSwitchView) again.findViewById(R.id.private_chat_vibrate_switch)).isOpen());

        ((CustomSwitchView) again.findViewById(R.id.private_chat_notifcation_switch)).performClick();
        assertFalse(YKApplication.getInstance().isChatNotifcationOpend(id(me)));
        Activity third = start(PrivateChatSettingActivity.class);
        // With notifications off, vibrate shows off although it was never switched itself.
        assertFalse(((CustomSwitchView) third.findViewById(R.id.private_chat_vibrate_switch)).isOpen());
        // Another user's notification setting is not affected, since each is saved per user id.
        assertTrue(YKApplication.getInstance().isChatNotifcationOpend(id(lin)));
    }
}
