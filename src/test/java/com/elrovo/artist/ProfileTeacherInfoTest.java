/*
 * Robolectric tests of a teacher's info screen and specialty picker, run against the backend's
 * store. Before each test a teacher account is created and logged in. home() reads that teacher's
 * user row, careers and specialties from the store into the bean the screen expects, and open()
 * starts the screen with it, either editable or read-only. Each test types and clicks through the
 * UI and waits for the asynchronous saves. It then checks the toast, the rows the store kept and,
 * where it applies, the app's cached user info or the result handed back to the info screen.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.TEACHER;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openDialog;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static com.elrovo.artist.Fixtures.user;
import static com.elrovo.artist.ProfileFixtures.children;
import static com.elrovo.artist.ProfileFixtures.stored;
import static com.elrovo.artist.ProfileFixtures.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.BackendServer;
import backend.ProfileApi;
import backend.Store;

import com.elrovo.activitys.TeacherBaseInfoActivity;
import com.elrovo.activitys.TeacherFavActicity;
import com.elrovo.artist.bean.TeacherCenterBean;
import com.elrovo.base.YKApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A teacher's base info, career history and specialties (TeacherBaseInfoActivity, TeacherFavActicity). */
public class ProfileTeacherInfoTest extends AppTestBase {

    /**
     * The teacher's user record as created in teacher(); id(teacher) keys every store lookup and
     * row filter below.
     */
    private JsonObject teacher;

    @Before
    public void teacher() {
        // Phone number, display name and the TEACHER role, which makes the account a teacher for
        // both the screens and the backend.
        teacher = user("13900000002", "王老师", TEACHER);
        logIn(teacher);
    }

    /** The teacher's home page data as tzone/home gives it, with what the backend keeps. */
    private TeacherCenterBean.Data home() {
        Store store = BackendServer.store();
        JsonObject data;
        // Holding the store's monitor while reading the user, careers and specialties makes the
        // bean reflect one state of the store, not a mix from before and after a concurrent write.
        synchronized (store) {
            JsonObject user = store.user(id(teacher));
            data = backend.Api.pick(user, "id", "name", "avatar", "address", "role", "school", "t_object", "t_address");
            // An empty t_age is sent as "0": a new teacher with t_age "" gets "0", while one saved
            // as "8" keeps "8".
            data.addProperty("t_age", Store.text(user, "t_age").isEmpty() ? "0" : Store.text(user, "t_age"));
            data.add("career", ProfileApi.careers(store, id(teacher)));
            data.add("spec", ProfileApi.specNames(store, id(teacher)));
        }
        // The object is wrapped in a {"code":"0","data":...} envelope so Gson parses it as
        // TeacherCenterBean, and only its data part is returned.
        return new Gson().fromJson("{\"code\":\"0\",\"data\":" + data + "}", TeacherCenterBean.class).data;
    }

    /** The teacher's own workbench entry (TeacherFragment), or a visitor's (TeacherCenterActivity, IsEdit false). */
    private TeacherBaseInfoActivity open(boolean isEdit) {
        // home() is called on every open, so a later visit sees what an earlier test step saved;
        // IsEdit picks the editable or the visitor layout.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherBaseInfoActivity.class)
                .putExtra("IsEdit", isEdit).putExtra("TeacherCenterBean", home());
        return start(TeacherBaseInfoActivity.class, intent);
    }

