/*
 * Robolectric tests of the topic screens: one topic's works in list and waterfall layouts,
 * publishing a photo into it, opening a work from a comment message, and listing or deleting a
 * user's works. Each test builds its data through fixtures, logs a user in, and starts an activity
 * with the extras the app would send. It then clicks through the views and checks both the screen
 * and the backend rows. Screens the app starts for a result are answered by taking the next
 * started intent from the shadow activity and feeding a result back with receiveResult, so those
 * steps must follow the order in which the app queues its intents.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CircleFixtures.SKETCH;
import static com.elrovo.artist.CircleFixtures.post;
import static com.elrovo.artist.CircleFixtures.user;
import static com.elrovo.artist.Fixtures.childWith;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openDialog;
import static com.elrovo.artist.Fixtures.picture;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.elrovo.activitys.HuatiCardDetailAcctivity;
import com.elrovo.activitys.MessageDetailActivity;
import com.elrovo.activitys.ProductDiscuessActivity;
import com.elrovo.activitys.PublishPhotoActicity;
import com.elrovo.activitys.SelfHuatiPhotoActivity;
import com.elrovo.activitys.SingleHuatiDetailActivity;
import com.elrovo.dialog.YKDialogActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshFallsListView;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** A topic's works (stream and publishing), one work opened from a message, a user's topic works. */
@Config(qualifiers = "w360dp-h1400dp")
public class CircleTopicTest extends AppTestBase {

    /**
     * Another user posts two works in one topic; the later one is the work that gets liked and
     * then looked for in both layouts.
     */
    @Test
    public void aTopicStreamsItsWorksAsAListOrAWaterfall() throws Exception {
        JsonObject me = user("13900000031", "小林");
        JsonObject other = user("13900000032", "阿木");
        post(other, SKETCH, "石膏头像");
        JsonObject work = post(other, SKETCH, "静物写生");
        logIn(me);
        // topicIntent supplies the topic id and name, so the title read back below is its TypeName
        // extra.
        HuatiCardDetailAcctivity topic = start(HuatiCardDetailAcctivity.class, topicIntent());

        assertEquals("素描", ((TextView) topic.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.GONE, topic.findViewById(R.id.statu_layout).getVisibility());
        assertEquals(View.VISIBLE, topic.findViewById(R.id.create_card_oiv).getVisibility());
        ListView list = ((PullToRefreshListView) topic.findViewById(R.id.card_detail_list)).getRefreshableView();
        // newest first; the list is as tall as its rows were before their pictures came
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View card = list.getChildAt(0);
        assertTrue(texts(card).contains("静物写生"));

        // Liking from the card must update its counter and add exactly one artwork_likes row keyed
        // by the work's id.
        click(card.findViewById(R.id.zang_view));
        settle();
        assertEquals("1", ((TextView) card.findViewById(R.id.zang_tv)).getText().toString());
        assertEquals(1, rows("artwork_likes", "aid", id(work)).size());

        // Switching to the waterfall layout shows a second list; finding the same work there with
        // a count of 1 shows the like is kept across the switch.
        click(topic, R.id.falls_mode_view);
        settle();
        ListView falls = ((PullToRefreshFallsListView) topic.findViewById(R.id.falls_list_view)).getRefreshableView();
        assertEquals(View.VISIBLE, topic.findViewById(R.id.falls_list_view).getVisibility());
        assertTrue(texts(childWith(falls, "静物写生")).contains("1"));
    }

    /**
     * Publishing walks the whole chain the app starts: a chooser dialog, the album, an edit step,
     * then the publish form.
     */
    @Test
    public void publishAPhotoToTheTopicAndSeeItUpload() throws Exception {
        JsonObject me = user("13900000033", "小林");
        logIn(me);
        start(MainActivity.class);
        HuatiCardDetailAcctivity topic = start(HuatiCardDetailAcctivity.class, topicIntent());

        // Item 0 of the dialog that the create button opens is chosen, and the album intent it
        // starts is answered with a file URI, as a picker would answer it.
        click(topic, R.id.create_card_oiv);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent album = shadowOf(topic).getNextStartedActivity();
        File picture = picture("album/topic.png");
        shadowOf(topic).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // That result makes the topic start its next screen, which is answered with an ImagePath
        // extra pointing at the same picture.
        Intent edit = shadowOf(topic).getNextStartedActivity();
        shadowOf(topic).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ImagePath", picture.getPath()));

        // peek leaves the intent queued, so startNext below can still take it after its extras are
        // checked.
        Intent next = shadowOf(topic).peekNextStartedActivity();
        assertEquals(SKETCH, next.getStringExtra("TagId"));
        assertEquals(0, next.getIntExtra("TaskType", -1));
        PublishPhotoActicity publish = (PublishPhotoActicity) startNext(topic);
        type(publish, R.id.publish_text_et, "速写练习");
        click(publish, R.id.publish_tv);
        waitUntil(() -> "发布成功".equals(latestToast()));

        // The stored work must carry the topic id as its cid, and the topic's upload progress bar
        // must be hidden once the publish is done.
        JsonObject work = rows("artworks", "text", "速写练习").get(0);
        assertEquals(SKETCH, Store.text(work, "cid"));
        assertEquals(View.GONE, topic.findViewById(R.id.upload_pb).getVisibility());
    }

    /**
     * The logged-in user owns the work and another user comments on it, so the comment appears
     * among the owner's topic messages.
     */
    @Test
    public void aCommentMessageOpensTheWork() throws Exception {
        JsonObject me = user("13900000034", "小林");
        JsonObject other = user("13900000035", "阿木");
        JsonObject work = post(me, SKETCH, "我的石膏像");
        CircleFixtures.comment(other, work, "光影处理得很好");
        logIn(me);
        // The message type extra selects topic messages; the row to click is found by its rendered
        // text, which is the commenter's name plus the comment.
        MessageDetailActivity messages = start(MessageDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                        .putExtra(MessageDetailActivity.MESSAGE_TYPE, MessageDetailActivity.HUATI_MESSAGE)
                        .putExtra(MessageDetailActivity.MESSAGE_TITLE, "话题"));
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.refresh_list_view)).getRefreshableView();
        click(childWith(list, "阿木 评论了你的作品：光影处理得很好"));
        settle();

