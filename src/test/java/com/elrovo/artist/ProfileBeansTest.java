/*
 * Checks the task box screen, EarnYidouActivity: daily sign-in, the state of each task, the links
 * from a task to where it is done, and sharing the invite code. The @Before method creates and
 * logs in a fresh student before every test. Each test opens the screen through open, which waits
 * until the task list has loaded. Results are checked in the store through stored(me) and rows, in
 * the views, and in the broadcasts and ShareSDK logs that Robolectric records.
 */
package com.elrovo.artist;

import static com.elrovo.artist.Fixtures.STUDENT;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.click;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.openDialog;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.user;
import static com.elrovo.artist.ProfileFixtures.stored;
import static com.elrovo.artist.ProfileFixtures.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import backend.Store;

import com.elrovo.activitys.EarnYidouActivity;
import com.elrovo.activitys.EditUserInfoActivity;
import com.elrovo.base.YKApplication;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The task box (EarnYidouActivity): daily sign-in, the tasks and their state, sharing the invite code. */
public class ProfileBeansTest extends AppTestBase {

    private JsonObject me;

    @Before
    public void student() {
        me = user("13900000041", "小明", STUDENT);
        logIn(me);
    }

    /** The Me page's task box entry (SelfFragment.showEarnYidouActivity); waits for the task list. */
    private static EarnYidouActivity open() {
        EarnYidouActivity screen = start(EarnYidouActivity.class);
        // The sign-in reward label reading "+5" marks the task list as loaded, and the tests
        // assert on task states only after this wait.
        waitUntil(() -> "+5".equals(text(screen, R.id.sgin_yidou_tv)));
        return screen;
    }

    @Test
    public void signsInOnceADay() {
        EarnYidouActivity screen = open();
        assertEquals("还未签到", text(screen, R.id.sign_3_task_stau_tv));
        // Signing in answers asynchronously, so the test waits for the three-day status to read
        // 已完成1/3. It then expects one check-in row and 5 stored beans, matching the "+5" reward.
        click(screen, R.id.do_sgin_tv);
        waitUntil(() -> "已完成1/3".equals(text(screen, R.id.sign_3_task_stau_tv)));

        assertEquals("签到成功", latestToast());
        assertEquals("已签到", text(screen, R.id.do_sgin_tv));
        assertFalse(screen.findViewById(R.id.do_sgin_tv).isEnabled());
        assertEquals("今天已签到", text(screen, R.id.sgin_3_btn));
        assertEquals(1, rows("checkins", "uid", id(me)).size());
        assertEquals("5", Store.text(stored(me), "ybean"));

        // coming back the same day: already signed in
        EarnYidouActivity again = open();
        waitUntil(() -> "已签到".equals(text(again, R.id.do_sgin_tv)));
        assertFalse(again.findViewById(R.id.sgin_3_btn).isEnabled());
    }

    @Test
    public void showsWhichTasksAreDoneAndLeadsToTheOthers() throws Exception {
        // the school filled in, then changed: its task pays its beans once
        call("PUT", "user/update", "uid", id(me), "school", "杭州第二中学");
        call("PUT", "user/update", "uid", id(me), "school", "杭州第十四中学");
        // Two school updates leave 10 beans, so the second change added nothing.
        assertEquals("10", Store.text(stored(me), "ybean"));
        // The generated code comes back as the response's data string. A second student
        // registering it makes the invite task read 已邀请1位.
        String code = call("POST", "invite/code/gen", "uid", id(me)).get("data").getAsString();
        JsonObject friend = user("13900000042", "小林", STUDENT);
        call("POST", "invite/code/add", "uid", id(friend), "code", code);

        EarnYidouActivity screen = open();
        waitUntil(() -> "已邀请1位".equals(text(screen, R.id.ask_friend_task_stau_tv)));
        assertEquals(screen.getString(R.string.finished), text(screen, R.id.school_task_stau_tv));
        assertFalse(visible(screen.findViewById(R.id.input_school_btn)));
        assertEquals(screen.getString(R.string.unfinished), text(screen, R.id.studio_task_stau_tv));
        // Binding a phone shows as finished although this test takes no step for it.
        assertEquals(screen.getString(R.string.finished), text(screen, R.id.bind_phone_task_stau_tv));
        assertEquals("+50", text(screen, R.id.ask_friend_yidou_tv));

        // a task opens its description with the way to do it
        click(screen, R.id.studio_view);
        assertTrue(visible(screen.findViewById(R.id.input_studio_btn)));
        click(screen, R.id.input_studio_btn);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditUserInfoActivity.class.getName(), edit.getComponent().getClassName());

        // Opening the topic task collapses the studio task's description.
        click(screen, R.id.huati_view);
        assertFalse(visible(screen.findViewById(R.id.studio_descript_ll)));
        // The topic button broadcasts TaskBoxAction with TaskCode 1 and starts MainActivity. The
        // last broadcast is taken because earlier ones may already be recorded.
        click(screen, R.id.huati_btn);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent task = sent.get(sent.size() - 1);
        assertEquals("com.elrovo.artist.TaskBoxAction", task.getAction());
        assertEquals(1, task.getIntExtra("TaskCode", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharesTheInviteCode() {
        EarnYidouActivity screen = open();
        // The code is cached asynchronously and may first be empty, so the test waits for a
        // non-empty value and checks that it matches invcode in the store.
        waitUntil(() -> YKApplication.getInstance().getUserInviteCode(id(me)) != null
                && !YKApplication.getInstance().getUserInviteCode(id(me)).isEmpty());
        String code = YKApplication.getInstance().getUserInviteCode(id(me));
        assertEquals(code, Store.text(stored(me), "invcode"));

        click(screen, R.id.ask_friend_view);
        click(screen, R.id.ask_friend_btn);
        Dialog share = openDialog();
        assertFalse(visible(share.findViewById(R.id.bottom_view)));
        // Choosing WeChat closes the share dialog. The ShareSDK log must then hold a Wechat share
        // whose text includes 注册填写邀请码: followed by this code.
        click(share.findViewById(R.id.weixin_view));
        waitUntil(() -> !share.isShowing());
        boolean shared = ShadowLog.getLogsForTag("ShareSDK").stream()
                .anyMatch(log -> log.msg.contains("Wechat share") && log.msg.contains("注册填写邀请码:" + code));
        assertTrue("the invite code was shared to WeChat", shared);
    }
}
