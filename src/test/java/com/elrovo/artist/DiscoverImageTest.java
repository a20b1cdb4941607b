/*
 * Tests of the image library, reached through the discover tab's page behind R.id.image_tv.
 * Browsing goes down the category grids: top categories, ImageCenterActivity,
 * ImageTypeCenterActivity, ImageListActivity, then the gallery intent. Each step clicks a grid
 * cell, and startNext starts the activity the previous screen asked for. Search is checked from
 * the page's search box, from SearchActivity's hot keys, and with an empty or unknown key.
 */
package com.elrovo.artist;

import static com.elrovo.artist.DiscoverFixtures.discoverPage;
import static com.elrovo.artist.Fixtures.forgetStarted;
import static com.elrovo.artist.Fixtures.nextStarted;
import static com.elrovo.artist.Fixtures.row;
import static com.elrovo.artist.Fixtures.rowCount;
import static com.elrovo.artist.Fixtures.rowTexts;
import static com.elrovo.artist.Fixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovo.activitys.ImageCenterActivity;
import com.elrovo.activitys.ImageListActivity;
import com.elrovo.activitys.ImageTypeCenterActivity;
import com.elrovo.activitys.LagerImageGellryActivity;
import com.elrovo.activitys.SearchActivity;
import com.elrovo.artist.fragment.StudyImageFragment;
import com.lee.pullrefresh.ui.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The image library, from the discover tab's 图库 page down to a picture, and picture search. */
public class DiscoverImageTest extends AppTestBase {

    /**
     * Grids sit inside PullToRefreshGridView, so cells are read from the inner GridView.
     */
    private static GridView grid(View root, int id) {
        return ((PullToRefreshGridView) root.findViewById(id)).getRefreshableView();
    }

    /** Opens a category cell of the screen's grid and starts the screen it asks for. */
    private static Activity open(Activity screen, int position) throws ClassNotFoundException {
        // Every browse level keeps its grid under R.id.refresh_grid_view, which lets one helper
        // open a cell at any level.
        row(grid(screen.getWindow().getDecorView(), R.id.refresh_grid_view), position).performClick();
        return startNext(screen);
    }

    @Test
    public void browsesCategoriesDownToAPicture() throws Exception {
        MainActivity main = start(MainActivity.class);
        StudyImageFragment page = discoverPage(main, R.id.image_tv, StudyImageFragment.class);
        GridView top = grid(page.getView(), R.id.refresh_grid_view);
        // Each label is the name and the picture count; the counts add up downward, for example 素描
        // 15 = 9 + 6 in the next grid, and 9 = 3 + 3 + 3 in the grid below that.
        assertEquals(Arrays.asList("素描 15张", "色彩 12张", "速写 9张"), rowTexts(top));

        forgetStarted(main);
        row(top, 0).performClick();
        // The started screen must be ImageCenterActivity, titled with the clicked category.
        Activity albums = startNext(main);
        assertTrue(albums instanceof ImageCenterActivity);
        assertEquals("素描", text(albums.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(Arrays.asList("素描静物 9张", "素描头像 6张"),
                rowTexts(grid(albums.getWindow().getDecorView(), R.id.refresh_grid_view)));

        Activity subAlbums = open(albums, 0);
        assertTrue(subAlbums instanceof ImageTypeCenterActivity);
        assertEquals("素描静物", text(subAlbums.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(Arrays.asList("陶罐 3张", "衬布与水果 3张", "玻璃与不锈钢 3张"),
                rowTexts(grid(subAlbums.getWindow().getDecorView(), R.id.refresh_grid_view)));

        Activity pictures = open(subAlbums, 0);
        assertTrue(pictures instanceof ImageListActivity);
        assertEquals("陶罐", text(pictures.getWindow().getDecorView(), R.id.title_tv));
        GridView picGrid = grid(pictures.getWindow().getDecorView(), R.id.refresh_grid_view);
        // Three cells, matching the "陶罐 3张" label of the level above.
        assertEquals(3, rowCount(picGrid));

        // A picture opens the gallery on that picture, with every picture of the category.
        row(picGrid, 1).performClick();
        Intent gallery = nextStarted(pictures);
        assertEquals(LagerImageGellryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets the keys of all three pictures in the category, not only the clicked
        // one.
        assertEquals(Arrays.asList("lib-c111-1", "lib-c111-2", "lib-c111-3"), gallery.getStringArrayListExtra("ImageArray"));
        // "Potision" is the clicked index, 1 here, so the gallery opens on the middle picture.
        assertEquals(1, gallery.getIntExtra("Potision", -1));
        // ParentName joins the sub-album and album names with a space.
        assertEquals("素描静物 陶罐", gallery.getStringExtra("ParentName"));
    }

    @Test
    public void searchesByKeywordAndByHotKey() throws Exception {
        MainActivity main = start(MainActivity.class);
        StudyImageFragment page = discoverPage(main, R.id.image_tv, StudyImageFragment.class);
        ((EditText) page.getView().findViewById(R.id.search_content_et)).setText("陶罐");
        forgetStarted(main);
        page.getView().findViewById(R.id.search_btn).performClick();
        Activity search = startNext(main);
        assertTrue(search instanceof SearchActivity);
        View root = search.getWindow().getDecorView();
        GridView results = grid(root, R.id.search_result_gridview);
        // 陶罐 is a tag of 素描's and of 色彩's still lifes.
        assertEquals(6, rowCount(results));
        // Hot keys are hidden while the box holds text.
        assertEquals(View.GONE, root.findViewById(R.id.search_hotkey_layout).getVisibility());

        // A hot key searches its subject and key together: 素描 + 陶罐 finds only 素描's.
        ((EditText) root.findViewById(R.id.search_content_et)).setText("");
        // Clearing the box shows the hot keys again with no settle() in between.
        assertEquals(View.VISIBLE, root.findViewById(R.id.search_hotkey_layout).getVisibility());
        // The first key in the first row of the 素描 key list.
        View taoguan = ((LinearLayout) ((LinearLayout) root.findViewById(R.id.sm_key_list)).getChildAt(0)).getChildAt(0);
        assertEquals("陶罐", ((TextView) taoguan).getText().toString());
        taoguan.performClick();
        settle();
        // The box becomes subject and key run together with no space, and the results drop to the
        // 3 pictures of that one subject.
        assertEquals("素描陶罐", ((EditText) root.findViewById(R.id.search_content_et)).getText().toString());
        assertEquals(3, rowCount(results));
        // Clicking a result still hands the gallery every picture of its category.
        row(results, 2).performClick();
        assertEquals(Arrays.asList("lib-c111-1", "lib-c111-2", "lib-c111-3"),
                nextStarted(search).getStringArrayListExtra("ImageArray"));
    }

    @Test
    public void anEmptyOrUnknownKeyFindsNothing() throws Exception {
        // The 图库 page sends what its box holds, here nothing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("SearchKey", "");
        SearchActivity search = start(SearchActivity.class, intent);
        View root = search.getWindow().getDecorView();
        root.findViewById(R.id.search_btn).performClick();
        settle();
        // Searching with an empty box ends in a prompt toast instead of a result list.
        assertEquals("请输入搜索内容", latestToast());

        ((EditText) root.findViewById(R.id.search_content_et)).setText("油画风景");
        root.findViewById(R.id.search_btn).performClick();
        settle();
        // An unknown keyword gives an empty grid and the no-data tip, whose text is looked for
        // among all texts on the screen.
        assertEquals(0, rowCount(grid(root, R.id.search_result_gridview)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_data_tip).getVisibility());
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("没有找到相关的图片，换个关键字试试"));
    }
}