    @Test
    public void savesSchoolYearsStudentsAndTeachingAddress() {
        TeacherBaseInfoActivity screen = open(true);
        type(screen, R.id.school_et, "中国美术学院附中");
        type(screen, R.id.teach_year_et, "8");
        type(screen, R.id.teach_obj_et, "高中美术生");
        type(screen, R.id.address_et, "杭州市西湖区南山路");
        click(screen, R.id.confrim_tv);
        // Saving is asynchronous and the screen finishes only after the backend answers, so the
        // store and toast are checked after finishing.
        waitUntil(screen::isFinishing);

        assertEquals("保存成功", latestToast());
        JsonObject saved = stored(teacher);
        assertEquals(Arrays.asList("中国美术学院附中", "8", "高中美术生", "杭州市西湖区南山路"), Arrays.asList(
                Store.text(saved, "school"), Store.text(saved, "t_age"), Store.text(saved, "t_object"),
                Store.text(saved, "t_address")));
        // The screen edits only school, years, students and teaching address; the city the account
        // was created with must survive the save.
        assertEquals("the city stays", "浙江省 杭州市", Store.text(saved, "address"));
        // Besides the store, the app's cached user info is updated with the new school and keeps
        // the old address.
        assertEquals("中国美术学院附中", YKApplication.getInstance().getUserInfo().data.school);
        assertEquals("浙江省 杭州市", YKApplication.getInstance().getUserInfo().data.address);

        // the next visit shows what was saved
        TeacherBaseInfoActivity again = open(false);
        assertEquals("8", text(again, R.id.teach_year_et));
        assertEquals("杭州市西湖区南山路", text(again, R.id.address_et));
    }

    @Test
    public void addsAndDeletesCareerRecords() {
        TeacherBaseInfoActivity screen = open(true);
        LinearLayout history = screen.findViewById(R.id.history_list_ll);
        // A new teacher has no career rows, so the list starts empty.
        assertEquals(0, history.getChildCount());

        click(screen, R.id.edit_history_ib);
        Dialog dialog = openDialog();
        click(dialog.findViewById(R.id.confrim_btn));
        // With the time left empty the dialog refuses with a toast and stays open; the fields are
        // filled only after this check.
        assertEquals("请填写时间", latestToast());
        ((TextView) dialog.findViewById(R.id.honor_title_et)).setText("2008-2012");
        ((TextView) dialog.findViewById(R.id.honor_content_et)).setText("中国美术学院油画系");
        click(dialog.findViewById(R.id.confrim_btn));
        waitUntil(() -> !dialog.isShowing());

        // The store holds exactly one career row for this teacher, and its description is what was
        // typed.
        List<JsonObject> careers = rows("careers", "uid", id(teacher));
        assertEquals(1, careers.size());
        assertEquals("中国美术学院油画系", Store.text(careers.get(0), "desc"));
        assertEquals(1, history.getChildCount());
        View record = history.getChildAt(0);
        // The list row shows the time first, then the description.
        assertEquals(Arrays.asList("2008-2012", "中国美术学院油画系"), texts(record));

        // a long press offers to delete it
        record.performLongClick();
        Dialog delete = openDialog();
        click(delete.findViewById(R.id.delete_tv));
        // Deletion goes through the backend, so the test waits for the row to leave the list
        // before checking that the store has none left.
        waitUntil(() -> history.getChildCount() == 0);
        assertTrue(rows("careers", "uid", id(teacher)).isEmpty());
    }

    @Test
    public void visitorsSeeTheInfoReadOnly() {
        TeacherBaseInfoActivity screen = open(false);
        assertFalse(visible(screen.findViewById(R.id.confrim_tv)));
        assertFalse(visible(screen.findViewById(R.id.edit_fav_ib)));
        assertFalse(visible(screen.findViewById(R.id.edit_history_ib)));
        assertFalse(screen.findViewById(R.id.school_et).isEnabled());
        // An empty list is not left blank: its only child is a placeholder text.
        assertEquals(Arrays.asList("还没有记录"), texts(screen.findViewById(R.id.history_list_ll)));
        assertEquals(Arrays.asList(screen.getString(R.string.no_fav_tip)), texts(screen.findViewById(R.id.teacher_fav_gll)));
    }