        // Clicking the message starts the single-work detail, which must show the work's text, its
        // owner's name and a comment count of one.
        SingleHuatiDetailActivity detail = (SingleHuatiDetailActivity) startNext(messages);
        assertEquals("画题详情", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("我的石膏像", ((TextView) detail.findViewById(R.id.product_descript_tv)).getText().toString());
        assertEquals("小林", ((TextView) detail.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.comment_tv)).getText().toString());
        // Opening the discussion passes the work's id as PhotoId to the comment screen, whose
        // intent is only inspected, not started.
        click(detail, R.id.discuess_view);
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductDiscuessActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(id(work), comments.getStringExtra("PhotoId"));
    }

    /**
     * The other user posts under two different cid values and the current user posts once, so the
     * list must span both values yet leave out works by anyone else.
     */
    @Test
    public void anotherUsersTopicWorksAreListedNewestFirst() throws Exception {
        JsonObject me = user("13900000036", "小林");
        JsonObject other = user("13900000037", "阿木");
        post(other, SKETCH, "第一张");
        post(other, "102", "第二张");
        post(me, SKETCH, "不是TA的");
        logIn(me);
        // IsOther and VuId point the screen at the other user's works; LoadType 10 is the same
        // value the own-works test uses.
        SelfHuatiPhotoActivity works = start(SelfHuatiPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfHuatiPhotoActivity.class)
                        .putExtra("IsOther", true).putExtra("LoadType", 10).putExtra("VuId", id(other)));

        assertEquals("TA的画题", ((TextView) works.findViewById(R.id.title_tv)).getText().toString());
        ListView wall = ((PullToRefreshFallsListView) works.findViewById(R.id.wall_refresh_view)).getRefreshableView();
        // Compares positions in the rendered texts: the later post must come before the earlier
        // one.
        assertTrue(texts(wall).indexOf("第二张") < texts(wall).indexOf("第一张"));
        assertFalse(texts(wall).contains("不是TA的"));
    }

    @Test
    public void deleteOneOfMyTopicWorks() throws Exception {
        JsonObject me = user("13900000038", "小林");
        JsonObject mine = post(me, SKETCH, "要删掉的");
        post(me, SKETCH, "留下的");
        logIn(me);
        // Without IsOther or VuId the screen shows the logged-in user's works under the own-works
        // title.
        SelfHuatiPhotoActivity works = start(SelfHuatiPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfHuatiPhotoActivity.class).putExtra("LoadType", 10));
        assertEquals("我的画题", ((TextView) works.findViewById(R.id.title_tv)).getText().toString());
        ListView wall = ((PullToRefreshFallsListView) works.findViewById(R.id.wall_refresh_view)).getRefreshableView();

        // Deleting takes three steps: the row's more button opens a dialog, its delete button
        // starts a confirmation activity, and an OK result from that activity triggers the delete.
        click(childWith(wall, "要删掉的").findViewById(R.id.more_option_ib));
        click(openDialog().findViewById(R.id.delete_or_report_btn));
        Intent confirm = shadowOf(works).getNextStartedActivity();
        assertEquals(YKDialogActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(works).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        settle();

        // The deleted work must be gone from both the artworks table and the wall, while the other
        // work stays.
        assertEquals("删除成功", latestToast());
        assertTrue(rows("artworks", "id", id(mine)).isEmpty());
        assertFalse(texts(wall).contains("要删掉的"));
        assertTrue(texts(wall).contains("留下的"));
    }

    /** What the discover tab sends when a circle's banner is tapped (StudyDiscoverFragment.showCardDetail). */
    private static Intent topicIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), HuatiCardDetailAcctivity.class)
                .putExtra("TypeId", SKETCH).putExtra("TypeName", "素描").putExtra("CanPerms", 1);
    }
}
