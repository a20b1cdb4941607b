/*
 * Robolectric tests of a critique work's detail screen as seen by a teacher, the owner and a
 * visitor, each opened by tapping the work in the public feed. Screen actions, views in the list
 * header and answer rows, and menus in the latest dialog are driven through fixtures. Each result
 * is checked both on screen and in the backend's stored rows. openFromFeed, answerRow, touch and
 * the Tone microphone source are package-visible and shared with the answer thread test; together
 * they simulate holding the talk button while audio is recorded.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CritiqueFixtures.answer;
import static com.elrovo.artist.CritiqueFixtures.deleteFromMore;
import static com.elrovo.artist.CritiqueFixtures.page;
import static com.elrovo.artist.CritiqueFixtures.stored;
import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.tap;
import static com.elrovo.artist.CritiqueFixtures.teacher;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.CritiquePublishTest.returnResult;
import static com.elrovo.artist.Fixtures.awaitNext;
import static com.elrovo.artist.Fixtures.id;
import static com.elrovo.artist.Fixtures.latestDialog;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rows;
import static com.elrovo.artist.Fixtures.shownRow;
import static com.elrovo.artist.Fixtures.text;
import static com.elrovo.artist.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.elrovo.activitys.PulbicCommentDetailActivity;
import com.elrovo.activitys.TeacherAnswerDetailActivity;
import com.elrovo.artist.bean.CommentPhotoBean;
import com.elrovo.artist.bean.PublicDetailBean;
import com.elrovo.artist.fragment.PublicCommentFragment;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.utils.SpeexRecordHelper;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A critique work's detail: answers by text or voice, like, favourite, useful, accept or thank, report, delete, download, share. */
public class CritiqueDetailTest extends AppTestBase {

    @Test
    public void teacherAnswersByTextAndByVoice() throws Exception {
        JsonObject owner = student("13800000041", "阿宁", "杭州市");
        JsonObject work = work(owner, "1", "第一次画石膏", 0);
        JsonObject teacher = teacher("13900000041", "周老师", "杭州市");
        logIn(teacher);
        PulbicCommentDetailActivity detail = openFromFeed(start(MainActivity.class), "第一次画石膏");
        assertEquals("阿宁", text(detail, R.id.user_name_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.user_action_layout).getVisibility());
        // Before any answer exists, the first row is the empty-state prompt rather than an answer.
        assertEquals(Arrays.asList("这张作品还没有人点评, \n快来帮他点评一下吧"), texts(answerRow(detail, 0)));

        // an empty answer is refused by the app
        tap(detail, R.id.send_text_tv);
        assertEquals("内容不能为空", latestToast());

        type(detail, R.id.text_input_et, "结构准确,明暗再拉开");
        // A text answer shows up as the only answer and clears the input field.
        tap(detail, R.id.send_text_tv);
        assertEquals(Arrays.asList("结构准确,明暗再拉开"), answerTexts(detail));
        assertEquals("", text(detail, R.id.text_input_et));

        // voice: switch input, hold the talk button while the microphone hears a tone, let go
        ShadowAudioRecord.setSource(new Tone());
        tap(detail, R.id.text_input_ib);
        View talk = detail.findViewById(R.id.wrod_input_view);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // The press makes the recording overlay visible right away, before any audio is captured.
        touch(talk, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.record_view).getVisibility());
        // recording starts half a second after the press; then four seconds pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> text(detail, R.id.record_duration_tv).startsWith("00:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Waits for the Speex output file to pass 4096 bytes so the upload carries real audio
        // before the press is released.
        waitUntil(() -> new File(SpeexRecordHelper.filePath).length() > 4096);
        touch(talk, MotionEvent.ACTION_UP);
        // Releasing sends the voice answer; it is stored in asks, with m = 1 and a voc object.
        waitUntil(() -> rows("asks").size() == 1);
        JsonObject voice = rows("asks").get(0);
        assertEquals(1, voice.get("m").getAsInt());
        assertTrue(voice.getAsJsonObject("voc").get("len").getAsInt() >= 2);
        // The uploaded file is fetched from the backend store by its key; its first four bytes
        // must be OggS, the Ogg container's page signature.
        byte[] ogg = BackendServer.store().file(voice.getAsJsonObject("voc").get("key").getAsString());
        assertEquals("OggS", new String(ogg, 0, 4, "ISO-8859-1"));
        // a second answer to the same work goes into the first one's thread, which opens
        Intent thread = awaitNext(detail);
        assertEquals(TeacherAnswerDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(rows("answers").get(0).get("id").getAsString(), thread.getStringExtra("AnswerId"));
        // Only one answer row exists and it points at the work through rid, so the voice went into
        // the text answer's thread.
        assertEquals(1, rows("answers").size());
        assertEquals(id(work), rows("answers").get(0).get("rid").getAsString());
    }

