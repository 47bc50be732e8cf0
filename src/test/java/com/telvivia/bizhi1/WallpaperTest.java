/*
 * Robolectric tests of the first bottom tab, which shows one pager page per wallpaper source, each
 * with its own grid. Each test starts TabFragmentActivity and reads the current source's grid
 * through sources() and grid(). Tests wait on shown() reaching an expected item count, because
 * loading and filtering finish later. TestSupport.serverDown and serverUp switch the data source,
 * so failure, cache and reload paths can be checked within one test.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.guard.F;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The wallpaper (壁纸) tab and the search tab, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Replaced by each startTabs call, so later assertions always look at the newest activity.
     */
    private TabFragmentActivity tabs;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    private View wallpaperTab() {
        // The wallpaper tab is bottom page 0.
        return tabs.mBottomTabView.getPagerItemList().get(0).getView();
    }

    private ViewPager sources() {
        return wallpaperTab().findViewById(R.id.vp);
    }

    /** The grid of the source tab shown now. */
    private RecyclerView grid() {
        // getItem on the adapter gives the fragment for the current source, whose view holds that
        // source's grid.
        Fragment page = ((FragmentPagerAdapter) sources().getAdapter()).getItem(sources().getCurrentItem());
        return page.getView().findViewById(R.id.rv);
    }

    private int shown() {
        // Gives -1 while the grid has no adapter, so waits for a count above 0 or for an exact
        // count keep polling until data arrives.
        return grid().getAdapter() == null ? -1 : grid().getAdapter().getItemCount();
    }

    private void startTabs() throws Exception {
        tabs = TestSupport.start(TabFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class));
        TestSupport.idleUntil(() -> sources().getAdapter() != null && shown() > 0);
    }

    @Test
    public void browseRefreshLoadMoreReloadAndCache() throws Exception {
        // first start with the server down: the reload button, and the sort arrow does no harm
        TestSupport.serverDown();
        tabs = TestSupport.start(TabFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class));
        View reload = wallpaperTab().findViewById(R.id.reload_btn);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
        // The sort arrow (edit_btn) is pressed while nothing has loaded, to check it does no harm.
        wallpaperTab().findViewById(R.id.edit_btn).performClick();
        TestSupport.serverUp();
        reload.performClick();
        TestSupport.idleUntil(() -> sources().getAdapter() != null && shown() == 12);

        // The pull-to-refresh layout is the grid's parent.
        View refresh = (View) grid().getParent();
        TestSupport.scroll(grid(), true);
        TestSupport.pull(refresh, false);
        // Scrolled to the end and pulled, the grid grows from 12 to 14 items. Scrolled back and
        // pulled the other way, it returns to 12.
        TestSupport.idleUntil(() -> shown() == 14);
        TestSupport.scroll(grid(), false);
        TestSupport.pull(refresh, true);
        TestSupport.idleUntil(() -> shown() == 12);

        // next start, with the server down: page 1 comes from the cache, an uncached source fails
        TestSupport.serverDown();
        startTabs();
        assertEquals(12, shown());
        sources().setCurrentItem(2);
        TestSupport.idleUntil(() -> "加载错误".equals(ShadowToast.getTextOfLatestToast()));
        // Source 2 has its own page with its own reload button, separate from the tab-wide one
        // used above.
        View page = ((FragmentPagerAdapter) sources().getAdapter()).getItem(2).getView();
        View pageReload = page.findViewById(R.id.reload_btn);
        assertEquals(View.VISIBLE, pageReload.getVisibility());
        TestSupport.serverUp();
        pageReload.performClick();
        TestSupport.idleUntil(() -> shown() == 7);
    }

    @Test
    public void filterBySourceCategoryAndColour() throws Exception {
        startTabs();
        View tab = wallpaperTab();
        // Category "海洋" narrows the grid to 5 items, and colour "蓝色" narrows it further to 2.
        tab.findViewById(R.id.menu_indicator_2).performClick();
        TestSupport.clickRow((ListView) tab.findViewById(R.id.category_list), "海洋");
        TestSupport.idleUntil(() -> shown() == 5);
        tab.findViewById(R.id.color_text).performClick();
        TestSupport.clickRow((ListView) tab.findViewById(R.id.color_list), "蓝色");
        TestSupport.idleUntil(() -> shown() == 2);

        // on another source's tab the filter follows it (its first category), and a colour filters that source
        sources().setCurrentItem(1);
        TestSupport.idleUntil(() -> shown() == 9);
        // On source 1 the category resets to "全部".
        assertEquals("全部", ((TextView) tab.findViewById(R.id.category_text)).getText().toString());
        tab.findViewById(R.id.color_text).performClick();
        TestSupport.clickRow((ListView) tab.findViewById(R.id.color_list), "红色");
        TestSupport.idleUntil(() -> shown() == 2);
    }

    @Test
    public void reorderSourceTabsByDragging() throws Exception {
        startTabs();
        View tab = wallpaperTab();
        tab.findViewById(R.id.edit_btn).performClick();
        RecyclerView list = tab.findViewById(R.id.lv_drag_sort);
        TestSupport.idleUntil(() -> list.getChildCount() == 3);
        View handle = list.getChildAt(0).findViewById(R.id.img_item_edit);
        // The drag starts at the centre of the first row's handle and moves 2.3 row heights down,
        // from 0.5 rows to 2.8 rows. That places the first source third, which the saved order
        // then shows at index 2.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float rowHeight = list.getChildAt(0).getHeight();
        TestSupport.drag(list, x, rowHeight / 2, x, rowHeight * 2.8f);
        TestSupport.idleFor(500);
        // The dragged order is stored in this file.
        List saved = F.toList(F.read("FILE_BIZHI_sortedCategoryArrDic.json"));
        assertEquals("风景图库", saved.get(2));
        // tapping a row goes to that source's tab
        list.getChildAt(2).findViewById(R.id.txt_item_edit).performClick();
        TestSupport.idleFor(200);
        assertEquals(2, sources().getCurrentItem());
        TestSupport.idleUntil(() -> shown() == 12);
        // the filter opens on that page's own source
        tab.findViewById(R.id.menu_indicator_2).performClick();
        TestSupport.clickRow((ListView) tab.findViewById(R.id.category_list), "山水");
        TestSupport.idleUntil(() -> shown() == 5);

        // After a restart the tab label and the first saved entry show that the new order was read
        // back.
        startTabs();
        assertTrue(TestSupport.showsText(tabs.mBottomTabView, "简约图库"));
        assertEquals(saved.get(0), F.getStr(F.toList(F.read("FILE_BIZHI_sortedCategoryArrDic.json")), 0));
        TestSupport.idleUntil(() -> shown() == 9);
    }
}
