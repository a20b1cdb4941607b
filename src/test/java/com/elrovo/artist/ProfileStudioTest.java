/*
 * Drives a studio's own management screens while the studio is logged in. own() adds "IsSelf"
 * true, which switches each screen into owner mode. Screens started from another screen are read
 * with getNextStartedActivity, started by the test and, where needed, answered with receiveResult.
 * Teacher links are checked with ProfileApi.orgState under the store lock. Environment photos,
 * results and uploads are checked as rows in "envs" and "gains" and as stored files.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDENT;
import static com.elrovo.artist.Fixtures.STUDIO;
import static com.elrovo.artist.Fixtures.TEACHER;
import static com.elrovo.artist.Fixtures.awaitToast;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openDialog;
import static com.elrovo.artist.Fixtures.pickFromAlbum;
import static com.elrovo.artist.Fixtures.picture;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.rowTexts;
import static com.elrovo.artist.Fixtures.rowWith;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.simpleUser;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static com.elrovo.artist.Fixtures.user;
import static com.elrovo.artist.ProfileFixtures.stored;
import static com.elrovo.artist.ProfileFixtures.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import backend.BackendServer;
import backend.ProfileApi;
import backend.Store;

import com.elrovo.activitys.AddOrEditStudioResultActivity;
import com.elrovo.activitys.LagerImageActivity;
import com.elrovo.activitys.OrganizationCenterActivity;
import com.elrovo.activitys.OrginazationTeacherActivity;
import com.elrovo.activitys.SearchUserActivity;
import com.elrovo.activitys.StudioContactActivity;
import com.elrovo.activitys.StudioDescriptActivity;
import com.elrovo.activitys.StudioEnvActivity;
import com.elrovo.activitys.StudioResultActivity;
import com.elrovo.artist.bean.Cover;
import com.elrovo.base.YKApplication;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A studio's own pages from its workbench (OrginazationFragment): its teachers (accept,
 * refuse, remove, invite), introduction and cover, environment photos, teaching results and
 * contact details.
 */
public class ProfileStudioTest extends AppTestBase {

    private JsonObject studio;

    @Before
    public void studio() {
        studio = user("13700000001", "星火画室", STUDIO);
        logIn(studio);
    }

    private static Intent own(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("IsSelf", true);
    }

    /**
     * Reads the studio-teacher link under the store lock; the tests compare it with ORG_MEMBER,
     * ORG_INVITED and 0, the value once a link is refused or removed.
     */
    private int orgState(JsonObject teacher) {
        Store store = BackendServer.store();
        synchronized (store) {
            return ProfileApi.orgState(store, id(studio), id(teacher));
        }
    }

