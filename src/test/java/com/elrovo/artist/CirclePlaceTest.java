/*
 * Tests the circle detail screen: its works shown as a waterfall or a list; the actions on a work
 * card (like, collect, comments, gallery, share, download, report, delete); joining and leaving
 * from a hot circle; publishing an album photo; and the missing publish button in a circle whose
 * perms is 0. Most tests seed users, memberships and works in the backend store, log in and reach
 * the circle through the circles tab with openMyCircle. Cards are then found with card, which
 * reads whichever works fragment mCurrentTag names. Activities the screen starts are read from its
 * Robolectric shadow and answered with receiveResult in place of the confirm dialog, the album and
 * the editor.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CircleFixtures.SKETCH;
import static com.elrovo.artist.CircleFixtures.join;
import static com.elrovo.artist.CircleFixtures.post;
import static com.elrovo.artist.CircleFixtures.user;
import static com.elrovo.artist.Fixtures.childWith;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openDialog;
import static com.elrovo.artist.Fixtures.picture;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.CircleApi;
import backend.MessageApi;
import backend.Store;

import com.elrovo.activitys.LagerImageGellryActivity;
import com.elrovo.activitys.PhotoZanListActivity;
import com.elrovo.activitys.PlaceDetailActivity;
import com.elrovo.activitys.ProductDiscuessActivity;
import com.elrovo.activitys.PublishPhotoActicity;
import com.elrovo.artist.bean.PlaceBean;
import com.elrovo.base.YKApplication;
import com.elrovo.dialog.YKDialogActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshFallsListView;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Inside a circle: its works as a list or waterfall, what can be done with a work, publishing to it. */
@Config(qualifiers = "w360dp-h1400dp")
public class CirclePlaceTest extends AppTestBase {

    @Test
    public void aCircleShowsItsWorksAsAWaterfallOrAList() throws Exception {
        JsonObject me = user("13900000011", "小林");
        JsonObject other = user("13900000012", "阿木");
        // Both users are members, and the other user posts first, so the newest-first order of the
        // waterfall can be checked.
        join(me, SKETCH);
        join(other, SKETCH);
        post(other, SKETCH, "石膏头像");
        post(me, SKETCH, "静物写生");
        logIn(me);
        PlaceDetailActivity place = openMyCircle(start(MainActivity.class), "素描");

        // For a member, the join control reads "joined".
        assertEquals("已加入", text(place, R.id.join_place_tv));
        View works = shownWorks(place);
        List<String> shown = texts(works);
        // The shown texts are passed as the failure message. The header gives the work count as 2
        // and the member count as 2.
        assertTrue(shown.toString(), shown.contains("2张"));
        assertTrue(shown.contains("参与人数: 2"));
        assertTrue(shown.contains("素描作品交流：石膏、静物、头像，晒出你的作品，一起进步。"));
        // the waterfall, newest first
        assertTrue(shown.indexOf("静物写生") < shown.indexOf("石膏头像"));
        // The waterfall fragment is shown first, and mCurrentTag holds its tag.
        assertEquals("FallsListFragment", place.mCurrentTag);

        // list_mode_view swaps in the single-list fragment, so shownWorks is looked up again
        // afterwards.
        click(works.findViewById(R.id.list_mode_view));
        settle();
        assertEquals("SingleListFragment", place.mCurrentTag);
        ListView list = ((PullToRefreshListView) shownWorks(place).findViewById(R.id.refresh_list_view)).getRefreshableView();
        assertTrue(texts(childWith(list, "石膏头像")).contains("阿木"));
        // After switching to the list, the application's show mode reads 0.
        assertEquals(0, YKApplication.getInstance().getHuaTiShowMode());
    }

