/*
 * Robolectric tests of an answer's thread screen, reached from a work's detail or opened directly
 * by answer id. A student owner posts a work and teachers answer it through fixtures. The owner
 * then sends text and voice follow-ups or accepts or thanks an answer, and each action is checked
 * against the bubbles, the list footer and the backend rows. Voice recording is driven by a
 * synthetic tone fed to the shadow AudioRecord, with the main looper advanced by hand so the
 * recorder can run. Helpers read the list's wrapped adapter for the bubbles and take its footer
 * view to reach the accept and thank buttons.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CritiqueDetailTest.answerRow;
import static com.elrovo.artist.CritiqueDetailTest.openFromFeed;
import static com.elrovo.artist.CritiqueDetailTest.touch;
import static com.elrovo.artist.CritiqueFixtures.answer;
import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.tap;
import static com.elrovo.artist.CritiqueFixtures.teacher;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.CritiquePublishTest.returnResult;
import static com.elrovo.artist.Fixtures.call;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elrovo.activitys.PulbicCommentDetailActivity;
import com.elrovo.activitys.TeacherAnswerDetailActivity;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.SpeexRecordHelper;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Following up on an answer by text or voice, and accepting or thanking it. */
public class CritiqueAnswerThreadTest extends AppTestBase {

    /**
     * Clears the shadow microphone source after each test so a tone set here doesn't feed
     * recordings in later tests.
     */
    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void ownerFollowsUpByTextAndVoiceThenAccepts() throws Exception {
        JsonObject owner = student("13800000051", "小舟", "杭州市");
        JsonObject work = work(owner, "1", "头像写生", 0);
        String answerId = answer(teacher("13900000051", "冯老师", "杭州市"), work, "五官位置再准确些");
        logIn(owner);
        PulbicCommentDetailActivity detail = openFromFeed(start(MainActivity.class), "头像写生");
        // Clicking the first answer row starts the thread screen, whose intent must carry that
        // answer's id.
        assertTrue(answerRow(detail, 0).performClick());
        TeacherAnswerDetailActivity thread = (TeacherAnswerDetailActivity) startNext(detail);
        assertEquals(answerId, thread.getIntent().getStringExtra("AnswerId"));
        assertEquals("冯老师的回答", text(thread, R.id.title_tv));
        assertEquals(View.VISIBLE, thread.findViewById(R.id.user_action_layout).getVisibility());
        // The thread opens with just the teacher's answer, shown as a teacher-side bubble.
        assertEquals(Arrays.asList("1:五官位置再准确些"), bubbles(thread));

        // the input starts on voice; switch to text
        assertEquals(View.VISIBLE, thread.findViewById(R.id.wrod_input_view).getVisibility());
        // Tapping the input toggle switches to the text field; the sent text appears as an
        // owner-side bubble once the round trip finishes.
        tap(thread, R.id.text_input_ib);
        type(thread, R.id.text_input_et, "眼睛的位置要往下吗?");
        tap(thread, R.id.send_text_tv);
        waitUntil(() -> bubbles(thread).size() == 2);
        assertEquals(Arrays.asList("1:五官位置再准确些", "0:眼睛的位置要往下吗?"), bubbles(thread));

        // a voice follow-up: hold the talk button while the microphone hears a tone
        ShadowAudioRecord.setSource(new CritiqueDetailTest.Tone());
        // A second tap toggles back to voice. The 600 ms idle covers the delay before recording
        // starts, and the four seconds give the recorder time to write more than 4096 bytes before
        // the press is released.
        tap(thread, R.id.text_input_ib);
        View talk = thread.findViewById(R.id.wrod_input_view);
        touch(talk, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> text(thread, R.id.record_duration_tv).startsWith("00:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(() -> new File(SpeexRecordHelper.filePath).length() > 4096);
        touch(talk, MotionEvent.ACTION_UP);
        waitUntil(() -> bubbles(thread).size() == 3);
        // Index 1 because the text follow-up was stored first; the voice entry must be marked m =
        // 1 and belong to the owner.
        JsonObject voice = rows("asks").get(1);
        assertEquals(1, voice.get("m").getAsInt());
        assertEquals(id(owner), voice.get("uid").getAsString());

        // 采纳, confirmed: the footer turns into the accepted note
        View accept = footer(thread).findViewById(R.id.accept_btn);
        // Accepting goes through a confirmation activity with TaskCode 4; returnResult feeds its
        // result back to the thread.
        assertTrue(accept.performClick());
        YKDialogActivity confirm = (YKDialogActivity) startNext(thread);
        assertEquals(4, confirm.getIntent().getIntExtra("TaskCode", -1));
        tap(confirm, R.id.confrim_btn);
        returnResult(thread, confirm);
        // Accepting stores adopt 2 on the answer, and the footer then shows the accepted note.
        assertEquals(2, rows("answers").get(0).get("adopt").getAsInt());
        assertTrue(texts(footer(thread)).contains("该回答已被采纳"));
    }

    @Test
    public void ownerThanksAnAnswerOnceAnotherIsAccepted() throws Exception {
        JsonObject owner = student("13800000052", "小帆", "杭州市");
        JsonObject work = work(owner, "2", "风景色彩", 0);
        String accepted = answer(teacher("13900000052", "褚老师", "杭州市"), work, "天空的颜色很好");
        String other = answer(teacher("13900000053", "卫老师", "杭州市"), work, "近景要压暗");
        // The first answer is accepted straight through the backend with act 2, so the other
        // answer's thread opens with thanks offered.
        call("PUT", "review/reply/adopt", "uid", id(owner), "id", accepted, "act", "2");
        logIn(owner);
        TeacherAnswerDetailActivity thread = start(TeacherAnswerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherAnswerDetailActivity.class).putExtra("AnswerId", other));
        assertEquals("卫老师的回答", text(thread, R.id.title_tv));
        View thank = footer(thread).findViewById(R.id.thank_btn);
        assertTrue(thank.performClick());
        settle();
        // Thanking stores adopt 1 on row 1, the answer created second in this test.
        assertEquals(1, rows("answers").get(1).get("adopt").getAsInt());
        assertTrue(texts(footer(thread)).contains("该回答已被感谢"));
        // the teacher earned a bean for it (after the 10 of the answer task)
        assertEquals("41", rows("users").get(2).get("ybean").getAsString());
    }

    private static ListView list(TeacherAnswerDetailActivity thread) {
        return ((PullToRefreshListView) thread.findViewById(R.id.answer_refresh_view)).getRefreshableView();
    }

    /** The conversation's bubbles as "t:text" (1 the teacher's side, 0 the owner's), voice ones as "t:voice". */
    private static List<String> bubbles(TeacherAnswerDetailActivity thread) {
        // Items come from the wrapped adapter, so header and footer views are skipped; m == 1
        // marks a voice entry, which is written as voice so the check doesn't depend on any text
        // it carries.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(thread).getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rowCount(list(thread)); i++) {
            TeacherAnswerDetailActivity.AskBean.Data.Ask ask = (TeacherAnswerDetailActivity.AskBean.Data.Ask) adapter
                    .getWrappedAdapter().getItem(i);
            out.add(ask.t + ":" + (ask.m == 1 ? "voice" : ask.text));
        }
        return out;
    }

    /** The list's footer: the accept or thank button, or what came of them. */
    private static View footer(TeacherAnswerDetailActivity thread) {
        ListView list = list(thread);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Fails with a plain message rather than an index error when the list has no footer.
        assertTrue("no footer", adapter.getFootersCount() > 0);
        // HeaderViewListAdapter returns the footer view itself for the last position, so clicks on
        // it reach the real footer in the list.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }
}