    @Test
    public void ownerLikesFavouritesAcceptsThanksAndDeletes() throws Exception {
        JsonObject owner = student("13800000042", "阿杰", "杭州市");
        JsonObject work = work(owner, "2", "色彩静物", 0);
        String first = answer(teacher("13900000042", "钱老师", "杭州市"), work, "冷暖关系不错");
        String second = answer(teacher("13900000043", "吴老师", "北京市"), work, "背景太灰");
        logIn(owner);
        PulbicCommentDetailActivity detail = openFromFeed(start(MainActivity.class), "色彩静物");
        // The owner gets no answer input.
        assertEquals(View.GONE, detail.findViewById(R.id.user_action_layout).getVisibility());
        assertEquals(Arrays.asList("冷暖关系不错", "背景太灰"), answerTexts(detail));

        // Like and favourite live in the list header; each tap must update the view and add one
        // entry to the stored work's likes or favs.
        View header = header(detail);
        tap(header, R.id.zan_tv);
        assertTrue(header.findViewById(R.id.zan_tv).isSelected());
        assertEquals(1, stored(work).getAsJsonArray("likes").size());
        tap(header, R.id.collect_tv);
        assertEquals("已收藏", text(header, R.id.collect_tv));
        assertEquals(1, stored(work).getAsJsonArray("favs").size());

        // 采纳 asks first; the confirmed answer gets the badge, the other one offers thanks
        TextView accept = (TextView) answerRow(detail, 0).findViewById(R.id.accept_tv);
        assertEquals("采纳", accept.getText().toString());
        accept.performClick();
        // The accept tap starts a confirmation activity carrying the first answer's id;
        // returnResult hands its result back to the detail.
        YKDialogActivity confirm = (YKDialogActivity) startNext(detail);
        assertEquals(first, confirm.getIntent().getStringExtra("Id"));
        tap(confirm, R.id.confrim_btn);
        returnResult(detail, confirm);
        // Accepting stores adopt 2 and shows the badge on row 0; row 1's button then reads as
        // thanks, and thanking stores adopt 1.
        assertEquals(2, storedAnswer(first).get("adopt").getAsInt());
        assertEquals(View.VISIBLE, answerRow(detail, 0).findViewById(R.id.accepted_icon_iv).getVisibility());
        TextView thanks = (TextView) answerRow(detail, 1).findViewById(R.id.accept_tv);
        assertEquals("感谢", thanks.getText().toString());
        thanks.performClick();
        settle();
        assertEquals(1, storedAnswer(second).get("adopt").getAsInt());
        assertEquals("已感谢", text(answerRow(detail, 1), R.id.accept_tv));

        // Deletion goes through the more menu and is done by the shared fixture.
        deleteFromMore(detail, work);
    }

    @Test
    public void visitorMarksUsefulReportsDownloadsAndShares() throws Exception {
        JsonObject owner = student("13800000043", "阿美", "杭州市");
        JsonObject work = work(owner, "3", "人物速写", 0);
        String answer = answer(teacher("13900000044", "郑老师", "杭州市"), work, "线条要肯定");
        logIn(student("13800000044", "路人", "杭州市"));
        PulbicCommentDetailActivity detail = openFromFeed(start(MainActivity.class), "人物速写");

        // A visitor sees the useful counter but no accept button; one tap raises the counter to 1
        // and adds one avails entry.
        TextView useful = (TextView) answerRow(detail, 0).findViewById(R.id.is_used_tv);
        assertEquals("有用 0", useful.getText().toString());
        useful.performClick();
        settle();
        assertEquals("有用 1", useful.getText().toString());
        assertEquals(1, storedAnswer(answer).getAsJsonArray("avails").size());
        assertEquals(View.GONE, answerRow(detail, 0).findViewById(R.id.accept_tv).getVisibility());

        // report the work
        tap(detail, R.id.more_iv);
        Dialog options = latestDialog();
        // The options dialog hides delete for someone who doesn't own the work.
        assertEquals(View.GONE, options.findViewById(R.id.delete_photo).getVisibility());
        options.findViewById(R.id.report_photo).performClick();
        latestDialog().findViewById(R.id.dislike).performClick();
        settle();
        assertEquals("举报成功，我们会尽快处理", latestToast());
        // report the answer: a long press on its row in the list
        View row = shownRow(answerList(detail), 0);
        assertEquals("线条要肯定", text(row, R.id.photo_text_comment_tv));
        row.performLongClick();
        latestDialog().findViewById(R.id.personal_attack).performClick();
        settle();
        List<JsonObject> reports = rows("reports");
        // Two reports in order: first the work, with the reason text its dislike option sends,
        // then the answer, by its id.
        assertEquals(2, reports.size());
        assertEquals(id(work), reports.get(0).get("id").getAsString());
        assertEquals("我不喜欢", reports.get(0).get("reason").getAsString());
        assertEquals(answer, reports.get(1).get("id").getAsString());

        // Download and share are followed only as far as their toasts here.
        tap(detail, R.id.more_iv);
        latestDialog().findViewById(R.id.download_image).performClick();
        settle();
        assertEquals("开始下载", latestToast());
        tap(detail, R.id.more_iv);
        latestDialog().findViewById(R.id.share_photo).performClick();
        latestDialog().findViewById(R.id.qq_view).performClick();
        settle();
        assertEquals("分享成功", latestToast());
    }