    @Test
    public void likeAndCollectAnotherUsersWork() throws Exception {
        JsonObject me = user("13900000013", "小林");
        JsonObject other = user("13900000014", "阿木");
        join(me, SKETCH);
        JsonObject work = post(other, SKETCH, "石膏头像");
        logIn(me);
        PlaceDetailActivity place = openMyCircle(start(MainActivity.class), "素描");
        View card = card(place, "石膏头像");

        // The first like shows 1, stores one like row and sends the owner one message. A second
        // tap only gives the already-liked toast.
        click(card.findViewById(R.id.zang_view));
        settle();
        assertEquals("1", ((TextView) card.findViewById(R.id.zang_tv)).getText().toString());
        assertEquals(1, rows("artwork_likes", "aid", id(work)).size());
        assertEquals(1, MessageApi.messagesOf(BackendServer.store(), id(other)).size());

        click(card.findViewById(R.id.zang_view));
        assertEquals("已经赞过了", latestToast());

        // Collect toggles: the label becomes "collected" and a row is stored, then the label goes
        // back and the row is removed.
        click(card.findViewById(R.id.collect_view));
        settle();
        assertEquals("已收藏", ((TextView) card.findViewById(R.id.collect_tv)).getText().toString());
        assertEquals(1, rows("artwork_favs", "aid", id(work)).size());
        click(card.findViewById(R.id.collect_view));
        settle();
        assertEquals("收藏", ((TextView) card.findViewById(R.id.collect_tv)).getText().toString());
        assertTrue(rows("artwork_favs", "aid", id(work)).isEmpty());
    }

