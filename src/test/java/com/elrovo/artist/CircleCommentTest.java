/*
 * Tests the comment screen of a work. A plain comment is stored with an empty r_uid and notifies
 * the work's owner. Choosing a commenter from the @ picker prefixes the text, stores that
 * commenter as r_uid and notifies them. Empty text or a bare mention is refused, and a work that
 * is not found disables input. Users, works and earlier comments are seeded through
 * CircleFixtures, the screen is opened with only the work id, and results are read from the
 * backend's comments table and message lists. All tests run with a 360 by 1400 dp screen
 * configuration.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CircleFixtures.SKETCH;
import static com.elrovo.artist.CircleFixtures.comment;
import static com.elrovo.artist.CircleFixtures.post;
import static com.elrovo.artist.CircleFixtures.user;
import static com.elrovo.artist.Fixtures.childWith;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;
import backend.MessageApi;
import backend.Store;

import com.elrovo.activitys.ProductDiscuessActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The comments on a work, with @-replies. */
@Config(qualifiers = "w360dp-h1400dp")
public class CircleCommentTest extends AppTestBase {

    @Test
    public void commentOnAnotherUsersWork() throws Exception {
        JsonObject me = user("13900000041", "小林");
        JsonObject owner = user("13900000042", "阿木");
        JsonObject third = user("13900000043", "大周");
        JsonObject work = post(owner, SKETCH, "石膏头像");
        // A comment by a third user is already on the work, so the new comment's position can be
        // compared against it.
        comment(third, work, "暗部再压一压");
        logIn(me);
        ProductDiscuessActivity comments = open(work);

        assertEquals("评论", text(comments, R.id.title_tv));
        assertTrue(texts(list(comments)).contains("暗部再压一压"));
        EditText input = (EditText) comments.findViewById(R.id.input_et);
        // The input takes focus before text is set, as a user typing into it would give it.
        input.requestFocus();
        input.setText("画得真好");
        click(comments, R.id.send_btn);
        settle();

        // rows selects comment rows by author; this user has written only one comment, so get(0)
        // is that comment.
        List<JsonObject> mine = rows("comments", "uid", id(me));
        assertEquals("画得真好", Store.text(mine.get(0), "text"));
        // A plain comment stores an empty r_uid.
        assertEquals("", Store.text(mine.get(0), "r_uid"));
        assertEquals("", input.getText().toString());
        // newest first
        assertTrue(texts(list(comments)).indexOf("画得真好") < texts(list(comments)).indexOf("暗部再压一压"));
        // The owner's newest message is the notification: the commenter's name, a fixed phrase and
        // the comment text.
        List<JsonObject> told = MessageApi.messagesOf(BackendServer.store(), id(owner));
        assertEquals("小林 评论了你的作品：画得真好", Store.text(told.get(told.size() - 1), "text"));
    }

    @Test
    public void replyToAnotherCommenterWithAnAtMention() throws Exception {
        JsonObject me = user("13900000044", "小林");
        JsonObject owner = user("13900000045", "阿木");
        JsonObject third = user("13900000046", "大周");
        JsonObject work = post(owner, SKETCH, "石膏头像");
        comment(third, work, "暗部再压一压");
        // Two earlier comments from two different people give the @ picker two candidates.
        comment(owner, work, "谢谢建议");
        logIn(me);
        ProductDiscuessActivity comments = open(work);
        // With other people's comments present, a one-time tip about mentions is shown; it is
        // dismissed before typing.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.at_user_tip_layout).getVisibility());
        click(comments, R.id.i_know_btn);

        EditText input = (EditText) comments.findViewById(R.id.input_et);
        input.requestFocus();
        // A lone @ in the box opens the picker of people who have commented.
        input.setText("@");
        ViewGroup picker = (ViewGroup) comments.findViewById(R.id.user_list_ll);
        assertEquals(View.VISIBLE, comments.findViewById(R.id.user_list_scroll_view).getVisibility());
        assertEquals(2, picker.getChildCount());
        // Picking a name replaces the @ with "@name:" and hides the picker again.
        click(childWith(picker, "大周"));
        assertEquals("@大周:", input.getText().toString());
        assertEquals(View.GONE, comments.findViewById(R.id.user_list_scroll_view).getVisibility());

        // Text is appended after the prefix, so the stored comment keeps the mention.
        input.append("已经改了");
        click(comments, R.id.send_btn);
        settle();

        JsonObject reply = rows("comments", "uid", id(me)).get(0);
        assertEquals("@大周:已经改了", Store.text(reply, "text"));
        // The picked user's id becomes r_uid, and that user's newest message is the reply notice,
        // which quotes the full text.
        assertEquals(id(third), Store.text(reply, "r_uid"));
        List<JsonObject> told = MessageApi.messagesOf(BackendServer.store(), id(third));
        assertEquals("小林 回复了你：@大周:已经改了", Store.text(told.get(told.size() - 1), "text"));

        // the next plain comment is no reply
        input.setText("画得真好");
        click(comments, R.id.send_btn);
        settle();
        // The reply target does not carry over to a comment typed without a mention.
        assertEquals("", Store.text(rows("comments", "text", "画得真好").get(0), "r_uid"));
    }

    @Test
    public void anEmptyCommentOrABareMentionIsNotSent() throws Exception {
        JsonObject me = user("13900000047", "小林");
        JsonObject owner = user("13900000048", "阿木");
        JsonObject work = post(owner, SKETCH, "石膏头像");
        comment(owner, work, "欢迎指点");
        logIn(me);
        ProductDiscuessActivity comments = open(work);

        // Sending with nothing typed gives the empty-content toast.
        click(comments, R.id.send_btn);
        assertEquals("内容不能为空", latestToast());
        // Tapping a comment's info area fills the box with a mention of its author; sending only
        // that prefix gets the same toast.
        click(childWith(list(comments), "欢迎指点").findViewById(R.id.info_layout));
        assertEquals("@阿木:", text(comments, R.id.input_et));
        click(comments, R.id.send_btn);
        assertEquals("内容不能为空", latestToast());
        settle();
        // Neither attempt reached the backend.
        assertTrue(rows("comments", "uid", id(me)).isEmpty());
    }

    @Test
    public void aDeletedWorkShowsWhyAndCannotBeCommented() throws Exception {
        logIn(user("13900000049", "小林"));
        // A work JSON that holds only an id no seeded work has; open needs nothing but the id.
        JsonObject gone = new JsonObject();
        gone.addProperty("id", "99999");
        ProductDiscuessActivity comments = open(gone);

        // The exception view explains that the work is missing or deleted, and both the input and
        // the send button are disabled.
        assertTrue(texts(comments.findViewById(R.id.exception_view)).contains("作品不存在或已被删除"));
        assertFalse(comments.findViewById(R.id.send_btn).isEnabled());
        assertFalse(comments.findViewById(R.id.input_et).isEnabled());
    }

    /** Opens the work's comments as every list of works does (PhotoId). */
    private static ProductDiscuessActivity open(JsonObject work) {
        // The work id goes in the PhotoId extra, the only value the screen receives.
        return start(ProductDiscuessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDiscuessActivity.class).putExtra("PhotoId", id(work)));
    }

    private static ListView list(ProductDiscuessActivity comments) {
        // Comments are read from the list inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) comments.findViewById(R.id.discuss_refresh_view)).getRefreshableView();
    }
}
