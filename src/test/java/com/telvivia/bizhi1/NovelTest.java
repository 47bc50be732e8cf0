/*
 * Drives the novel mode of TabFragmentActivity, started with D.kXiao set to true, under
 * Robolectric: browsing by source, category and order on page 0, the shelf tabs on page 1, search
 * on page 2 and the More rows on page 3, plus book details and chapter downloads. Tests check both
 * what the views show and the JSON files written through F, such as the favourites,
 * finished-chapter, history and search-history files. Helpers switch tabs and shelf pages, read
 * adapter data and row states, and open a book from the first list page. A ServerSocket that never
 * answers, set as the HTTP proxy port, keeps chapter downloads waiting, and ExitNoted replaces
 * App.killApp so the traditional-characters switch can be tested without ending the run.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.D;
import com.example.guard.F;
import com.telvivia.bizhi1.chat.ListViewChatActivity;
import com.telvivia.bizhi1.ui.act.PasswordSetActivity;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;
import com.telvivia.bizhi1.utils.SharedPreferencesUtils;
import com.telvivia.bizhi1.utils.XiaoPageFactory;
import com.telvivia.bizhi1.ui.act.XiaoBookDetailActivity;
import com.telvivia.bizhi1.ui.act.XiaoDeletePatchActivity;
import com.telvivia.bizhi1.ui.act.XiaoDownloadPatchActivity;
import com.telvivia.bizhi1.ui.act.XiaoDownloadingActivity;
import com.telvivia.bizhi1.ui.act.XiaoMoveActivity;
import com.telvivia.bizhi1.ui.act.XiaoNovelActivity;
import com.telvivia.bizhi1.ui.act.XiaoSearchResultActivity;
import com.telvivia.bizhi1.ui.widget.DropdownButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The novel tab set (小说, 我的, 搜索, 更多), run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class NovelTest {
    /**
     * Kept so tests can pause and resume the host when a screen over it closes.
     */
    private ActivityController<TabFragmentActivity> novelsController;
    /**
     * Null until startNovels runs; openBook checks this to start the host only once.
     */
    private TabFragmentActivity novels;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    private void startNovels() {
        // setup() runs create, start and resume, so the bottom tab view exists before any tab is
        // chosen.
        novelsController = Robolectric.buildActivity(TabFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class).putExtra(D.kXiao, true)).setup();
        novels = novelsController.get();
    }

    private View tab(int index) throws Exception {
        // Switches the bottom tab, waits, then returns that page's fragment view, which is null if
        // the fragment has not built it yet.
        novels.mBottomTabView.setCurrentItem(index);
        TestSupport.idleFor(100);
        return novels.mBottomTabView.getPagerItemList().get(index).getView();
    }

    /** The screen on top was closed: the tabs show again. */
    private void backToNovels() throws Exception {
        // A pause and resume lets the tabs refresh from what was stored while another screen was
        // on top.
        novelsController.pause().resume();
        TestSupport.idleFor(100);
    }

    private static int count(RecyclerView list) {
        // Gives -1 when there is no list or no adapter yet, so idleUntil conditions comparing with
        // a real count keep waiting instead of throwing.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void browseBySourceCategoryAndOrderInPages() throws Exception {
        // first start with the server down: the reload button brings the lists
        TestSupport.serverDown();
        startNovels();
        View tab = tab(0);
        View reload = tab.findViewById(R.id.reload_btn);
        // With the server down the first page fails and the reload button appears.
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
        TestSupport.serverUp();
        reload.performClick();
        RecyclerView list = tab.findViewById(R.id.rv);
        View refresh = tab.findViewById(R.id.refresh);
        // The first page brings 2 books; a pull up loads the next page, for 3 in all.
        TestSupport.idleUntil(() -> count(list) == 2);
        TestSupport.pull(refresh, false);
        TestSupport.idleUntil(() -> count(list) == 3);

        // Each order starts again from its first page of 2 books, then a pull up adds its second
        // page of 1.
        for (String order : new String[]{"最热", "最新"}) {
            tab.findViewById(R.id.color_text).performClick();
            TestSupport.clickRow((ListView) tab.findViewById(R.id.color_list), order);
            TestSupport.idleUntil(() -> count(list) == 2);
            TestSupport.pull(refresh, false);
            TestSupport.idleUntil(() -> count(list) == 3);
        }
        // back to the hottest: its first page from the cache, then its second page
        tab.findViewById(R.id.color_text).performClick();
        TestSupport.clickRow((ListView) tab.findViewById(R.id.color_list), "最热");
        // No wait before this check: the hottest order's first page must appear at once, from what
        // was kept when it loaded earlier.
        assertEquals(2, count(list));
        TestSupport.pull(refresh, false);
        TestSupport.idleUntil(() -> count(list) == 3);

        // Choosing a source and then a category replaces the list with that category's one book,
        // and the source button shows the chosen source.
        tab.findViewById(R.id.server_text).performClick();
        TestSupport.clickRow((ListView) tab.findViewById(R.id.server_list), "书源乙");
        TestSupport.clickRow((ListView) tab.findViewById(R.id.category_list), "玄幻");
        TestSupport.idleUntil(() -> count(list) == 1);
        assertEquals("书源乙", ((TextView) tab.findViewById(R.id.server_text)).getText().toString());
        assertTrue(TestSupport.showsText(list, "青云渡"));
        // pulled down, the list is fetched again
        TestSupport.pull(refresh, true);
        // After a pull down the count stays 1, so refreshing replaces the list rather than
        // appending to it.
        TestSupport.idleFor(300);
        assertEquals(1, count(list));
    }

    private static List data(RecyclerView list) {
        // Works only for lists whose adapter is a BaseQuickAdapter; any other adapter fails the
        // cast.
        return ((BaseQuickAdapter) list.getAdapter()).getData();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The download label of a chapter row. */
    private static String state(RecyclerView chapters, int row) {
        // Uses getChildAt, so row is an index among the laid-out child views, not an adapter
        // position.
        return ((TextView) chapters.getChildAt(row).findViewById(R.id.tv_download)).getText().toString();
    }

    private static boolean checked(RecyclerView chapters, int row) {
        ImageView box = chapters.getChildAt(row).findViewById(R.id.iv_checkbox);
        // A row counts as checked when its checkbox drawable was created from the checked mipmap.
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.mipmap.checked;
    }

    /** Opens the book of that row of the 小说 tab's first page (0 长街灯火, 1 青云渡). */
    private XiaoBookDetailActivity openBook(int row) throws Exception {
        // Starts the host only if the test has not already, so a test that started it keeps the
        // same host.
        if (novels == null) startNovels();
        View tab = tab(0);
        RecyclerView list = tab.findViewById(R.id.rv);
        TestSupport.idleUntil(() -> count(list) == 2);
        TestSupport.tap(list.getChildAt(row));
        XiaoBookDetailActivity detail = TestSupport.startNext(XiaoBookDetailActivity.class);
        RecyclerView chapters = detail.findViewById(R.id.rv_chapter);
        // Waits until chapters are loaded and more than one row is laid out, so callers can use
        // getChildAt on rows 0 and 1.
        TestSupport.idleUntil(() -> data(chapters).size() > 0 && chapters.getChildCount() > 1);
        return detail;
    }

    @Test
    public void bookDetailChaptersBriefOtherSourcesAndFavourite() throws Exception {
        XiaoBookDetailActivity detail = openBook(1);
        assertEquals("青云渡", text(detail, R.id.tv_title));
        assertEquals("作者：林远舟", text(detail, R.id.tv_author));
        assertEquals("书源甲玄幻", text(detail, R.id.tv_category));
        RecyclerView chapters = detail.findViewById(R.id.rv_chapter);
        assertEquals(4, data(chapters).size());
        // Reversing puts chapter 4 first and relabels the button to offer the ascending order
        // again.
        detail.findViewById(R.id.btn_revert).performClick();
        assertEquals("第四章 问剑", F.getStr(data(chapters).get(0), "chapterTitle"));
        assertEquals("正序", text(detail, R.id.btn_revert));

        // The brief button fills the brief text with the book's description.
        detail.findViewById(R.id.btn_brief).performClick();
        assertTrue(text(detail, R.id.tv_brief).startsWith("少年沈青"));

        // Favouriting writes the book with ID qyd_1 at the head of the favourites file; a second
        // tap removes it, leaving an empty list.
        detail.findViewById(R.id.btn_favorite).performClick();
        assertEquals("已收藏", text(detail, R.id.btn_favorite));
        assertEquals("qyd_1", F.getStr(F.getMap(F.toList(F.read("FILE_XIAO_favoriteArr.json")), 0), "ID"));
        detail.findViewById(R.id.btn_favorite).performClick();
        assertEquals("收藏", text(detail, R.id.btn_favorite));
        assertEquals(0, F.toList(F.read("FILE_XIAO_favoriteArr.json")).size());

        // The other-sources list holds one entry; tapping it opens a new detail screen whose
        // category line names the other source.
        detail.findViewById(R.id.btn_othersource).performClick();
        RecyclerView others = detail.findViewById(R.id.rv_othersource);
        TestSupport.idleUntil(() -> others.getChildCount() == 1);
        TestSupport.tap(others.getChildAt(0));
        XiaoBookDetailActivity other = TestSupport.startNext(XiaoBookDetailActivity.class);
        TestSupport.idleUntil(() -> data((RecyclerView) other.findViewById(R.id.rv_chapter)).size() == 4);
        assertEquals("书源乙玄幻", text(other, R.id.tv_category));
    }

    @Test
    public void aBookWithoutChaptersOffersTheOtherSources() throws Exception {
        // opened while the hosts are away: no chapters, and its request for other sources fails
        TestSupport.serverDown();
        // Started directly with only an ID and a title in bookMapString, as opened from outside
        // the book list.
        XiaoBookDetailActivity detail = TestSupport.start(XiaoBookDetailActivity.class,
                new Intent().putExtra("bookMapString", "{\"ID\":\"qyd_1\",\"title\":\"青云渡\"}"));
        View reload = detail.findViewById(R.id.reload_chapter_btn);
        // Both failures have to have happened before the hosts come back: the chapter reload
        // button shows and the other-sources request was refused once.
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
        TestSupport.awaitRefused("/xiao/getSource.php", 1);
        // with the hosts back, the button shows the other sources; the user taps until they come
        TestSupport.serverUp();
        RecyclerView others = detail.findViewById(R.id.rv_othersource);
        // The click is inside the condition, so each check taps the button again until the one
        // other source appears.
        TestSupport.idleUntil(() -> {
            reload.performClick();
            return others.getChildCount() == 1;
        });
        assertEquals(View.VISIBLE, others.getVisibility());
    }

    @Test
    public void downloadOneChapterStopItAndDeleteIt() throws Exception {
        XiaoBookDetailActivity detail = openBook(1);
        RecyclerView chapters = detail.findViewById(R.id.rv_chapter);
        // on a network that does not answer, the chapter waits and can be stopped
        try (ServerSocket silent = new ServerSocket(0)) {
            // With the proxy port set to that socket the chapter request cannot finish, so the
            // download stays queued.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            // The first tap queues the chapter as 等待下载, the second cancels it back to 下载.
            chapters.getChildAt(0).findViewById(R.id.ll_download).performClick();
            TestSupport.idleUntil(() -> "等待下载".equals(state(chapters, 0)));
            chapters.getChildAt(0).findViewById(R.id.ll_download).performClick();
            TestSupport.idleUntil(() -> "下载".equals(state(chapters, 0)));
        }
        // After the cancel, chapter c1 is recorded as 0 in the book's finished file.
        assertEquals(0, F.getInt(F.read("FILE_XIAO_finishedDic_qyd_1.json"), "qyd_1_c1"));

        TestSupport.serverUp();
        // With the server up the same tap completes the download, and the chapter file holds the
        // chapter's text.
        chapters.getChildAt(0).findViewById(R.id.ll_download).performClick();
        TestSupport.idleUntil(() -> "已下载".equals(state(chapters, 0)));
        String path = "ChapterArr_qyd_1/ChapterDic_qyd_1_c1.json";
        assertTrue(F.getStr(F.read(path), "chapterContent").contains("第一章 渡口"));
        // the download put the book among the favourites
        assertEquals(1, F.toList(F.read("FILE_XIAO_favoriteArr.json")).size());
        // Tapping a downloaded chapter deletes it: its chapter file then reads back as an empty
        // map.
        chapters.getChildAt(0).findViewById(R.id.ll_download).performClick();
        TestSupport.idleUntil(() -> "下载".equals(state(chapters, 0)));
        assertEquals(0, F.toMap(F.read(path)).size());
    }

    @Test
    public void batchDownloadWithRangeInvertAllAndReverse() throws Exception {
        XiaoBookDetailActivity detail = openBook(1);
        detail.findViewById(R.id.btn_download_all).performClick();
        XiaoDownloadPatchActivity batch = TestSupport.startNext(XiaoDownloadPatchActivity.class);
        RecyclerView rows = batch.findViewById(R.id.rv_chapter);
        TestSupport.idleUntil(() -> rows.getChildCount() >= 4);
        // One marked chapter is not a range, so the range button shows a dialog instead; it is
        // cancelled.
        TestSupport.tap(rows.getChildAt(0));
        // a range needs a first and a last chapter
        batch.findViewById(R.id.btn_select_sequence).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.idleFor(50);
        // With rows 0 and 2 marked, the range fills in row 1 and leaves row 3 clear.
        TestSupport.tap(rows.getChildAt(2));
        batch.findViewById(R.id.btn_select_sequence).performClick();
        TestSupport.idleFor(100);
        assertTrue(checked(rows, 0) && checked(rows, 1) && checked(rows, 2) && !checked(rows, 3));
        // Invert flips every row, so row 0 is cleared and row 3 marked.
        batch.findViewById(R.id.btn_deselect).performClick();
        TestSupport.idleFor(100);
        assertTrue(!checked(rows, 0) && checked(rows, 3));
        batch.findViewById(R.id.btn_select_all).performClick();
        // Select all and then reverse puts chapter 4 in row 0 and keeps every row marked.
        batch.findViewById(R.id.btn_revert).performClick();
        TestSupport.idleFor(100);
        assertTrue(TestSupport.showsText(rows.getChildAt(0), "第四章 问剑"));
        assertTrue(checked(rows, 0) && checked(rows, 3));
        // Unmarking chapter 4 leaves three to download, so the finished file gets three entries
        // and no c4 key, while row 3, now chapter 1, shows 已下载.
        TestSupport.tap(rows.getChildAt(0));
        batch.findViewById(R.id.btn_download_selected).performClick();
        TestSupport.idleUntil(() -> F.toMap(F.read("FILE_XIAO_finishedDic_qyd_1.json")).size() == 3);
        TestSupport.idleFor(1100);
        assertEquals("已下载", ((TextView) rows.getChildAt(3).findViewById(R.id.tv_download)).getText().toString());
        assertFalse(F.toMap(F.read("FILE_XIAO_finishedDic_qyd_1.json")).containsKey("qyd_1_c4"));
    }

    /** The list of that shelf tab of 我的, selected as a user selects it. */
    private RecyclerView shelf(View mine, int page) throws Exception {
        // Selects that page as a user would, waits, then takes the list from the fragment the
        // adapter returns for that position.
        ViewPager pages = mine.findViewById(R.id.vp);
        pages.setCurrentItem(page);
        TestSupport.idleFor(100);
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(page).getView().findViewById(R.id.rv);
    }

    /** Rows of a shelf list, without its footer. */
    private static int rows(RecyclerView list) {
        // Counts the adapter's data items, so a footer view in the RecyclerView is left out.
        return data(list).size();
    }

    @Test
    public void shelfTabsListWhatTheUserDidAndReadingGoesOn() throws Exception {
        startNovels();
        View mine = tab(1);
        // With no reading history the continue button only shows a toast.
        mine.findViewById(R.id.btn_finish).performClick();
        assertEquals("没有历史记录", ShadowToast.getTextOfLatestToast());

        XiaoBookDetailActivity detail = openBook(1);
        detail.findViewById(R.id.btn_favorite).performClick();
        RecyclerView chapters = detail.findViewById(R.id.rv_chapter);
        // Opening the second chapter in the reader records the book in the read history and lets
        // the reader add a bookmark.
        TestSupport.tap(chapters.getChildAt(1));
        XiaoNovelActivity reader = TestSupport.startNext(XiaoNovelActivity.class);
        TestSupport.idleUntil(() -> F.getList(F.read("FILE_XIAO_readedArrDic.json"), "bookArr").size() == 1);
        reader.findViewById(R.id.tv_mark).performClick();
        assertEquals(1, F.getList(F.read("FILE_XIAO_markArrDic.json"), "bookArr").size());
        reader.finish();

        // The chapter 4 download stays queued through the silent socket, so while it waits each of
        // the five shelf pages lists this one book.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            chapters.getChildAt(3).findViewById(R.id.ll_download).performClick();
            mine = tab(1);
            for (int page = 0; page < 5; page++) {
                RecyclerView list = shelf(mine, page);
                assertEquals(page + "", 1, rows(list));
                assertTrue(TestSupport.showsText(list, "青云渡"));
            }
        }

        // 阅读中 goes on with the chapter last read
        mine.findViewById(R.id.btn_finish).performClick();
        // Continue reading reopens the reader at chapter index 1, the one read last.
        XiaoNovelActivity again = TestSupport.startNext(XiaoNovelActivity.class);
        assertEquals(1, again.getIntent().getIntExtra("chapterIndex", -1));

        // the tabs reordered by dragging stay so
        mine.findViewById(R.id.edit_btn).performClick();
        RecyclerView order = mine.findViewById(R.id.lv_drag_sort);
        TestSupport.idleUntil(() -> order.getChildCount() == 5);
        // The drag starts at the handle's centre in row 0 and ends at 2.8 row heights, inside row
        // 2 (2 to 3 heights), which moves the first tab to position 2.
        View handle = order.getChildAt(0).findViewById(R.id.img_item_edit);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float rowHeight = order.getChildAt(0).getHeight();
        TestSupport.drag(order, x, rowHeight / 2, x, rowHeight * 2.8f);
        TestSupport.idleFor(500);
        // The new order is saved to the sorted-categories file, and both the pager titles and the
        // page contents follow it.
        List saved = F.toList(F.read("FILE_XIAO_sortedMineCategoryArrDic.json"));
        assertEquals("我的收藏", saved.get(2));
        assertTrue(TestSupport.showsText(shelf(mine, 2), "青云渡"));
        assertEquals("我的收藏", tabTitles(mine).get(2));

        // the last bookmark deleted leaves the 我的书签 list empty
        RecyclerView marks = shelf(mine, tabTitles(mine).indexOf("我的书签"));
        mine.findViewById(R.id.btn_edit).performClick();
        TestSupport.idleFor(50);
        TestSupport.tap(marks.getChildAt(0));
        mine.findViewById(R.id.btn_finish).performClick();
        assertEquals(0, rows(marks));
    }

    private static List<String> tabTitles(View mine) {
        List<String> titles = new ArrayList<>();
        ViewPager pages = mine.findViewById(R.id.vp);
        // Reads each page's category argument from the fragments the adapter returns, in page
        // order.
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            titles.add(((FragmentPagerAdapter) pages.getAdapter()).getItem(i).getArguments().getString("category"));
        }
        return titles;
    }

    /** Opens the folder screen for the marked rows of the shown shelf tab. */
    private XiaoMoveActivity moveScreen(View mine, RecyclerView list, int row) throws Exception {
        // Turns on edit mode, marks that row, and opens the folder screen from the move button.
        mine.findViewById(R.id.btn_edit).performClick();
        TestSupport.idleFor(50);
        TestSupport.tap(list.getChildAt(row));
        mine.findViewById(R.id.btn_move).performClick();
        return TestSupport.startNext(XiaoMoveActivity.class);
    }

    /** 新建 in the folder screen, with that name typed and confirmed. */
    private static void newFolder(XiaoMoveActivity move, String name) throws Exception {
        View create = null;
        // Keeps the last bar child whose text is 新建.
        for (int i = 0; i < move.naviView.getChildCount(); i++) {
            View v = move.naviView.getChildAt(i);
            if (v instanceof TextView && "新建".contentEquals(((TextView) v).getText())) create = v;
        }
        create.performClick();
        // Types the name into the first EditText found in the dialog and confirms with the
        // positive button.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.find(dialog.getWindow().getDecorView(), android.widget.EditText.class).setText(name);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
    }

    @Test
    public void editModeDeletesMovesAndManagesFolders() throws Exception {
        // Three favourites are written straight to the file, each titled with its ID.
        List<Map> favourites = new ArrayList<>();
        for (String id : new String[]{"qyd_1", "cjdh_1", "yyjm_1"}) {
            Map<String, Object> book = new HashMap<>();
            book.put("ID", id);
            book.put("title", id);
            favourites.add(book);
        }
        F.write("FILE_XIAO_favoriteArr.json", favourites);
        startNovels();
        View mine = tab(1);
        RecyclerView list = shelf(mine, 0);
        assertEquals(3, rows(list));
        // In edit mode the finish button becomes batch delete.
        mine.findViewById(R.id.btn_edit).performClick();
        assertEquals("批量删除", ((TextView) mine.findViewById(R.id.btn_finish)).getText().toString());
        TestSupport.idleFor(50);
        // Deleting the marked first book leaves cjdh_1 at the head of the favourites file.
        TestSupport.tap(list.getChildAt(0));
        mine.findViewById(R.id.btn_finish).performClick();
        assertEquals(2, rows(list));
        assertEquals("cjdh_1", F.getStr(F.getMap(F.toList(F.read("FILE_XIAO_favoriteArr.json")), 0), "ID"));

        // a new folder: an empty name makes none, a name twice makes one
        XiaoMoveActivity move = moveScreen(mine, list, 0);
        RecyclerView folders = move.findViewById(R.id.rv_chapter);
        // An empty name adds no folder, the first 收藏夹 is added, the second only toasts; the folder
        // list then holds 3 entries.
        newFolder(move, "");
        newFolder(move, "收藏夹");
        newFolder(move, "收藏夹");
        assertEquals("已经有此文件夹", ShadowToast.getTextOfLatestToast());
        assertEquals(3, data(folders).size());
        TestSupport.idleFor(50);
        // Tapping the new folder moves the marked book and finishes the screen; its result is
        // handed to the tabs through receiveResult, since the test delivers it by hand.
        TestSupport.tap(folders.getChildAt(1));
        assertTrue(move.isFinishing());
        shadowOf(novels).receiveResult(move.getIntent(), shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        backToNovels();
        // The new folder becomes shelf page 1 and holds the moved book, while page 0 keeps one.
        assertEquals("收藏夹", tabTitles(mine).get(1));
        assertEquals(1, rows(shelf(mine, 0)));
        assertTrue(TestSupport.showsText(shelf(mine, 1), "cjdh_1"));

        // a folder made without moving anything is a tab too; a folder deleted is gone
        move = moveScreen(mine, shelf(mine, 0), 0);
        newFolder(move, "待读");
        folders = move.findViewById(R.id.rv_chapter);
        TestSupport.idleFor(50);
        // A long press on folder row 1 and a confirm delete 收藏夹; the count stays 3 because 待读 was
        // just added.
        folders.getChildAt(1).performLongClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        assertEquals(3, data(folders).size());
        move.finish();
        backToNovels();
        // After the screen closes, the deleted folder's tab is gone and the new empty one is a
        // tab.
        assertFalse(tabTitles(mine).contains("收藏夹"));
        assertTrue(tabTitles(mine).contains("待读"));
    }

    /** The navigation bar's button with that label. */
    private static View barButton(PublicActivity activity, String label) {
        // Returns the first bar child that is a TextView with exactly this label.
        for (int i = 0; i < activity.naviView.getChildCount(); i++) {
            View v = activity.naviView.getChildAt(i);
            if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void downloadedChaptersOpenAndDeleteQueuedOnesStop() throws Exception {
        XiaoBookDetailActivity detail = openBook(1);
        detail.findViewById(R.id.btn_download_all).performClick();
        XiaoDownloadPatchActivity batch = TestSupport.startNext(XiaoDownloadPatchActivity.class);
        // Download all is finished once the finished file has all four chapters.
        barButton(batch, "全部下载").performClick();
        TestSupport.idleUntil(() -> F.toMap(F.read("FILE_XIAO_finishedDic_qyd_1.json")).size() == 4);
        batch.finish();

        View mine = tab(1);
        // Shelf page 3 lists downloaded books; tapping one opens its downloaded chapters.
        TestSupport.tap(shelf(mine, 3).getChildAt(0));
        XiaoDeletePatchActivity downloaded = TestSupport.startNext(XiaoDeletePatchActivity.class);
        RecyclerView rows = downloaded.findViewById(R.id.rv_chapter);
        TestSupport.idleUntil(() -> rows.getChildCount() == 4);
        // A tap on a row opens the reader, while its download area deletes that chapter, leaving 3
        // rows and an empty chapter file.
        TestSupport.tap(rows.getChildAt(0));
        TestSupport.startNext(XiaoNovelActivity.class);
        rows.getChildAt(0).findViewById(R.id.ll_download).performClick();
        TestSupport.idleUntil(() -> data(rows).size() == 3);
        assertEquals(0, F.toMap(F.read("ChapterArr_qyd_1/ChapterDic_qyd_1_c1.json")).size());
        // a marked batch: the second chapter, inverted to the other two
        barButton(downloaded, "批量删除").performClick();
        TestSupport.idleFor(50);
        TestSupport.tap(rows.getChildAt(0));
        downloaded.findViewById(R.id.btn_deselect).performClick();
        downloaded.findViewById(R.id.btn_download_selected).performClick();
        TestSupport.idleUntil(() -> data(rows).size() == 1);
        assertTrue(TestSupport.showsText(rows.getChildAt(0), "第二章 雾中客"));
        // Select all and confirm delete empty the list and the book's record in the finished list
        // file.
        barButton(downloaded, "批量删除").performClick();
        downloaded.findViewById(R.id.btn_select_all).performClick();
        barButton(downloaded, "确认删除").performClick();
        TestSupport.idleUntil(() -> data(rows).size() == 0);
        assertEquals(0, F.toMap(F.read("FILE_XIAO_finishArrDic.json")).size());
        downloaded.finish();

        // queued on a network that does not answer: the queue screen stops a chapter; the
        // shelf's icon stops a book, the second time the queue shows too
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            RecyclerView chapters = detail.findViewById(R.id.rv_chapter);
            // Waits for chapter 1 to show 下载 again now that its file was deleted.
            TestSupport.idleUntil(() -> "下载".equals(state(chapters, 0)));
            chapters.getChildAt(0).findViewById(R.id.ll_download).performClick();
            // The queued chapter puts its book on shelf page 4.
            RecyclerView queue = shelf(mine, 4);
            assertEquals(1, rows(queue));
            TestSupport.tap(queue.getChildAt(0));
            XiaoDownloadingActivity queued = TestSupport.startNext(XiaoDownloadingActivity.class);
            RecyclerView waiting = queued.findViewById(R.id.rv_chapter);
            TestSupport.idleUntil(() -> waiting.getChildCount() == 1);
            // Stopping the chapter in the queue screen empties that list, and chapter c1 still has
            // its key in the finished file.
            waiting.getChildAt(0).findViewById(R.id.ll_download).performClick();
            assertEquals(0, data(waiting).size());
            assertTrue(F.toMap(F.read("FILE_XIAO_finishedDic_qyd_1.json")).containsKey("qyd_1_c1"));
            queued.finish();
            backToNovels();
            TestSupport.idleUntil(() -> rows(queue) == 0);
            TestSupport.idleFor(1100);

            // A second queued chapter: the book's download icon on page 4 clears both the shelf
            // row and the shared request's list of books waiting to load.
            chapters.getChildAt(1).findViewById(R.id.ll_download).performClick();
            backToNovels();
            RecyclerView queue2 = shelf(mine, 4);
            assertEquals(1, rows(queue2));
            queue2.getChildAt(0).findViewById(R.id.iv_download).performClick();
            assertEquals(0, rows(queue2));
            assertEquals(0, XiaoDownloadRequest.shared().willLoadBookMArr.size());
        }
    }

    @Test
    public void searchWithHotKeysHistoryFiltersAndMorePages() throws Exception {
        startNovels();
        View tab = tab(2);
        // Page 2 shows 6 hot keywords; tapping the second fills the search box with it.
        TestSupport.idleUntil(() -> count(TestSupport.find(tab, RecyclerView.class)) == 6);
        TestSupport.tap(TestSupport.find(tab, RecyclerView.class).getChildAt(1));
        EditText box = tab.findViewById(R.id.search_text);
        assertEquals("林远舟", box.getText().toString());
        // no history yet: an empty list without the clear button
        tab.findViewById(R.id.btn_search_history).performClick();
        TestSupport.idleFor(100);
        // With no history yet the history list has no data.
        assertEquals(0, data(TestSupport.find(tab, RecyclerView.class)).size());

        box.setText("书源");
        // The search editor action opens the results screen with 2 results.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        XiaoSearchResultActivity results = TestSupport.startNext(XiaoSearchResultActivity.class);
        RecyclerView list = TestSupport.find(results.selfview, RecyclerView.class);
        TestSupport.idleUntil(() -> count(list) == 2);
        // Each pull up adds 2 more, giving 4 and then 6.
        for (int rows = 4; rows <= 6; rows += 2) {
            TestSupport.pull((View) list.getParent(), false);
            final int expected = rows;
            TestSupport.idleUntil(() -> count(list) == expected);
        }
        // The first dropdown filters by source; choosing 书源乙 reloads 2 results whose first item
        // names that source.
        DropdownButton source = (DropdownButton) ((android.view.ViewGroup) results.findViewById(R.id.dropdown_button_container)).getChildAt(0);
        assertEquals("来源", source.getSearchKey());
        source.performClick();
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestSupport.clickRow(TestSupport.find(options.getContentView(), ListView.class), "书源乙");
        TestSupport.idleUntil(() -> count(list) == 2 && F.getStr(data(list).get(0), "name").equals("书源乙"));
        TestSupport.tap(list.getChildAt(0));
        TestSupport.startNext(XiaoBookDetailActivity.class);

        // The keyword is written to the history file once the search has run.
        TestSupport.idleUntil(() -> F.toList(F.read("FILE_SEARCH_HISTORY.json")).contains("书源"));
        tab.findViewById(R.id.btn_search_hot).performClick();
        TestSupport.idleFor(100);
        tab.findViewById(R.id.btn_search_history).performClick();
        TestSupport.idleFor(100);
        RecyclerView history = TestSupport.find(tab, RecyclerView.class);
        assertEquals(1, data(history).size());
        // The button inside the history list clears the history file.
        TestSupport.find(history, android.widget.Button.class).performClick();
        assertEquals(0, F.toList(F.read("FILE_SEARCH_HISTORY.json")).size());
    }

    /** App.killApp ends the process; in a test it only notes that it was asked to. */
    @Implements(App.class)
    public static class ExitNoted extends org.robolectric.shadows.ShadowApplication {
        /**
         * Static, so one value is seen by every instance and stays set after the test that set it.
         */
        static boolean asked;

        @Implementation
        protected static void killApp() {
            // Records the request instead of ending the process, so the test can go on after
            // confirming.
            asked = true;
        }
    }

    @Test
    @Config(shadows = ExitNoted.class, instrumentedPackages = "com.telvivia.bizhi1.App")
    public void moreRowsAndTraditionalCharactersAfterARestart() throws Exception {
        startNovels();
        // Two More rows open the chat and password screens, the same screens as in wallpaper mode.
        ListView rows = TestSupport.find(tab(3), ListView.class);
        TestSupport.clickRow(rows, "联系客服");
        TestSupport.startNext(ListViewChatActivity.class);
        TestSupport.clickRow(rows, "设置密码");
        TestSupport.startNext(PasswordSetActivity.class);

        android.widget.Switch traditional = null;
        // Finds the switch in the row labelled 使用繁体字 among the laid-out rows.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestSupport.showsText(rows.getChildAt(i), "使用繁体字")) traditional = TestSupport.find(rows.getChildAt(i), android.widget.Switch.class);
        }
        // asked first: 取消 leaves it off
        traditional.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(50);
        assertFalse(traditional.isChecked());
        // Confirming stores the traditional-characters preference as true and asks App.killApp to
        // end the app.
        traditional.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        assertTrue(ExitNoted.asked);
        assertEquals(true, SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "KEY_PREFERENCE_USE_FANTI", false));

        // the next start: the tabs, the book and the reader's pages in traditional characters
        TestSupport.newProcess();
        // After a new process the tab labels, the book title and the reader's page factory all use
        // traditional characters.
        startNovels();
        assertTrue(TestSupport.showsText(novels.mBottomTabView, "小說"));
        XiaoBookDetailActivity detail = openBook(1);
        assertEquals("青雲渡", text(detail, R.id.tv_title));
        TestSupport.tap(((RecyclerView) detail.findViewById(R.id.rv_chapter)).getChildAt(0));
        TestSupport.startNext(XiaoNovelActivity.class);
        TestSupport.idleUntil(() -> XiaoPageFactory.getInstance().getCurrentPage() != null);
        assertTrue(XiaoPageFactory.getInstance().isFontF());
    }
}
