/*
 * Drives TeacherPhotoActivity, the works exhibition, under Robolectric against the in-process
 * backend store. Each test seeds users and works through backend calls, logs a viewer in, opens
 * the screen with its "PhotoOwer" extra and clicks views inside list rows. It then checks both
 * what the screen shows (row text, toasts) and what the backend stored (likes, follows, reports,
 * uploaded works). The second test walks the add-a-work chain by hand: each intent the screen
 * starts is read with nextStarted and answered with receiveResult. Those reads must follow the
 * order the screen starts its screens.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.follows;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.nextStarted;
import static com.elrovo.artist.Fixtures.picture;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.BackendServer;
import backend.DiscoverApi;

import com.elrovo.activitys.ImageEditActivity;
import com.elrovo.activitys.TeacherPhotoActivity;
import com.elrovo.activitys.UpdateTeacherPhotoActivity;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The teachers' photo exhibition: like, follow, report, share; a teacher adds a work. */
public class DiscoverExhibitionTest extends AppTestBase {

    /** The exhibition as the discover home opens it: the teachers' (1) or the studios' (2). */
    private static TeacherPhotoActivity exhibition(int owner) {
        // Built the way the discover home's strip cell builds it; DiscoverHomeTest checks that the
        // studios' cell sends "PhotoOwer" 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherPhotoActivity.class).putExtra("PhotoOwer", owner);
        return start(TeacherPhotoActivity.class, intent);
    }

    private static ListView works(Activity screen) {
        // Rows live in the inner ListView of the pull-to-refresh wrapper, so every row lookup goes
        // through getRefreshableView.
        return ((PullToRefreshListView) screen.findViewById(R.id.photo_refresh_view)).getRefreshableView();
    }

