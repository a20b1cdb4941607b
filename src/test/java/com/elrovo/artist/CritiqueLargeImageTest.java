/*
 * Robolectric tests of the two picture viewers. The first test opens a public-feed work's picture
 * into LagerImageActivity, checks that the work's stored pic key travels as "ImageKey", waits for
 * the PhotoView to load and taps download. The second puts three files in the backend store and
 * starts LagerImageGellryActivity with the beans, the keys, a parent name and a start position. It
 * then swipes to the end, downloads, taps a tag to start a search, and backs out to read the
 * returned position. Every file must be in the store before its screen asks for it, and settle()
 * after each step lets the screen's requests answer.
 */
package com.elrovo.artist;

import static com.elrovo.artist.CritiqueFixtures.student;
import static com.elrovo.artist.CritiqueFixtures.tap;
import static com.elrovo.artist.CritiqueFixtures.work;
import static com.elrovo.artist.CritiquePublicFeedTest.row;
import static com.elrovo.artist.Fixtures.image;
import static com.elrovo.artist.Fixtures.logIn;
import static com.elrovo.artist.Fixtures.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import backend.BackendServer;

import com.elrovo.activitys.LagerImageActivity;
import com.elrovo.activitys.LagerImageGellryActivity;
import com.elrovo.activitys.SearchActivity;
import com.elrovo.artist.bean.ImageBean;
import com.elrovo.artist.customview.CustomViewPager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

/** The large picture and the picture gallery (swipe, download, search a tag). */
public class CritiqueLargeImageTest extends AppTestBase {

    @Test
    public void aFeedPictureOpensLargeAndDownloads() throws Exception {
        // Mark 0 keeps the work out of the mock test, so it shows only on the public-comment page,
        // where row() finds it by its text.
        JsonObject work = work(student("13800000071", "小画", "杭州市"), "1", "大图看看", 0);
        logIn(student("13800000072", "观众", "杭州市"));
        MainActivity main = start(MainActivity.class);
        // The review tab opens on the mock-test page; tapping public_comment_tv switches to the
        // feed that holds the work's row.
        tap(main, R.id.public_comment_tv);
        assertTrue(row(main, "大图看看").findViewById(R.id.photo_iv).performClick());
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(work.get("pic").getAsString(), next.getStringExtra("ImageKey"));
        // startNext starts the intent peeked above, so the large view receives the same ImageKey.
        LagerImageActivity large = (LagerImageActivity) startNext(main);
        PhotoView picture = (PhotoView) large.findViewById(R.id.lager_image_pv);
        // The picture loads through the backend after start, so the progress view is checked only
        // once the PhotoView has a drawable.
        waitUntil(() -> picture.getDrawable() != null);
        assertEquals(View.GONE, large.findViewById(R.id.progress_view).getVisibility());
        tap(large, R.id.download_image_btn);
        assertEquals("开始下载", latestToast());
    }

    @Test
    public void galleryShowsTagsSwipesDownloadsAndSearchesATag() throws Exception {
        // The same keys serve as the stored files and as the ImageArray extra, so each pager page
        // finds its picture.
        ArrayList<String> keys = new ArrayList<String>(Arrays.asList("lib-1", "lib-2", "lib-3"));
        ArrayList<ImageBean> beans = new ArrayList<ImageBean>();
        for (String key : keys) {
            synchronized (BackendServer.store()) {
                BackendServer.store().putFile(key, image("jpg", 200, 150, Color.ORANGE));
            }
            ImageBean bean = new ImageBean();
            bean.pic = key;
            // Only lib-3 gets "水果" as its second tag, so the tag bar visibly changes when the
            // pager reaches the last page.
            bean.tags = new ArrayList<String>(Arrays.asList("静物", key.equals("lib-3") ? "水果" : "陶罐"));
            beans.add(bean);
        }
        // The extra names are spelled exactly as the gallery reads them; Potision 0 starts the
        // pager on lib-1.
        LagerImageGellryActivity gallery = start(LagerImageGellryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LagerImageGellryActivity.class).putExtra("ImageListBean", beans)
                        .putExtra("ParentName", "色彩").putExtra("ImageArray", keys).putExtra("Potision", 0));
        LinearLayout tags = (LinearLayout) gallery.findViewById(R.id.image_tags_ll);
        assertEquals(Arrays.asList("静物", "陶罐"), texts(tags));

        CustomViewPager pager = (CustomViewPager) gallery.findViewById(R.id.photo_pager_vp);
        // Each page change is settled before the next one; reaching index 2 of the three pictures
        // raises the last-picture toast.
        pager.setCurrentItem(1);
        settle();
        pager.setCurrentItem(2);
        settle();
        assertEquals("已经是最后一张了", latestToast());
        assertEquals(Arrays.asList("静物", "水果"), texts(tags));

        tap(gallery, R.id.download_image_btn);
        assertEquals("开始下载", latestToast());

        // Child 1 is the second tag, "水果"; the search key joins ParentName and the tag with a
        // space, giving "色彩 水果".
        assertTrue(tags.getChildAt(1).performClick());
        Intent search = nextStarted(gallery);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("色彩 水果", search.getStringExtra("SearchKey"));

        // leaving hands the shown position back
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertNotNull(result);
        // The result carries the index shown when leaving, 2 after the swipes, not the starting 0.
        assertEquals(2, result.getIntExtra("Potision", -1));
    }
}
