/*
 * Robolectric tests for the third bottom tab of TabFragmentActivity, the search box with its hot
 * keys and history, and the screens it leads to. A search goes from the box on that tab to
 * SearchResultActivity, then to WallpaperActivity and a web page. The last test checks that the
 * editor in EditWordsAct offers the fonts the app has downloaded. Each test gets a fresh tab
 * activity from setUp and shares the helpers searchTab, count and search. TestSupport.host must
 * run before the activity starts, and settle must run after each test.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guard.F;
import com.telvivia.bizhi1.ui.act.EditWordsAct;
import com.telvivia.bizhi1.ui.act.PublicWebViewActivity;
import com.telvivia.bizhi1.ui.act.SearchResultActivity;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;
import com.telvivia.bizhi1.ui.act.WallpaperActivity;
import com.telvivia.bizhi1.ui.widget.DropdownButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The search tab (搜索), search results, and the topic's fonts. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Rebuilt in setUp for every test, so no test sees another's tab state.
     */
    private TabFragmentActivity tabs;

    @Before
    public void setUp() throws Exception {
        // host clears the process-wide singletons and points the network at the server before the
        // tabs make their first requests. Starting the activity first would send those requests
        // with the previous test's state.
        TestSupport.host();
        tabs = TestSupport.start(TabFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        // Finishes the screens this test opened and waits until the server is quiet. Without it,
        // late replies would post work into the next test's looper.
        TestSupport.settle();
    }

    /**
     * Selects pager index 2 and runs the looper about 100 ms so the fragment creates its view. It
     * returns that view as the root for the view lookups.
     */
    private View searchTab() throws Exception {
        tabs.mBottomTabView.setCurrentItem(2);
        TestSupport.idleFor(100);
        return tabs.mBottomTabView.getPagerItemList().get(2).getView();
    }

    /**
     * Returns -1 when there is no list or no adapter yet, so a wait for 0 items cannot pass before
     * the list exists.
     */
    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void hotKeysFillTheBoxAndHistoryClears() throws Exception {
        View tab = searchTab();
        // Waits until the first list holds 12 hot keys, the number the server's reply gives.
        TestSupport.idleUntil(() -> count(TestSupport.find(tab, RecyclerView.class)) == 12);
        RecyclerView hot = TestSupport.find(tab, RecyclerView.class);
        // Tapping the second hot key puts its text in the box and starts a search that records the
        // key in the history file.
        TestSupport.tap(hot.getChildAt(1));
        assertEquals("绿色", ((EditText) tab.findViewById(R.id.search_text)).getText().toString());
        // The history is written off the main thread, so the test polls the file instead of
        // reading it once.
        TestSupport.idleUntil(() -> F.toList(F.read("FILE_SEARCH_HISTORY.json")).contains("绿色"));

        tab.findViewById(R.id.btn_search_history).performClick();
        TestSupport.idleFor(100);
        // The history button replaces the hot keys, so the first RecyclerView found is now the
        // history list, with the one key from above.
        RecyclerView history = TestSupport.find(tab, RecyclerView.class);
        assertEquals(1, count(history));
        tab.findViewById(R.id.btn_clear).performClick();
        // Clearing empties the adapter and the file at once, with no idle between the click and
        // these asserts.
        assertEquals(0, count(history));
        assertEquals(0, F.toList(F.read("FILE_SEARCH_HISTORY.json")).size());
    }

    /**
     * Submits through the IME search action, as the keyboard does. startNext throws if anything
     * other than SearchResultActivity was started.
     */
    private SearchResultActivity search(String key) throws Exception {
        View tab = searchTab();
        EditText box = tab.findViewById(R.id.search_text);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return TestSupport.startNext(SearchResultActivity.class);
    }

    @Test
    public void searchRefineLoadMoreAndOpenAResult() throws Exception {
        SearchResultActivity results = search("风景");
        TestSupport.idleUntil(() -> count(TestSupport.find(results.selfview, RecyclerView.class)) == 12);
        RecyclerView grid = TestSupport.find(results.selfview, RecyclerView.class);
        // Scrolls to the end first, because pulling up only loads more once the grid is at its
        // end. 14 is the first page's 12 plus 2 more.
        TestSupport.scroll(grid, true);
        TestSupport.pull((View) grid.getParent(), false);
        TestSupport.idleUntil(() -> count(grid) == 14);

        // the 分类 filter, from the server's filters, refines the results
        // buttons and the lines between them: 来源 | 分类 | 颜色
        DropdownButton category = (DropdownButton) ((android.view.ViewGroup) results.findViewById(R.id.dropdown_button_container)).getChildAt(2);
        assertEquals("分类", category.getSearchKey());
        category.performClick();
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestSupport.clickRow(TestSupport.find(options.getContentView(), ListView.class), "海洋");
        assertEquals("海洋", category.getText());
        // Picking "海洋" reloads the grid with the refined results, 5 items.
        TestSupport.idleUntil(() -> count(grid) == 5);

        TestSupport.tap(grid.getChildAt(0));
        WallpaperActivity viewer = TestSupport.startNext(WallpaperActivity.class);
        // enterType 2 is the value the result grid passes when it opens the viewer.
        assertEquals(2, viewer.getIntent().getIntExtra("enterType", 0));
        // The viewer shows its bar as a popup window after a delay, so the test waits until it is
        // showing.
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        bar.getContentView().findViewById(R.id.more).performClick();
        // Item 1 of the "more" dialog opens the tapped wallpaper's source page in
        // PublicWebViewActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PublicWebViewActivity web = TestSupport.startNext(PublicWebViewActivity.class);
        assertEquals("http://page.example/wallpaper/w104.html", web.getIntent().getStringExtra("url"));
        assertEquals("查看来源", web.titleBtn.getText().toString());
    }

    @Test
    public void noMatchAndAnEmptyKeySayNoResults() throws Exception {
        // Both a key with no match and an empty key must end in the same toast. The reset keeps
        // the first pass's toast from satisfying the second wait.
        for (String key : new String[]{"不存在", ""}) {
            ShadowToast.reset();
            search(key);
            TestSupport.idleUntil(() -> "暂无搜索结果！".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void topicFontsDownloadAndAreOfferedForText() throws Exception {
        // The tab activity downloads the font list on start, and this waits until its file holds
        // two fonts.
        TestSupport.idleUntil(() -> F.getList(F.read("FILE_fontArrDic20150324.json"), "fontArr").size() == 2);
        Intent edit = new Intent(tabs, EditWordsAct.class).putExtra("font", 0).putExtra("fontSize", "20")
                .putExtra("fontColor", "255,255,255").putExtra("text", "字");
        EditWordsAct editor = TestSupport.start(EditWordsAct.class, edit);
        RecyclerView fonts = editor.findViewById(R.id.rv);
        List names = ((com.chad.library.adapter.base.BaseQuickAdapter) fonts.getAdapter()).getData();
        // The editor lists three names while the file holds two, so it shows one entry besides the
        // downloaded fonts.
        assertEquals(3, names.size());
        assertTrue(names.contains("无衬线") && names.contains("粗衬线"));
    }
}