    @Test
    public void aWorkOpensItsCommentsItsGalleryAndTheCircleItsMembers() throws Exception {
        JsonObject me = user("13900000015", "小林");
        JsonObject other = user("13900000016", "阿木");
        join(me, SKETCH);
        post(other, SKETCH, "石膏头像");
        // The circle has two works, and the card clicked below is for the newer one.
        JsonObject work = post(other, SKETCH, "静物写生");
        logIn(me);
        PlaceDetailActivity place = openMyCircle(start(MainActivity.class), "素描");
        View card = card(place, "静物写生");

        click(card.findViewById(R.id.discuess_view));
        Intent comments = shadowOf(place).getNextStartedActivity();
        assertEquals(ProductDiscuessActivity.class.getName(), comments.getComponent().getClassName());
        // Comments open with the work id in PhotoId, the same way CircleCommentTest opens them.
        assertEquals(id(work), comments.getStringExtra("PhotoId"));

        click(card.findViewById(R.id.user_product_iv));
        settle();
        Intent gallery = shadowOf(place).getNextStartedActivity();
        assertEquals(LagerImageGellryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets both of the circle's pictures and starts at position 0 for the newer
        // work.
        assertEquals(2, gallery.getStringArrayListExtra("ImageArray").size());
        assertEquals(0, gallery.getIntExtra("Potision", -1));
        // Opening the picture raises the work's access_count in the backend to 1.
        assertEquals("1", Store.text(rows("artworks", "id", id(work)).get(0), "access_count"));

        ViewGroup members = (ViewGroup) shownWorks(place).findViewById(R.id.join_user_ll);
        // The last child of the member strip opens the member list for this circle, passing
        // PlaceId.
        click(members.getChildAt(members.getChildCount() - 1));
        Intent list = shadowOf(place).getNextStartedActivity();
        assertEquals(PhotoZanListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(SKETCH, list.getStringExtra("PlaceId"));
    }

    @Test
    public void shareAndDownloadAWork() throws Exception {
        JsonObject me = user("13900000017", "小林");
        JsonObject other = user("13900000018", "阿木");
        join(me, SKETCH);
        JsonObject work = post(other, SKETCH, "石膏头像");
        logIn(me);
        PlaceDetailActivity place = openMyCircle(start(MainActivity.class), "素描");

        click(card(place, "石膏头像").findViewById(R.id.more_option_ib));
        // more_option_ib opens the action sheet on the card, and openDialog returns that sheet.
        Dialog sheet = openDialog();
        click(sheet.findViewById(R.id.weixin_view));
        settle();
        assertFalse(sheet.isShowing());
        // Sharing closes the sheet. Its success shows only in the log, which logged checks.
        assertTrue(logged("Wechat分享成功"));

        click(card(place, "石膏头像").findViewById(R.id.more_option_ib));
        click(openDialog().findViewById(R.id.download_btn));
        // Download shows a start toast and queues a request for the work's pic key under the
        // picture host. The newest request is read from the shadow.
        assertEquals("开始下载", latestToast());
        DownloadManager downloads = (DownloadManager) place.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
        assertEquals(Uri.parse("http://pic.artapp.example/" + Store.text(work, "pic")), shadowOf(request).getUri());
    }

    @Test
    public void reportAnotherUsersWorkAndDeleteMyOwn() throws Exception {
        JsonObject me = user("13900000019", "小林");
        JsonObject other = user("13900000020", "阿木");
        join(me, SKETCH);
        JsonObject theirs = post(other, SKETCH, "石膏头像");
        JsonObject mine = post(me, SKETCH, "静物写生");
        logIn(me);
        PlaceDetailActivity place = openMyCircle(start(MainActivity.class), "素描");

        click(card(place, "石膏头像").findViewById(R.id.more_option_ib));
        Dialog sheet = openDialog();
        // For another user's work, the sheet's shared button offers report; for the user's own
        // work it offers delete.
        assertEquals("举报", ((TextView) sheet.findViewById(R.id.del_or_report_tv)).getText().toString());
        click(sheet.findViewById(R.id.delete_or_report_btn));
        // Report opens a reasons dialog, and the ad reason is stored in artwork_reports.
        click(openDialog().findViewById(R.id.ad));
        settle();
        assertEquals("举报成功,我们将尽快核实", latestToast());
        assertEquals("广告", Store.text(rows("artwork_reports", "aid", id(theirs)).get(0), "reason"));

        click(card(place, "静物写生").findViewById(R.id.more_option_ib));
        sheet = openDialog();
        assertEquals("删除", ((TextView) sheet.findViewById(R.id.del_or_report_tv)).getText().toString());
        click(sheet.findViewById(R.id.delete_or_report_btn));
        // Delete asks for confirmation through the dialog activity, answered with RESULT_OK as the
        // confirm button would.
        Intent confirm = shadowOf(place).getNextStartedActivity();
        assertEquals(YKDialogActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(place).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals("删除成功", latestToast());
        assertTrue(rows("artworks", "id", id(mine)).isEmpty());
        // The work is gone both from the backend and from the shown fragment.
        assertFalse(texts(shownWorks(place)).contains("静物写生"));
    }

    @Test
    public void joinAndLeaveAHotCircle() throws Exception {
        JsonObject me = user("13900000021", "小林");
        logIn(me);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.message_view);
        settle();
        // hot_place_1 is the slot that opens the sketch circle, as the membership check below
        // confirms.
        click(main, R.id.hot_place_1);
        PlaceDetailActivity place = (PlaceDetailActivity) startNext(main);
        assertEquals("加入", text(place, R.id.join_place_tv));

        // The join control toggles membership, and its label follows each change.
        click(place, R.id.join_place_tv);
        settle();
        assertEquals("已加入", text(place, R.id.join_place_tv));
        assertTrue(CircleApi.isMember(BackendServer.store(), id(me), SKETCH));
        click(place, R.id.join_place_tv);
        settle();
        assertEquals("加入", text(place, R.id.join_place_tv));
        assertFalse(CircleApi.isMember(BackendServer.store(), id(me), SKETCH));
    }

    @Test
    public void publishAPhotoFromTheAlbumToTheCircle() throws Exception {
        JsonObject me = user("13900000022", "小林");
        join(me, SKETCH);
        logIn(me);
        MainActivity main = start(MainActivity.class);
        PlaceDetailActivity place = openMyCircle(main, "素描");

        // create_card_oiv asks where the picture comes from; item 0 starts a GET_CONTENT pick from
        // the album.
        click(place, R.id.create_card_oiv);
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(source).clickOnItem(0);
        Intent album = shadowOf(place).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picture = picture("album/sketch.png");
        // The picked file comes back as a file Uri. The screen then starts an editor with that
        // path, and the editor's result returns the same path.
        shadowOf(place).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent edit = shadowOf(place).getNextStartedActivity();
        assertEquals(picture.getPath(), edit.getStringExtra("ImagePath"));
        shadowOf(place).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ImagePath", picture.getPath()));

        // After editing, the publish screen opens with the circle's name as its title.
        PublishPhotoActicity publish = (PublishPhotoActicity) startNext(place);
        assertEquals("素描", text(publish, R.id.title_tv));
        type(publish, R.id.publish_text_et, "第一张素描");
        click(publish, R.id.publish_tv);
        // The work is stored asynchronously, so the test waits until the backend has a row with
        // this text.
        waitUntil(() -> !rows("artworks", "text", "第一张素描").isEmpty());

        JsonObject work = rows("artworks", "text", "第一张素描").get(0);
        assertEquals(SKETCH, Store.text(work, "cid"));
        assertEquals(id(me), Store.text(work, "uid"));
        // The stored work carries the circle, the author and a pic key whose file exists in the
        // store.
        assertNotNull(BackendServer.store().file(Store.text(work, "pic")));
    }

    @Test
    public void aCircleThatOnlyInformsOffersNoPublishing() throws Exception {
        logIn(user("13900000023", "小林"));
        PlaceBean notices = new PlaceBean();
        notices.id = "401";
        notices.name = "艺考公告";
        // A bean built by hand with perms 0, which is enough for the publish button to be gone.
        notices.perms = 0;
        PlaceDetailActivity place = start(PlaceDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaceDetailActivity.class).putExtra("PlaceBean", notices));
        assertEquals(View.GONE, place.findViewById(R.id.create_card_oiv).getVisibility());
    }

    /** Opens the circle from my circles on the circles tab. */
    private static PlaceDetailActivity openMyCircle(MainActivity main, String name) throws Exception {
        click(main, R.id.message_view);
        settle();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // Only the rows laid out as the ListView's children are scanned, starting at child 1. Rows
        // without a circle name view are skipped. An AssertionError is thrown if no row matches.
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView circle = (TextView) list.getChildAt(i).findViewById(R.id.place_name_tv);
            if (circle != null && name.equals(circle.getText().toString())) {
                click(list.getChildAt(i));
                return (PlaceDetailActivity) startNext(main);
            }
        }
        throw new AssertionError("my circles do not show " + name);
    }

    /** The works fragment shown now. */
    private static View shownWorks(PlaceDetailActivity place) {
        // Returns the root view of the fragment tagged mCurrentTag. Callers fetch it again after a
        // mode switch, since the fragment changes.
        return place.getSupportFragmentManager().findFragmentByTag(place.mCurrentTag).getView();
    }

    /** The card of the work with this text, in whichever mode is shown. */
    private static View card(PlaceDetailActivity place, String text) {
        View works = shownWorks(place);
        // Only the waterfall layout has refresh_falls_view; without it, the list layout is read.
        View falls = works.findViewById(R.id.refresh_falls_view);
        ListView list = falls != null ? ((PullToRefreshFallsListView) falls).getRefreshableView()
                : ((PullToRefreshListView) works.findViewById(R.id.refresh_list_view)).getRefreshableView();
        return childWith(list, text);
    }

    private static boolean logged(String message) {
        List<String> all = new ArrayList<String>();
        // Gathers every message Robolectric's log captured and looks for an exact match.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            all.add(item.msg);
        }
        return all.contains(message);
    }
}
