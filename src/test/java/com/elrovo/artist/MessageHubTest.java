/*
 * Covers the message hub's unread counts and the notification and system message lists behind it,
 * against the backend store running in the same process. Messages are put straight into the store
 * with MessageApi.send under the store's lock, and each action is checked both on screen, through
 * shownRow and rowCount, and in storage, through readFlag and storedTexts. users() creates and
 * logs in the same two accounts before every test, so each test starts with an empty inbox for the
 * logged-in user.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.latestDialog;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.newUser;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.MessageApi;
import backend.Store;

import com.elrovo.activitys.BannerCardListActivity;
import com.elrovo.activitys.MessageActivity;
import com.elrovo.activitys.MessageDetailActivity;
import com.elrovo.activitys.SystemMessageDetailActivity;
import com.elrovo.activitys.UserCenterActivity;
import com.elrovo.activitys.WebSetContentActivty;
import com.elrovo.artist.bean.SimpleUser;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The message hub and its lists: read, open the item, delete one or all read. */
public class MessageHubTest extends AppTestBase {

    /**
     * The recipient of every message in these tests; reset by users() before each test.
     */
    private JsonObject me;
    /**
     * The second account, used as a follower and as the sender of notifications.
     */
    private JsonObject fan;

    @Before
    public void users() throws Exception {
        me = newUser("13800000001", "阿明");
        fan = newUser("13800000002", "小林");
        logIn(me);
    }

    /**
     * Takes the store itself as the lock, the same monitor deleteOneThenAllRead holds when it
     * edits a row. A null sender is passed through for system messages; pic is built from objId,
     * so "n1" gives "pic-n1". deepCopy returns a separate JsonObject, so the test holds a snapshot
     * rather than the stored row.
     */
    private static JsonObject send(JsonObject to, JsonObject from, int t, int type, String objId, String text) {
        Store store = BackendServer.store();
        synchronized (store) {
            return MessageApi.send(store, id(to), from == null ? null : id(from), t, type, objId, text, "pic-" + objId)
                    .deepCopy();
        }
    }

    /**
     * Scans every stored message of me for the id and returns its read flag as a string; null
     * means no such message, for example after a delete.
     */
    private String readFlag(String messageId) {
        for (JsonObject message : MessageApi.messagesOf(BackendServer.store(), id(me))) {
            if (messageId.equals(message.get("id").getAsString())) {
                return message.get("read").getAsString();
            }
        }
        return null;
    }

    /**
     * Keeps the order messagesOf returns; the List.of comparisons in deleteOneThenAllRead depend
     * on that being the order the messages were sent in.
     */
    private List<String> storedTexts() {
        List<String> out = new ArrayList<String>();
        for (JsonObject message : MessageApi.messagesOf(BackendServer.store(), id(me))) {
            out.add(message.get("text").getAsString());
        }
        return out;
    }

