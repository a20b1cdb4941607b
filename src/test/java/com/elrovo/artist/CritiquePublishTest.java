package com.elrovo.artist;

import static com.elrovo.artist.CritiqueFixtures.page;
import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.tap;
import static com.elrovo.artist.CritiqueFixtures.teacher;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.Fixtures.awaitNext;
import static com.elrovo.artist.Fixtures.beans;
import static com.elrovo.artist.Fixtures.chooseItem;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.latestDialog;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.nextStarted;
import static com.elrovo.artist.Fixtures.picture;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import backend.BackendServer;
import backend.ReviewApi;

import com.elrovo.activitys.ImageEditActivity;
import com.elrovo.activitys.InviteTeacherActivity;
import com.elrovo.activitys.MyMockTestPhotoActivity;
import com.elrovo.activitys.PublishPhotoActicity;
import com.elrovo.activitys.SelectLableActivity;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.customview.CommentCardView;
import com.elrovo.artist.fragment.MockTestFragment;
import com.elrovo.dialog.YKDialogActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Publishing a work for critique: album → ImageEditActivity → PublishPhotoActicity (tag,
 * invited teacher, bounty, mock test) → MainActivity uploads it; a failed upload is kept for retry.
 */
public class CritiquePublishTest extends AppTestBase {

    @Test
    public void studentPublishesAWorkForTheMockTest() throws Exception {
        JsonObject me = student("13800000031", "小鹿", "杭州市");
        JsonObject teacher = teacher("13900000031", "孙老师", "杭州市");
        logIn(me);
        MainActivity main = start(MainActivity.class);
        PublishPhotoActicity publish = pickAndEdit(main, "DCIM/drawing.jpg");
        assertEquals("作品求评", text(publish, R.id.title_tv));
        assertTrue(((CheckBox) publish.findViewById(R.id.need_score_cb)).isChecked());
        assertEquals("30", text(publish, R.id.ybean));

        // a tag is required
        tap(publish, R.id.publish_tv);
        assertEquals("请选择作品标签", latestToast());

        tap(publish, R.id.select_lab_view);
        SelectLableActivity tags = (SelectLableActivity) startNext(publish);
        GridView exam = (GridView) tags.findViewById(R.id.gaokao_grid_view);
        row(exam, 0).performClick();
        returnResult(publish, tags);
        assertEquals("素描", text(publish, R.id.text_tv));

        tap(publish, R.id.select_teacher_tv);
        InviteTeacherActivity invite = (InviteTeacherActivity) startNext(publish);
        ListView teachers = ((PullToRefreshListView) invite.findViewById(R.id.teacher_refresh_view)).getRefreshableView();
        View row = row(teachers, 0);
        assertEquals("孙老师", text(row, R.id.teacher_name_tv));
        assertEquals("邀请", text(row, R.id.action_tv));
        row.findViewById(R.id.action_tv).performClick();
        returnResult(publish, invite);
        assertEquals("@孙老师老师", text(publish, R.id.select_teacher_tv));

        tap(publish, R.id.yidou_layout);
        latestDialog().findViewById(R.id.dou_10).performClick();
        settle();
        assertEquals("10", text(publish, R.id.yidou_tv));

        type(publish, R.id.publish_text_et, "石膏像写生,请老师看看明暗");
        tap(publish, R.id.publish_tv);
        assertTrue(publish.isFinishing());
        waitUntil(() -> "求评发布成功".equals(latestToast()));

        List<JsonObject> works = ReviewApi.reviews(BackendServer.store());
        assertEquals(1, works.size());
        JsonObject work = works.get(0);
        assertEquals("1", work.get("tag").getAsString());
        assertEquals("石膏像写生,请老师看看明暗", work.get("text").getAsString());
        assertEquals(10, work.get("ybean").getAsInt());
        assertEquals(id(teacher), work.get("invite").getAsString());
        assertEquals(1, work.get("mark").getAsInt());
        assertNotNull("the picture was uploaded", BackendServer.store().file(work.get("pic").getAsString()));
        assertEquals("20", rows("users").get(0).get("ybean").getAsString());

        // it shows among the own mock tests, waiting for its score
        MyMockTestPhotoActivity mine = openOwnWorks(main);
        CommentCardView card = card(mine, 0);
        assertEquals(0, card.getStatu());
        assertEquals("等待点评", text(card, R.id.statu_text_tv));
    }

    @Test
    public void failedPublishesAreKeptAndEachIsSentAgainFromTheOwnWorks() throws Exception {
        JsonObject me = student("13800000032", "小鱼", "杭州市");
        logIn(me);
        MainActivity main = start(MainActivity.class);
        publishRefused(main, me, "DCIM/drawing.jpg", 1);
        publishRefused(main, me, "DCIM/colour.jpg", 2);
        assertEquals(0, ReviewApi.reviews(BackendServer.store()).size());

        // the own works keep both as failed cards, the last first, each with its own picture
        MyMockTestPhotoActivity mine = openOwnWorks(main);
        assertEquals(Arrays.asList("-1 colour.jpg", "-1 drawing.jpg"), cards(mine));
        assertEquals("发布失败", text(card(mine, 0), R.id.statu_text_tv));

        // with the beans for one bounty back, a tap sends the second work again; the first stays kept
        beans(me, "20");
        assertTrue(card(mine, 0).performClick());
        waitUntil(() -> cards(mine).equals(Arrays.asList("-1 drawing.jpg", "0")));
        assertEquals("3", ReviewApi.reviews(BackendServer.store()).get(0).get("tag").getAsString());

        // the first is refused again, declined, and still kept; with beans it goes up at last
        assertTrue(card(mine, 0).performClick());
        declineRetry(main);
        mine.finish();
        MyMockTestPhotoActivity again = openOwnWorks(main);
        assertEquals(Arrays.asList("-1 drawing.jpg", "0"), cards(again));
        beans(me, "20");
        assertTrue(card(again, 0).performClick());
        waitUntil(() -> cards(again).equals(Arrays.asList("0", "0")));
        assertEquals("2", ReviewApi.reviews(BackendServer.store()).get(1).get("tag").getAsString());
    }