    @Test
    public void choosesSpecialtiesAndShowsThemOnTheInfoPage() {
        TeacherBaseInfoActivity info = open(true);
        click(info, R.id.edit_fav_ib);
        // Robolectric only records the launch; the test starts the picker itself from that intent.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(TeacherFavActicity.class.getName(), next.getComponent().getClassName());
        TeacherFavActicity fav = start(TeacherFavActicity.class, next);

        LinearLayout groups = fav.findViewById(R.id.fav_items_layout);
        // The four specialty groups load asynchronously; "素描" comes first.
        waitUntil(() -> groups.getChildCount() == 4);
        assertEquals("素描", ((TextView) groups.getChildAt(0).findViewById(R.id.tag_name_tv)).getText().toString());

        // nothing chosen yet: saving is refused
        click(fav, R.id.confrim_tv);
        assertEquals("至少选择一项特长", latestToast());

        click(tag(groups, "素描", "头像"));
        click(tag(groups, "色彩", "风景"));
        click(fav, R.id.confrim_tv);
        waitUntil(fav::isFinishing);

        assertEquals("保存成功", latestToast());
        // The store keeps the specialties in the order they were chosen.
        assertEquals(Arrays.asList("头像", "风景"), names(ProfileApi.specNames(BackendServer.store(), id(teacher))));
        Intent result = shadowOf(fav).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(fav).getResultCode());
        assertEquals(Arrays.asList("头像", "风景"), result.getStringArrayListExtra("SelectedFav"));

        // Delivering the picker's result to the info screen plays the return from the picker; the
        // screen then lists the chosen names.
        shadowOf(info).receiveResult(next, Activity.RESULT_OK, result);
        List<String> shown = texts(info.findViewById(R.id.teacher_fav_gll));
        assertEquals(Arrays.asList("头像", "风景"), shown);

        // the list remembers the choice
        TeacherFavActicity again = start(TeacherFavActicity.class, next);
        LinearLayout chosen = again.findViewById(R.id.fav_items_layout);
        waitUntil(() -> chosen.getChildCount() == 4);
        assertTrue(tag(chosen, "素描", "头像").isSelected());
    }

    @Test
    public void allowsAtMostEightSpecialties() {
        TeacherFavActicity fav = start(TeacherFavActicity.class);
        LinearLayout groups = fav.findViewById(R.id.fav_items_layout);
        waitUntil(() -> groups.getChildCount() == 4);
        String[][] nine = {{"素描", "石膏像"}, {"素描", "静物"}, {"素描", "头像"}, {"素描", "半身像"}, {"素描", "全身像"},
                {"色彩", "静物"}, {"色彩", "风景"}, {"色彩", "头像"}, {"色彩", "人物"}};
        // Nine tags are clicked: the first eight are selected and the ninth is refused with a
        // toast.
        for (String[] t : nine) {
            click(tag(groups, t[0], t[1]));
        }
        assertEquals("最多设置8项特长", latestToast());
        assertFalse(tag(groups, "色彩", "人物").isSelected());
        click(fav, R.id.confrim_tv);
        waitUntil(fav::isFinishing);
        // The refused ninth tag is never stored, so exactly eight specialties are saved.
        assertEquals(8, ProfileApi.specNames(BackendServer.store(), id(teacher)).size());

        // with every one taken back, the back key is held until one is chosen
        TeacherFavActicity empty = start(TeacherFavActicity.class);
        waitUntil(() -> ((LinearLayout) empty.findViewById(R.id.fav_items_layout)).getChildCount() == 4);
        // The first eight are exactly the saved ones, so clicking each of them deselects it and
        // leaves none chosen.
        for (String[] t : Arrays.copyOf(nine, 8)) {
            click(tag(empty.findViewById(R.id.fav_items_layout), t[0], t[1]));
        }
        // onKeyDown returns true, consuming the back key, and the screen stays open with a prompt
        // to choose one.
        assertTrue(empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("至少选择一项特长", latestToast());
        assertFalse(empty.isFinishing());
    }

    /** The tag of a specialty group. */
    private static View tag(ViewGroup groups, String group, String name) {
        for (View g : children(groups)) {
            if (group.equals(((TextView) g.findViewById(R.id.tag_name_tv)).getText().toString())) {
                for (View row : children((ViewGroup) g.findViewById(R.id.tag_content_ll))) {
                    for (View t : children((ViewGroup) row)) {
                        if (name.equals(((TextView) t).getText().toString())) {
                            return t;
                        }
                    }
                }
            }
        }
        throw new AssertionError("no tag " + group + "/" + name);
    }

    /**
     * Turns a JSON array of strings into a list so it can be compared with assertEquals.
     */
    private static List<String> names(JsonArray array) {
        List<String> out = new ArrayList<String>();
        array.forEach(e -> out.add(e.getAsString()));
        return out;
    }
}