    /**
     * The pull-to-refresh wrapper holds the real ListView whose rows the tests read.
     */
    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.refresh_list_view)).getRefreshableView();
    }

    private static String rowText(ListView list, int position, int textId) {
        return ((TextView) shownRow(list, position).findViewById(textId)).getText().toString();
    }

    @Test
    public void hubCountsUnreadAndOpensEachItem() throws Exception {
        // Following through the API lets the backend create the follow notification itself; rows
        // then takes the first message addressed to me.
        call("POST", "follow/do", "uid", id(fan), "fuid", id(me), "act", "1");
        JsonObject follow = rows("messages", "to", id(me)).get(0);
        // A system message of type 12 whose objId, n1, is later expected in the news page URL.
        send(me, null, MessageApi.SYSTEM, 12, "n1", "艺考新政策发布");

        // The controller is kept so the hub can be paused and resumed later to make it load its
        // counts again.
        ActivityController<MessageActivity> hubController = Robolectric.buildActivity(MessageActivity.class).setup();
        settle();
        MessageActivity hub = hubController.get();
        TextView notifCount = (TextView) hub.findViewById(R.id.notif_red_iv);
        TextView systemCount = (TextView) hub.findViewById(R.id.system_red_iv);
        assertEquals(View.VISIBLE, notifCount.getVisibility());
        // The badges show their count as text, one notification and one system message here.
        assertEquals("1", notifCount.getText().toString());
        assertEquals("1", systemCount.getText().toString());
        // No public critique messages were sent, so that badge stays hidden.
        assertEquals(View.GONE, hub.findViewById(R.id.public_comment_red_iv).getVisibility());

        // 通知: the list of notifications; tapping "followed you" marks it read and opens the fan's page
        hub.findViewById(R.id.notif_item).performClick();
        Activity notifications = startNext(hub);
        assertTrue(notifications instanceof MessageDetailActivity);
        assertEquals("通知", ((TextView) notifications.findViewById(R.id.title_tv)).getText().toString());
        ListView notifList = list(notifications);
        assertEquals(1, rowCount(notifList));
        assertEquals("小林 关注了你", rowText(notifList, 0, R.id.text_tv));
        // One tap both marks the notification read in the store and opens the follower's page.
        shownRow(notifList, 0).performClick();
        settle();
        assertEquals("1", readFlag(follow.get("id").getAsString()));
        Intent fanPage = shadowOf(notifications).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), fanPage.getComponent().getClassName());
        assertEquals(id(fan), ((SimpleUser) fanPage.getSerializableExtra("VUserInfo")).id);

        // 系统消息: tapping a news message opens its page, with sharing
        hub.findViewById(R.id.system_item).performClick();
        Activity system = startNext(hub);
        assertTrue(system instanceof SystemMessageDetailActivity);
        ListView systemList = list(system);
        assertEquals("艺考新政策发布", rowText(systemList, 0, R.id.item));
        shownRow(systemList, 0).performClick();
        Activity page = startNext(system);
        assertTrue(page instanceof WebSetContentActivty);
        String title = RuntimeEnvironment.getApplication().getString(R.string.artist_news);
        assertEquals(title, ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // The URL must carry the same objId, n1, that the message was sent with.
        assertEquals(String.format(BannerCardListActivity.newsUrl, "n1"),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_tv).getVisibility());

        // back on the hub, both counts are gone
        hubController.pause().resume();
        settle();
        assertEquals(View.GONE, notifCount.getVisibility());
        assertEquals(View.GONE, systemCount.getVisibility());
    }

    @Test
    public void deleteOneThenAllRead() {
        // Three notifications; the oldest is marked read straight in the store below, leaving one
        // read and two unread, listed newest first.
        JsonObject old = send(me, fan, MessageApi.NOTIFICATION, 11, id(fan), "旧通知");
        send(me, fan, MessageApi.NOTIFICATION, 11, id(fan), "未读通知");
        send(me, fan, MessageApi.NOTIFICATION, 11, id(fan), "最新通知");
        synchronized (BackendServer.store()) {
            BackendServer.store().find("messages", "id", old.get("id").getAsString()).addProperty("read", "1");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra(MessageDetailActivity.MESSAGE_TYPE, MessageDetailActivity.NOTIFCATION_MESSAGE)
                .putExtra(MessageDetailActivity.MESSAGE_TITLE, "通知");
        MessageDetailActivity screen = start(MessageDetailActivity.class, intent);
        ListView list = list(screen);
        assertEquals(3, rowCount(list));
        assertEquals("最新通知", rowText(list, 0, R.id.text_tv));

        // long press the newest: delete it
        shownRow(list, 0).performLongClick();
        latestDialog().findViewById(R.id.delete_btn).performClick();
        settle();
        assertEquals("删除成功", latestToast());
        // Deleting the newest leaves the other two in storage and moves the unread one to row 0.
        assertEquals(List.of("旧通知", "未读通知"), storedTexts());
        assertEquals(2, rowCount(list));
        assertEquals("未读通知", rowText(list, 0, R.id.text_tv));

        // long press again: delete all read ones, the unread one stays
        shownRow(list, 0).performLongClick();
        // Delete all removes only read messages: here the oldest, so just the unread one is left.
        latestDialog().findViewById(R.id.delete_all_btn).performClick();
        settle();
        assertEquals(List.of("未读通知"), storedTexts());
        assertEquals(1, rowCount(list));
        // The dialog is dismissed once the action completes.
        assertFalse(latestDialog().isShowing());
    }

    /** After a second page was loaded, a delete lists the messages from the first page again, each once. */
    @Test
    public void deleteAfterLoadingMoreListsEachMessageOnce() {
        // 23 system messages s1 to s23 of type 0; the first page shows 20, newest first, so row 0
        // holds message 23.
        for (int i = 1; i <= 23; i++) {
            send(me, null, MessageApi.SYSTEM, 0, "s" + i, "系统消息" + i);
        }
        SystemMessageDetailActivity screen = start(SystemMessageDetailActivity.class);
        ListView list = list(screen);
        assertEquals(20, rowCount(list));
        ((PullToRefreshListView) screen.findViewById(R.id.refresh_list_view)).startLoading();
        settle();
        assertEquals(23, rowCount(list));
        assertEquals("系统消息1", rowText(list, 22, R.id.item));

        // Deleting the oldest reloads the first page only: 22 messages remain, the first 20 are 23
        // down to 4, and no row may appear twice.
        shownRow(list, 22).performLongClick();
        latestDialog().findViewById(R.id.delete_btn).performClick();
        settle();
        assertFalse(storedTexts().contains("系统消息1"));
        assertEquals(20, rowCount(list));
        assertEquals("系统消息23", rowText(list, 0, R.id.item));
        assertEquals("系统消息4", rowText(list, 19, R.id.item));
    }
}