    @Test
    public void theFourthMockTestOfTheDayCostsBeans() throws Exception {
        JsonObject me = student("13800000033", "小勤", "杭州市");
        for (int i = 0; i < 3; i++) {
            work(me, "1", "今天第" + i + "张", 1);
        }
        beans(me, "15");
        logIn(me);
        File picture = picture("DCIM/fourth.jpg");
        // as MainActivity opens it after the editor
        PublishPhotoActicity publish = start(PublishPhotoActicity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishPhotoActicity.class).putExtra("TaskType", 1)
                        .putExtra("IsDelete", false).putExtra("Photo", picture.getPath()));
        assertEquals("免费次数已用完,参加模拟考需要10艺豆哦!", text(publish, R.id.message_view));
        CheckBox mock = (CheckBox) publish.findViewById(R.id.need_score_cb);
        assertEquals(false, mock.isChecked());
        // a 10-bean bounty leaves too little for the fee: the mock test can't be ticked
        tap(publish, R.id.yidou_layout);
        latestDialog().findViewById(R.id.dou_10).performClick();
        settle();
        mock.performClick();
        settle();
        assertEquals(false, mock.isChecked());
        assertEquals("艺豆不足,可以降低悬赏试试", latestToast());
        // with the fee counted, the 10-bean offer is greyed out in the sheet
        mock.setChecked(true);
        tap(publish, R.id.yidou_layout);
        assertEquals(false, latestDialog().findViewById(R.id.dou_10).isEnabled());
        assertTrue(latestDialog().findViewById(R.id.dou_5).isEnabled());
    }

    /** Publish button → 相册 → the picture from the album → the editor's 完成 → the publish screen. */
    private static PublishPhotoActicity pickAndEdit(MainActivity main, String path) throws Exception {
        tap(main, R.id.publish_btn);
        chooseItem(0);
        settle();
        Intent album = nextStarted(main);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picture = picture(path);
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();

        ImageEditActivity edit = (ImageEditActivity) startNext(main);
        assertEquals(picture.getPath(), edit.getIntent().getStringExtra("ImagePath"));
        tap(edit, R.id.save_tv);
        waitUntil(edit::isFinishing);
        returnResult(main, edit);
        return (PublishPhotoActicity) startNext(main);
    }

    /**
     * Publishes the picture from the main screen with the tag at the position and a 20-bean bounty
     * (of 30 beans), the beans spent elsewhere before it goes up: the backend refuses it, and the
     * offer to send it again is declined.
     */
    private static void publishRefused(MainActivity main, JsonObject me, String picture, int tag) throws Exception {
        beans(me, "30");
        PublishPhotoActicity publish = pickAndEdit(main, picture);
        tap(publish, R.id.select_lab_view);
        SelectLableActivity tags = (SelectLableActivity) startNext(publish);
        row((GridView) tags.findViewById(R.id.gaokao_grid_view), tag).performClick();
        returnResult(publish, tags);
        tap(publish, R.id.yidou_layout);
        latestDialog().findViewById(R.id.dou_20).performClick();
        settle();
        beans(me, "0");
        tap(publish, R.id.publish_tv);
        declineRetry(main);
    }

    /** Waits for the main screen's offer to send a refused work again, and declines it. */
    private static void declineRetry(MainActivity main) {
        awaitNext(main);
        Intent retry = nextStarted(main);
        assertEquals(YKDialogActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(2, retry.getIntExtra("TaskCode", -1));
        assertEquals("艺豆不足", retry.getStringExtra("TaskMessage"));
        shadowOf(main).receiveResult(retry, Activity.RESULT_CANCELED, null);
        settle();
    }

    /** The own works' cards: each one's state and, for a failed upload, the name of the picture it shows. */
    private static List<String> cards(MyMockTestPhotoActivity mine) {
        GridView grid = ((PullToRefreshGridView) mine.findViewById(R.id.photo_grid_view)).getRefreshableView();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rowCount(grid); i++) {
            CommentPhotoBean.Data.List data = (CommentPhotoBean.Data.List) grid.getAdapter().getItem(i);
            out.add(card(mine, i).getStatu() + (data.isPublishFailed ? " " + new File(data.mPublishTask.photoPath).getName() : ""));
        }
        return out;
    }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** The mock test page's own-works shortcut → MyMockTestPhotoActivity. */
    static MyMockTestPhotoActivity openOwnWorks(MainActivity main) throws Exception {
        View shortcut = page(main, MockTestFragment.class).findViewById(R.id.self_photo_layout);
        assertEquals(View.VISIBLE, shortcut.getVisibility());
        assertTrue(shortcut.performClick());
        settle();
        return (MyMockTestPhotoActivity) startNext(main);
    }

    /** The card of the own works at position, as the grid draws it. */
    static CommentCardView card(MyMockTestPhotoActivity mine, int position) {
        GridView grid = ((PullToRefreshGridView) mine.findViewById(R.id.photo_grid_view)).getRefreshableView();
        return (CommentCardView) row(grid, position).findViewById(R.id.item);
    }
}