    /** Taps the work with this text in the public feed and starts the detail it asks for. */
    static PulbicCommentDetailActivity openFromFeed(MainActivity main, String text) throws Exception {
        // Opens the public tab, then scans every adapter position, headers included, so i is the
        // position performItemClick expects.
        tap(main, R.id.public_comment_tv);
        ListView list = ((PullToRefreshListView) page(main, PublicCommentFragment.class)
                .findViewById(R.id.public_comment_refresh_view)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The instanceof test skips header and other non-work items.
            if (item instanceof CommentPhotoBean.Data.List && text.equals(((CommentPhotoBean.Data.List) item).text)) {
                // The click is given a freshly built row view; the detail it starts must carry the
                // same work as its PhotoData extra.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                PulbicCommentDetailActivity detail = (PulbicCommentDetailActivity) startNext(main);
                PublicDetailBean.PhotoData data = (PublicDetailBean.PhotoData) detail.getIntent().getSerializableExtra("PhotoData");
                assertEquals(text, data.text);
                return detail;
            }
        }
        // Reached only when no item has the text.
        throw new AssertionError("no work " + text + " in the feed");
    }

    private static ListView answerList(PulbicCommentDetailActivity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.photo_answer_refresh_view)).getRefreshableView();
    }

    /** The answers' row at position, as the list draws it. */
    static View answerRow(PulbicCommentDetailActivity detail, int position) {
        return row(answerList(detail), position);
    }

    /** The list's header: the work with like and favourite. */
    private static View header(PulbicCommentDetailActivity detail) {
        ListView list = answerList(detail);
        // Exactly one header is required, and position 0 then returns that header view itself, so
        // taps on it act on the live header.
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount());
        return list.getAdapter().getView(0, null, list);
    }

    private static List<String> answerTexts(PulbicCommentDetailActivity detail) {
        ListView list = answerList(detail);
        // Reads from the wrapped adapter, so header views are excluded; only PublicDetailBean.Data
        // items count as answers.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItem(i);
            if (item instanceof PublicDetailBean.Data) {
                out.add(((PublicDetailBean.Data) item).text);
            }
        }
        return out;
    }

    private static JsonObject storedAnswer(String answerId) {
        // Takes the first answers row with this id; with none, get(0) throws.
        return rows("answers", "id", answerId).get(0);
    }

    /**
     * Clears the shared microphone source after each test so the tone doesn't carry over.
     */
    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** What the microphone hears: a 440 Hz tone (8000 samples a second). */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Sample index kept across all reads, so the wave stays continuous when the recorder reads
         * in chunks.
         */
        private long sample;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, sample++) {
                // Amplitude 8000 on a 440 Hz sine: sample 0 gives 0, and sample 2 gives 8000 ×
                // sin(0.22π) ≈ 5099.4, which the cast cuts to 5099; one period is about 18.2
                // samples.
                audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
            }
            // Every read is filled in full, so the recorder never sees a short or failed read.
            return sizeInShorts;
        }
    }

    static void touch(View view, int action) {
        // Down time and event time are both now, at point (10, 10). The event is dispatched to the
        // view directly and then recycled, and the main looper is idled so anything the handler
        // posted runs before the test checks.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
