/*
 * Drives the main screen through opened JPush notifications and through the login prompt a guest
 * gets, all under Robolectric. openedPush broadcasts the notification-opened action with a JSON
 * extra holding type, obj_id and pic, lets queued work run, and returns the intent the push
 * receiver started. The first test launches MainActivity with that intent, then sends two more
 * pushes into the same running controller with newIntent, reading the screen each push starts
 * before sending the next. The guest test taps publish, answers the dialog, and hands its result
 * back through returnResult before checking what main starts.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CritiqueFixtures.answer;
import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.tap;
import static com.elrovo.artist.CritiqueFixtures.teacher;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.CritiquePublishTest.returnResult;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.nextStarted;
import static com.elrovo.artist.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.elrovo.activitys.MyMockTestPhotoActivity;
import com.elrovo.activitys.PulbicCommentDetailActivity;
import com.elrovo.activitys.TeacherAnswerDetailActivity;
import com.elrovo.artist.bean.PublicDetailBean;
import com.elrovo.dialog.YKDialogActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A push opens its screen; confirmations (the update prompt is MainUpdateTest). */
public class MainPushTest extends AppTestBase {

    @Test
    public void openedPushesOpenTheAnswerTheWorkAndTheOwnMockTests() throws Exception {
        // The student, one of their works and a teacher's answer to it are stored before login, so
        // every push below points at records the backend already holds.
        JsonObject me = student("13800000081", "小推", "杭州市");
        JsonObject work = work(me, "1", "推送里的作品", 0);
        String answerId = answer(teacher("13900000081", "蒋老师", "杭州市"), work, "很有进步");
        logIn(me);

        // the notification of an answer (type 5) → JPushReceiver → MainActivity → the answer's thread
        Intent opened = openedPush(5, answerId, work.get("pic").getAsString(), "蒋老师回答了你的作品");
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The -3 default means a missing Type extra fails this check instead of matching by
        // chance.
        assertEquals(5, opened.getIntExtra("Type", -3));
        // setup runs create, start and resume with the push intent, so MainActivity reads the
        // extras on its first launch; settle lets its queued work finish before the started screen
        // is taken.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, opened).setup();
        settle();
        MainActivity main = controller.get();
        TeacherAnswerDetailActivity thread = (TeacherAnswerDetailActivity) startNext(main);
        assertEquals(answerId, thread.getIntent().getStringExtra("AnswerId"));
        assertEquals("蒋老师的回答", text(thread, R.id.title_tv));

        // a work's notification (type 4) reaching the running main screen: the work is fetched, its detail opens
        controller.newIntent(openedPush(4, id(work), work.get("pic").getAsString(), "你的作品被精选了"));
        settle();
        PulbicCommentDetailActivity detail = (PulbicCommentDetailActivity) startNext(main);
        PublicDetailBean.PhotoData data = (PublicDetailBean.PhotoData) detail.getIntent().getSerializableExtra("PhotoData");
        assertEquals("推送里的作品", data.text);
        assertEquals("小推", text(detail, R.id.user_name_tv));

        // type -1: the own mock tests
        controller.newIntent(openedPush(-1, "", "", "模考出分了"));
        settle();
        assertEquals(MyMockTestPhotoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aGuestConfirmsTheLoginPromptOrCancelsIt() throws Exception {
        // No logIn here, so MainActivity runs as a guest and publishing must ask first.
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.publish_btn);
        YKDialogActivity prompt = (YKDialogActivity) startNext(main);
        assertEquals("温馨提示", text(prompt, R.id.dialog_title_tv));
        assertEquals(main.getString(R.string.login_tip), text(prompt, R.id.dialog_message_tv));
        tap(prompt, R.id.cancel_btn);
        // Cancel followed by returnResult hands the dialog's result to main; the null next start
        // shows cancelling opens nothing.
        returnResult(main, prompt);
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(main, R.id.publish_btn);
        prompt = (YKDialogActivity) startNext(main);
        // The same prompt confirmed leads to LoginActivity.
        tap(prompt, R.id.confrim_btn);
        returnResult(main, prompt);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** Sends the broadcast JPush sends when a notification is tapped; returns the screen it starts. */
    static Intent openedPush(int type, String objId, String pic, String title) {
        Application app = RuntimeEnvironment.getApplication();
        // The extra is built by string concatenation, e.g. type 4, objId "7", pic "p" gives
        // {"type":4,"obj_id":"7","pic":"p"}.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + ",\"obj_id\":\"" + objId + "\",\"pic\":\"" + pic + "\"}"));
        settle();
        // Read from the application's shadow because the broadcast comes from no activity, so the
        // receiver's start is recorded there.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            // A missing start becomes a clear assertion failure instead of a null intent reaching
            // the caller.
            throw new AssertionError("the push opened nothing");
        }
        return started;
    }
}