    @Test
    public void acceptsRefusesAndRemovesTeachers() throws Exception {
        JsonObject zhang = user("13900000031", "张老师", TEACHER);
        JsonObject li = user("13900000032", "李老师", TEACHER);
        JsonObject wang = user("13900000033", "王老师", TEACHER);
        for (JsonObject teacher : new JsonObject[] {zhang, li, wang}) {
            // Each teacher applies to join the studio.
            call("POST", "tzone/org/add", "uid", id(teacher), "org", id(studio));
        }
        // The studio approves one teacher right away, so that teacher starts as a member while the
        // other two are applicants.
        call("POST", "gzone/teacher/audit", "uid", id(studio), "tid", id(wang), "act", "1");

        OrginazationTeacherActivity screen = start(OrginazationTeacherActivity.class,
                own(OrginazationTeacherActivity.class).putExtra("Vuid", id(studio)));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.teacher_refresh_view)).getRefreshableView();
        waitUntil(() -> rowCount(list) == 3);
        assertEquals("添加成员", text(screen, R.id.confrim_tv));
        View applicant = rowWith(list, "张老师");
        assertTrue(AppTestBase.texts(applicant).contains("申请加入"));
        assertTrue(visible(applicant.findViewById(R.id.action_layout)));
        // Accept and refuse actions show only on applicant rows, never on a member's.
        assertFalse(visible(rowWith(list, "王老师").findViewById(R.id.action_layout)));

        click(applicant.findViewById(R.id.accept_tv));
        waitUntil(() -> orgState(zhang) == ProfileApi.ORG_MEMBER);
        click(rowWith(list, "李老师").findViewById(R.id.refuse_tv));
        // A refusal clears the link to 0 and drops the row, leaving 2.
        waitUntil(() -> orgState(li) == 0);
        waitUntil(() -> rowCount(list) == 2);
        // Once accepted, the row loses its actions like any other member row.
        assertFalse(visible(rowWith(list, "张老师").findViewById(R.id.action_layout)));

        // a long press on a member removes them
        rowWith(list, "王老师").performLongClick();
        click(openDialog().findViewById(R.id.delete_tv));
        waitUntil(() -> rowCount(list) == 1);
        assertEquals(0, orgState(wang));
        // Removing one member leaves the accepted teacher still tied to this studio.
        assertEquals(id(studio), ProfileApi.orgOf(BackendServer.store(), id(zhang)));
    }

    @Test
    public void invitesATeacherFoundBySearch() throws Exception {
        JsonObject teacher = user("13900000034", "陈老师", TEACHER);
        OrginazationTeacherActivity roster = start(OrginazationTeacherActivity.class,
                own(OrginazationTeacherActivity.class).putExtra("Vuid", id(studio)));
        // With no teachers yet, the roster shows its empty tip.
        waitUntil(() -> visible(roster.findViewById(R.id.empty_content_tip_tv)));
        click(roster, R.id.confrim_tv);
        Intent next = shadowOf(roster).getNextStartedActivity();
        assertEquals(SearchUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("SearchRole"));

        // The search screen is started by the test from the intent the roster issued.
        SearchUserActivity search = start(SearchUserActivity.class, next);
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.teacher_refresh_view)).getRefreshableView();
        type(search, R.id.search_content_et, "陈老师");
        click(search, R.id.search_iv);
        waitUntil(() -> rowCount(found) == 1);
        click(rowWith(found, "陈老师").findViewById(R.id.add_tv));
        awaitToast("邀请成功");
        // An invitation is stored as ORG_INVITED, not as membership.
        assertEquals(ProfileApi.ORG_INVITED, orgState(teacher));

        OrginazationTeacherActivity again = start(OrginazationTeacherActivity.class,
                own(OrginazationTeacherActivity.class).putExtra("Vuid", id(studio)));
        ListView list = ((PullToRefreshListView) again.findViewById(R.id.teacher_refresh_view)).getRefreshableView();
        waitUntil(() -> rowCount(list) == 1);
        // A reopened roster lists the invited teacher with the invitation-sent label.
        assertTrue(rowTexts(list).get(0).contains("已发出邀请"));
    }

    @Test
    public void editsTheIntroductionAndCover() throws Exception {
        // An empty "Descript" starts the screen read-only, with an edit button.
        StudioDescriptActivity screen = start(StudioDescriptActivity.class,
                own(StudioDescriptActivity.class).putExtra("Descript", ""));
        assertEquals("编辑", text(screen, R.id.confrim_tv));
        assertFalse(screen.findViewById(R.id.studio_desc_content_et).isEnabled());

        click(screen, R.id.confrim_tv);
        assertEquals("保存", text(screen, R.id.confrim_tv));
        click(screen, R.id.studio_cover_iv);
        pickFromAlbum(screen, picture("cover.jpg"));
        // The cover uploads as soon as it is picked, before any save, so the test polls for it.
        waitUntil(() -> ProfileApi.cover(BackendServer.store(), id(studio)) != null);
        String cover = Store.text(ProfileApi.cover(BackendServer.store(), id(studio)), "k");
        assertNotNull(BackendServer.store().file(cover));

        type(screen, R.id.studio_desc_content_et, "专注美术高考十年。");
        // The second tap on the same button saves the text.
        click(screen, R.id.confrim_tv);
        waitUntil(screen::isFinishing);
        assertEquals("修改成功", latestToast());
        assertEquals("专注美术高考十年。", Store.text(stored(studio), "intro"));
        // The intro is stored and copied into the app-side user info.
        assertEquals("专注美术高考十年。", YKApplication.getInstance().getUserInfo().data.intro);
    }

    @Test
    public void visitorsOnlyReadTheIntroduction() {
        // A visitor with no description extra gets no edit controls and a placeholder hint.
        StudioDescriptActivity screen = start(StudioDescriptActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudioDescriptActivity.class).putExtra("IsSelf", false));
        assertFalse(visible(screen.findViewById(R.id.confrim_tv)));
        assertFalse(visible(screen.findViewById(R.id.add_cover_tip)));
        assertEquals("画室介绍还在创建中，去看看其他内容吧！",
                ((android.widget.EditText) screen.findViewById(R.id.studio_desc_content_et)).getHint().toString());
    }

    @Test
    public void visitorsOpenTheCoverLarge() {
        Cover cover = new Cover();
        cover.k = "studio-cover";
        StudioDescriptActivity screen = start(StudioDescriptActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudioDescriptActivity.class).putExtra("IsSelf", false)
                        .putExtra("Cover", cover));
        // For a visitor, the cover stays clickable so it can be enlarged.
        assertTrue(screen.findViewById(R.id.studio_cover_iv).isEnabled());
        click(screen, R.id.studio_cover_iv);
        Intent large = shadowOf(screen).getNextStartedActivity();
        assertEquals(LagerImageActivity.class.getName(), large.getComponent().getClassName());
        // The large-image screen gets the cover's "k" as its image key.
        assertEquals("studio-cover", large.getStringExtra("ImageKey"));
    }

    @Test
    public void addsAndDeletesEnvironmentPhotos() throws Exception {
        // Starts with an empty photo list, so the empty note shows.
        StudioEnvActivity screen = start(StudioEnvActivity.class,
                own(StudioEnvActivity.class).putExtra("Env", new ArrayList<String>()));
        GridView grid = screen.findViewById(R.id.env_image_grid_view);
        assertTrue(visible(screen.findViewById(R.id.exception_view)));
        // Here the confirm button adds a photo.
        click(screen, R.id.confrim_tv);
        pickFromAlbum(screen, picture("room.jpg"));
        waitUntil(() -> rowCount(grid) == 1);
        assertFalse("the empty note no longer covers the photos", visible(screen.findViewById(R.id.exception_view)));
        List<JsonObject> envs = rows("envs", "uid", id(studio));
        assertEquals(1, envs.size());
        // The stored row's "pic" names the uploaded file.
        assertNotNull(BackendServer.store().file(Store.text(envs.get(0), "pic")));

        row(grid, 0).performLongClick();
        click(openDialog().findViewById(R.id.delete_tv));
        waitUntil(() -> rowCount(grid) == 0);
        // Deleting from the grid removes the stored row too.
        assertTrue(rows("envs", "uid", id(studio)).isEmpty());
    }

    @Test
    public void addsEditsAndDeletesTeachingResults() throws Exception {
        StudioResultActivity results = start(StudioResultActivity.class, own(StudioResultActivity.class));
        GridView grid = ((PullToRefreshGridView) results.findViewById(R.id.refresh_grid_view)).getRefreshableView();
        waitUntil(() -> visible(results.findViewById(R.id.exception_view)));
        // Adding a result opens a form, which the test starts from the intent.
        click(results, R.id.confrim_tv);
        Intent add = shadowOf(results).getNextStartedActivity();
        AddOrEditStudioResultActivity form = start(AddOrEditStudioResultActivity.class, add);
        type(form, R.id.name_et, "林晓");
        type(form, R.id.rank_et, "3");
        type(form, R.id.year_et, "2015");
        click(form, R.id.save_btn);
        // Validation runs in order: the school is checked first, then the certificate picture.
        assertEquals("请填写报考学校", latestToast());
        type(form, R.id.school_et, "中央美术学院");
        click(form, R.id.save_btn);
        assertEquals("请填上传相关证件", latestToast());
        click(form, R.id.image_iv);
        pickFromAlbum(form, picture("offer.jpg"));
        // The picture uploads asynchronously, so saving is retried until the form stops asking for
        // it.
        saveOnceUploaded(form);
        waitUntil(form::isFinishing);
        assertEquals("添加成功", latestToast());
        List<JsonObject> gains = rows("gains", "uid", id(studio));
        assertEquals(1, gains.size());
        assertEquals("中央美术学院", Store.text(gains.get(0), "college"));

        // Feeding the form's result back updates the grid without a reload.
        shadowOf(results).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals(1, rowCount(grid));
        assertFalse("the empty note no longer covers the results", visible(results.findViewById(R.id.exception_view)));
        // Rank 3 is shown as "第3名".
        assertTrue(rowTexts(grid).get(0).contains("第3名"));

        // tapping the result opens it for editing
        click(row(grid, 0).findViewById(R.id.user_info_view));
        // Tapping the result opens the same form, prefilled from the result.
        Intent edit = shadowOf(results).getNextStartedActivity();
        AddOrEditStudioResultActivity editor = start(AddOrEditStudioResultActivity.class, edit);
        assertEquals("林晓", text(editor, R.id.name_et));
        type(editor, R.id.rank_et, "1");
        click(editor, R.id.save_btn);
        waitUntil(editor::isFinishing);
        // The edit updates the existing row instead of adding one.
        assertEquals("1", Store.text(rows("gains", "uid", id(studio)).get(0), "rank"));
        shadowOf(results).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(rowTexts(grid).get(0).contains("第1名"));

        // the list the studio's page shows, and deleting with a long press
        StudioResultActivity again = start(StudioResultActivity.class, own(StudioResultActivity.class));
        // A new screen loads its list from the backend, so the edited result must be stored.
        GridView shown = ((PullToRefreshGridView) again.findViewById(R.id.refresh_grid_view)).getRefreshableView();
        waitUntil(() -> rowCount(shown) == 1);
        row(shown, 0).findViewById(R.id.user_info_view).performLongClick();
        click(openDialog().findViewById(R.id.delete_tv));
        waitUntil(() -> rowCount(shown) == 0);
        assertTrue(rows("gains", "uid", id(studio)).isEmpty());
    }

    /** Taps save until the picture's upload has finished (until then the form asks for the picture). */
    private static void saveOnceUploaded(Activity form) {
        // Each try resets the toast record so latestToast reflects only that tap; the loop ends
        // once the missing-picture message stops appearing.
        waitUntil(() -> {
            ShadowToast.reset();
            click(form, R.id.save_btn);
            return !"请填上传相关证件".equals(latestToast());
        });
    }

    @Test
    public void contactDetailsAreSavedAndShownOnTheStudioPage() throws Exception {
        StudioContactActivity screen = start(StudioContactActivity.class, own(StudioContactActivity.class));
        // Fields start disabled; the first tap enables them and shows the save label.
        assertFalse(screen.findViewById(R.id.mobile_phone_et).isEnabled());
        click(screen, R.id.confrim_tv);
        assertEquals("保存", text(screen, R.id.confrim_tv));
        type(screen, R.id.qq_et, "8812345");
        click(screen, R.id.confrim_tv);
        assertEquals("编辑", text(screen, R.id.confrim_tv));
        // Saving switches back to edit mode and disables the fields again at once; the stored
        // result arrives later with its toast.
        assertFalse(screen.findViewById(R.id.qq_et).isEnabled());
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The contact is stored as one string that contains the QQ number.
        assertTrue(stored(studio).get("contact").getAsString().contains("8812345"));
        // a visitor opens the studio's page, then its contact details
        logIn(user("13800000009", "小林", STUDENT));
        OrganizationCenterActivity center = start(OrganizationCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrganizationCenterActivity.class)
                        .putExtra("SimpleUser", simpleUser(studio)));
        // The contact entry appears only after the page has loaded, so the test waits for it to be
        // shown.
        waitUntil(() -> center.findViewById(R.id.studio_contance_view).isShown());
        click(center, R.id.studio_contance_view);
        StudioContactActivity contact = (StudioContactActivity) startNext(center);
        assertEquals("8812345", text(contact, R.id.qq_et));
        // A visitor sees the details with the edit button hidden.
        assertEquals(View.INVISIBLE, contact.findViewById(R.id.confrim_tv).getVisibility());
    }
}