    /**
     * Reads the description of each row in display order, so the result shows the screen's sort as
     * well as its filter.
     */
    private static List<String> descriptions(Activity screen) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rowCount(works(screen)); i++) {
            out.add(text(row(works(screen), i), R.id.photo_descript_tv));
        }
        return out;
    }

    private static JsonObject stored(String pic) {
        // A linear scan of the "teacher_works" table that returns the first work whose "pic" key
        // matches.
        for (JsonObject work : DiscoverApi.rows(BackendServer.store(), "teacher_works")) {
            if (pic.equals(work.get("pic").getAsString())) {
                return work;
            }
        }
        // A missing key fails the test with that key in the message, instead of handing a null to
        // the caller's assertions.
        throw new AssertionError("no work " + pic);
    }

    @Test
    public void visitorsLikeFollowReportAndShareWorks() throws Exception {
        // The fourth argument matches the exhibition owner codes: 1 for the two teachers, 2 for
        // the studio, 0 for the viewing student.
        JsonObject wang = user("13400000001", "王老师", "画室老师", 1, "浙江省 杭州市");
        JsonObject li = user("13400000002", "李老师", "大学老师", 1, "北京市 北京市");
        JsonObject studio = user("13400000003", "青藤画室", "美术培训机构", 2, "北京市 北京市");
        JsonObject me = user("13400000004", "小周", "高三", 0, "浙江省 杭州市");
        // Works are posted straight to the backend in the order wang-1, li-1, wang-2, studio-1;
        // the expected list order further down depends on this.
        call("POST", "tzone/works/do", "uid", id(wang), "pic", "wang-1", "ratio", "1.333", "text", "石膏像写生");
        call("POST", "tzone/works/do", "uid", id(li), "pic", "li-1", "ratio", "0.75", "text", "色彩风景");
        call("POST", "tzone/works/do", "uid", id(wang), "pic", "wang-2", "ratio", "1", "text", "静物默写");
        call("POST", "tzone/works/do", "uid", id(studio), "pic", "studio-1", "ratio", "1", "text", "学生作品");
        logIn(me);

        TeacherPhotoActivity screen = exhibition(1);
        assertEquals("老师作品展", text(screen.getWindow().getDecorView(), R.id.title_tv));
        // Only teachers may add works, and only to the teachers' exhibition.
        assertEquals(View.GONE, screen.findViewById(R.id.confrim_tv).getVisibility());
        // The three teacher works appear in reverse posting order (wang-2, li-1, wang-1), and
        // studio-1 is left out because its author has code 2.
        assertEquals(List.of("静物默写", "色彩风景", "石膏像写生"), descriptions(screen));
        assertEquals("王老师", text(row(works(screen), 0), R.id.teacher_name_tv));
        // Row 0 is wang-2; its visit counter reads "1" on this first view.
        assertEquals("1", text(row(works(screen), 0), R.id.visit_tv));

        // A like counts once.
        View first = row(works(screen), 0);
        first.findViewById(R.id.zang_tv).performClick();
        settle();
        assertEquals("1", text(first, R.id.zang_tv));
        // The viewer's id is the first entry of the stored likes array; wrapping both sides in
        // List.of compares them as lists.
        assertEquals(List.of(id(me)), List.of(stored("wang-2").getAsJsonArray("likes").get(0).getAsString()));
        first.findViewById(R.id.zang_tv).performClick();
        // No settle() is run before the toast check after the second click.
        assertEquals("已经赞过了", latestToast());
        // The stored likes array still holds exactly one entry after the repeated click.
        assertEquals(1, stored("wang-2").getAsJsonArray("likes").size());

        // Following the author marks all his works.
        first.findViewById(R.id.follow_tv).performClick();
        settle();
        // Row 2 is wang-1, another work by the author followed from row 0, so its label changes
        // too without being clicked.
        assertEquals("取消关注", text(row(works(screen), 2), R.id.follow_tv));
        assertTrue(follows(me, wang));

        // A long press reports the work.
        row(works(screen), 1).findViewById(R.id.photo_iv).performLongClick();
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.ad).performClick();
        settle();
        assertEquals("举报成功,我们会尽快核实", latestToast());
        // The first row of the "reports" table must carry li-1's stored id, tying the report to
        // the pressed row.
        JsonObject reported = DiscoverApi.rows(BackendServer.store(), "reports").get(0);
        assertEquals(stored("li-1").get("id").getAsString(), reported.get("id").getAsString());
        assertEquals("广告", reported.get("reason").getAsString());

        // Sharing goes to the chosen platform.
        row(works(screen), 0).findViewById(R.id.share_tv).performClick();
        // The share dialog is the latest one shown; choosing the weixin view ends in the success
        // toast once settle() has run.
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_view).performClick();
        settle();
        assertEquals("分享成功", latestToast());

        // The studios' exhibition shows only studios' works.
        TeacherPhotoActivity studios = exhibition(2);
        assertEquals("画室作品展", text(studios.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(List.of("学生作品"), descriptions(studios));
    }

    @Test
    public void aTeacherAddsAWorkFromTheAlbum() throws Exception {
        JsonObject wang = user("13400000011", "王老师", "画室老师", 1, "浙江省 杭州市");
        logIn(wang);
        TeacherPhotoActivity screen = exhibition(1);
        // The store is empty for this test, so the teacher's exhibition starts with no rows.
        assertEquals(0, rowCount(works(screen)));
        View add = screen.findViewById(R.id.confrim_tv);
        assertEquals(View.VISIBLE, add.getVisibility());

        // 添加 → 相册 → the album hands back a photo → the editor → the description screen.
        add.performClick();
        // Item 0 of the add dialog is the album choice, as the comment above the click shows.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent album = nextStarted(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = picture("album/photo-600x800.jpg", 600, 800, Color.ORANGE);
        // The album result hands back a file Uri for a 600x800 picture; the screen then starts the
        // editor with that file's path.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = nextStarted(screen);
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(picked.getPath(), edit.getStringExtra("ImagePath"));
        // The editor's result carries the same path, after which the screen starts the description
        // screen.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("ImagePath", picked.getPath()));
        Intent describe = nextStarted(screen);
        assertEquals(UpdateTeacherPhotoActivity.class.getName(), describe.getComponent().getClassName());

        // Robolectric records started intents without launching them, so the description screen is
        // started by hand from the recorded intent, extras included.
        UpdateTeacherPhotoActivity update = start(UpdateTeacherPhotoActivity.class, describe);
        ImageView preview = (ImageView) update.findViewById(R.id.photo_iv);
        // The preview loads asynchronously; waiting for a drawable keeps the confirm click from
        // running before the picture is ready.
        waitUntil(() -> preview.getDrawable() != null);
        ((EditText) update.findViewById(R.id.photo_desc_et)).setText("橙色静物");
        update.findViewById(R.id.confrim_tv).performClick();
        // The upload ends with the screen finishing itself, so isFinishing marks the point where
        // the store can be checked.
        waitUntil(update::isFinishing);
        settle();
        assertEquals("作品上传成功", latestToast());
        List<JsonObject> stored = DiscoverApi.rows(BackendServer.store(), "teacher_works");
        assertEquals(1, stored.size());
        JsonObject work = stored.get(0);
        assertEquals(id(wang), work.get("uid").getAsString());
        assertEquals("橙色静物", work.get("text").getAsString());
        // Matches 800 / 600 = 1.333..., the picked picture's height over width, written with three
        // decimals.
        assertEquals("1.333", work.get("ratio").getAsString());
        // The picture went up to the picture host under the key the work keeps.
        assertTrue(BackendServer.store().file(work.get("pic").getAsString()) != null);

        // Back on the exhibition, the new work shows after the refresh.
        shadowOf(screen).receiveResult(describe, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        // Advances the main looper clock by 600 ms so that main-thread work posted with a delay on
        // return gets to run before settle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
        assertEquals(List.of("橙色静物"), descriptions(screen));
    }
}
