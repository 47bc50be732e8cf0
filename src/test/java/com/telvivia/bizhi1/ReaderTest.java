/*
 * Drives the novel reader under Robolectric with native graphics, so text is measured and pages
 * are drawn as on a device. Each test goes through read(), which opens the book list tab, taps a
 * book, taps a chapter row, and builds the reader from the intent that tap started. Assertions
 * read the XiaoPageFactory singleton directly, so the test and the reader share its page, chapter
 * and status state. Results of child screens are handed back by hand with receiveResult, and
 * TestSupport helpers idle the looper between steps.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.D;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;
import com.telvivia.bizhi1.model.bean.XiaoBookMark;
import com.telvivia.bizhi1.model.bean.XiaoTRPage;
import com.telvivia.bizhi1.ui.act.XiaoBookDetailActivity;
import com.telvivia.bizhi1.ui.act.XiaoBookMarkActivity;
import com.telvivia.bizhi1.ui.act.XiaoFontSettingActivity;
import com.telvivia.bizhi1.ui.act.XiaoNovelActivity;
import com.telvivia.bizhi1.ui.act.XiaoSettingActivity;
import com.telvivia.bizhi1.utils.XiaoPageFactory;
import com.telvivia.bizhi1.view.XiaoPageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The novel reader (小说 → a book → a chapter), run as a user runs it; text measured for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    /**
     * The book detail screen opened by read(); kept so later steps can reach the chapter list it
     * shows.
     */
    private XiaoBookDetailActivity detail;
    /**
     * Kept so a test can take the reader through pause, stop and destroy before starting a new
     * process or checking what happens after it closes.
     */
    private ActivityController<XiaoNovelActivity> readerController;
    private XiaoNovelActivity reader;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    /**
     * The page factory is a singleton, so every helper and assertion sees the same pages the
     * reader is laying out and showing.
     */
    private static XiaoPageFactory pages() {
        return XiaoPageFactory.getInstance();
    }

    private static int page() {
        // Pages are counted from zero within a chapter: a freshly opened chapter reports 0.
        return pages().getCurrentPage().getPageIndex();
    }

    private String chapter() {
        // The chapter title as the reader shows it, used both to wait for a chapter change and to
        // bound page-turning loops.
        return ((TextView) reader.findViewById(R.id.tv_chapter_title)).getText().toString();
    }

    /** Opens 青云渡 (of 书源甲) from the 小说 tab and reads the chapter of that row. */
    private void read(int chapterRow) throws Exception {
        // Starts the tab screen with the extra that the tests rely on to show the novel tab, then
        // continues as the overload below.
        TabFragmentActivity novels = TestSupport.start(TabFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class).putExtra(D.kXiao, true));
        read(novels, chapterRow);
    }

    private void read(TabFragmentActivity novels, int chapterRow) throws Exception {
        // The first pager item holds the book list; its view has to exist already, so this
        // overload is called only after the tab activity has started.
        RecyclerView books = novels.mBottomTabView.getPagerItemList().get(0).getView().findViewById(R.id.rv);
        // Waits for exactly two rows; the row at index 1 is the one tapped to open the book.
        TestSupport.idleUntil(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 2);
        TestSupport.tap(books.getChildAt(1));
        detail = TestSupport.startNext(XiaoBookDetailActivity.class);
        RecyclerView chapters = detail.findViewById(R.id.rv_chapter);
        // Four chapters in the data is not enough: more than four child views must be attached
        // before getChildAt(chapterRow) can return a row to tap.
        TestSupport.idleUntil(() -> ((BaseQuickAdapter) chapters.getAdapter()).getData().size() == 4 && chapters.getChildCount() > 4);
        TestSupport.tap(chapters.getChildAt(chapterRow));
        // The reader is built from the started intent rather than through startNext so the
        // controller is kept for the lifecycle steps some tests need.
        readerController = Robolectric.buildActivity(XiaoNovelActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        reader = readerController.get();
        // Pages are laid out asynchronously; tests may only turn or count pages once a current
        // page exists and the factory reports FINISH.
        TestSupport.idleUntil(() -> pages().getCurrentPage() != null && XiaoPageFactory.getStatus() == XiaoPageFactory.Status.FINISH);
    }

    /** A tap on a button of the reader's menus. */
    private void press(int id) throws Exception {
        // The 50 ms idle lets work posted by the click run before the caller asserts.
        reader.findViewById(id).performClick();
        TestSupport.idleFor(50);
    }

    private XiaoPageView pageView() {
        return reader.findViewById(R.id.book_page);
    }

    /** A tap on the right third (forward) or the left third (back) of the page. */
    private void turn(boolean forward) throws Exception {
        XiaoPageView view = pageView();
        // For a page 1080 wide, forward taps at x = 972 and back at x = 108, both at half the
        // height, so they avoid the middle area.
        float x = view.getWidth() * (forward ? 0.9f : 0.1f), y = view.getHeight() / 2f;
        // Down and up share one timestamp, so the gesture is a tap with no movement or hold.
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idleFor(100);
    }

    @Test
    public void readTurnPagesAndRunIntoTheNextChapter() throws Exception {
        read(0);
        assertEquals("第一章 渡口", chapter());
        turn(true);
        assertEquals(1, page());
        turn(false);
        assertEquals(0, page());
        // a finger drawn from right to left turns forward too
        TestSupport.drag(pageView(), pageView().getWidth() * 0.8f, 200, pageView().getWidth() * 0.2f, 200);
        TestSupport.idleFor(100);
        assertEquals(1, page());
        // At most 20 taps: a reader that never leaves the first chapter fails at the wait below
        // instead of looping forever.
        for (int i = 0; i < 20 && "第一章 渡口".equals(chapter()); i++) turn(true);
        TestSupport.idleUntil(() -> "第二章 雾中客".equals(chapter()));
        // A chapter reached by turning forward opens at its first page.
        assertEquals(0, page());
        turn(false);
        TestSupport.idleUntil(() -> "第一章 渡口".equals(chapter()));
        // Turning back from the first page of the second chapter lands on a later page of the
        // first chapter, not its start.
        assertTrue(page() > 0);

        // the server away: the third chapter has no text, and the reload button fetches it
        TestSupport.serverDown();
        // Turns until the third chapter's title shows or 40 taps have passed; with the server down
        // its text cannot arrive, which brings up the reload button.
        for (int i = 0; i < 40 && !"第三章 山门".equals(chapter()); i++) turn(true);
        View reload = reader.findViewById(R.id.reload_btn);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
        TestSupport.serverUp();
        reload.performClick();
        TestSupport.idleUntil(() -> "第三章 山门".equals(chapter()));
        // The page text starts with the chapter title, so finding it shows the fetched text was
        // laid out.
        assertTrue(pages().getPageText().contains("第三章 山门"));
    }

    @Test
    public void directoryAndProgressSliderOpenTheChapterTheyName() throws Exception {
        read(0);
        // The directory button opens the same detail activity, used as a table of contents.
        press(R.id.tv_directory);
        XiaoBookDetailActivity toc = TestSupport.startNext(XiaoBookDetailActivity.class);
        RecyclerView rows = toc.findViewById(R.id.rv_chapter);
        TestSupport.idleUntil(() -> rows.getChildCount() > 4);
        // After btn_revert the row at index 0 is the fourth chapter, as the wait below checks.
        toc.findViewById(R.id.btn_revert).performClick();
        TestSupport.tap(rows.getChildAt(0));
        assertTrue(toc.isFinishing());
        // Robolectric does not deliver a finished activity's result by itself, so the table of
        // contents' result is passed to the reader here.
        shadowOf(reader).receiveResult(toc.getIntent(), shadowOf(toc).getResultCode(), shadowOf(toc).getResultIntent());
        TestSupport.idleUntil(() -> "第四章 问剑".equals(chapter()));
        // the last chapter: reading stops at its end
        for (int i = 0; i < 20 && !"最后一页".equals(ShadowToast.getTextOfLatestToast()); i++) {
            turn(true);
            assertEquals("第四章 问剑", chapter());
        }
        assertEquals("最后一页", ShadowToast.getTextOfLatestToast());

        // the slider, let go at 60 %, names and opens the second chapter
        press(R.id.tv_progress);
        SeekBar bar = reader.findViewById(R.id.sb_progress);
        // The track is the bar's width without its padding: for width 500 and padding 20 on each
        // side, left is 20 and the track is 460.
        float left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight();
        // With those numbers the thumb is dragged from x = 480, the end of the track, back to x =
        // 296, 60 % along it.
        TestSupport.drag(bar, left + width, bar.getHeight() / 2f, left + width * 0.6f, bar.getHeight() / 2f);
        TestSupport.idleUntil(() -> "第二章 雾中客".equals(chapter()));
        // The label beside the slider must name the same chapter that opened.
        assertEquals("第 2 章", ((TextView) reader.findViewById(R.id.tv_sb_num)).getText().toString());
    }

    /** Width of a line as the page factory lays it out: each character and the space after it. */
    private static float width(String line) {
        // A fresh Paint takes the factory's font size and typeface, so widths match what the
        // factory measured.
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(pages().getFontSize());
        paint.setTypeface(pages().getTypeface());
        float width = 0;
        // Characters are measured one at a time and each adds the factory's character spacing:
        // three characters 40 wide with spacing 2 make 126.
        for (char ch : line.toCharArray()) width += paint.measureText(ch + "") + pages().getCharSpace();
        return width;
    }

    @Test
    public void pagesCoverTheChapterOnceInLinesThatFitAndReopenAtAPlace() throws Exception {
        read(0);
        StringBuilder longer = new StringBuilder();
        // Sixty numbered sentences form one paragraph long enough to span several pages.
        for (int i = 0; i < 60; i++) longer.append("江上起风，渡船摇晃了").append(i).append("回。");
        // A title line, the long paragraph, an empty line, a four-space-indented short paragraph,
        // then the long paragraph again.
        String text = "第九章 试页\n" + longer + "\n\n    短段落。\n" + longer;
        java.util.Map<String, Object> chapter = new java.util.HashMap<>();
        chapter.put("chapterContent", text);
        pages().openChapter(chapter, 0);
        // the first two characters are dropped, indents become full-width spaces, paragraphs start new lines
        String expected = text.substring(2).replace("    ", "　　").replace("\n", "");
        // Lines may use the page width minus the margin on each side.
        float visible = pages().getmWidth() - 2 * pages().getMarginWidth();
        // Offsets where a line may end short: the start of the first long paragraph, the start of
        // the indented one, and just after its four characters 短段落。, where the last paragraph
        // begins.
        int[] paragraphs = {expected.indexOf("江上"), expected.indexOf("　　短"), expected.indexOf("短段落。") + 4};
        StringBuilder all = new StringBuilder();
        List<XiaoTRPage> shown = new java.util.ArrayList<>();
        // nextPage() leaves the current page unchanged on the last page, so the loop stops when
        // the same page object comes back twice.
        for (XiaoTRPage at = pages().getCurrentPage(); shown.isEmpty() || at != shown.get(shown.size() - 1); at = pages().getCurrentPage()) {
            shown.add(at);
            for (String line : at.getLines()) {
                assertTrue(width(line) <= visible);
                // next is the offset in the expected text of the first character after this line.
                int next = all.length() + line.length();
                // inside a paragraph, a line is wrapped only where the next character would not fit
                if (next < expected.length() && next != paragraphs[0] && next != paragraphs[1] && next != paragraphs[2])
                    assertTrue(line + "|" + next, width(line + expected.charAt(next)) > visible);
                all.append(line);
            }
            pages().nextPage();
        }
        // Joined lines equal the expected text, so no character is lost or shown twice across
        // pages.
        assertEquals(expected, all.toString());
        assertTrue(pages().islastPage());
        assertTrue(shown.size() > 3);
        for (int i = 1; i < shown.size(); i++) {
            // Pages are contiguous: each begins one past the previous page's end, and indices run
            // 0, 1, 2 and so on.
            assertEquals(shown.get(i - 1).getEnd() + 1, shown.get(i).getBegin());
            assertEquals(i, shown.get(i).getPageIndex());
            // Every page but the last is full, holding as many lines as the first.
            if (i < shown.size() - 1) assertEquals(shown.get(0).getLines().size(), shown.get(i).getLines().size());
        }
        assertTrue(shown.get(shown.size() - 1).getLines().size() <= shown.get(0).getLines().size());
        assertTrue(shown.stream().anyMatch(p -> p.getLines().contains("　　短段落。")));

        // a kept place reopens its page; a place before the start of the chapter opens the last page
        pages().openChapter(chapter, shown.get(2).getBegin() + 3);
        assertEquals(2, page());
        // A position of -1 opens the chapter on its last page, as going back from the next chapter
        // does.
        pages().openChapter(chapter, -1);
        assertEquals(shown.size() - 1, page());
        // Going back from the last page gives the same lines as the second-to-last page recorded
        // in the forward walk.
        pages().prePage();
        assertEquals(shown.get(shown.size() - 2).getLines(), pages().getCurrentPage().getLines());
    }

    /** The marks kept for 青云渡. */
    private List<XiaoBookMark> marks() {
        // Marks are stored as a JSON list under the book title; with nothing saved the default
        // "[]" yields an empty list.
        String saved = reader.getSharedPreferences("bookMark", 0).getString("青云渡", "[]");
        return new com.google.gson.Gson().fromJson(saved, new com.google.gson.reflect.TypeToken<List<XiaoBookMark>>() {
        }.getType());
    }

    @Test
    public void bookmarksAddRemoveAndOpenTheReaderAtAMark() throws Exception {
        read(0);
        // Marks the first page of the first chapter.
        press(R.id.tv_mark);
        for (int i = 0; i < 20 && !"第二章 雾中客".equals(chapter()); i++) turn(true);
        TestSupport.idleUntil(() -> "第二章 雾中客".equals(chapter()));
        // Marks the first page of the second chapter, which makes two marks.
        press(R.id.tv_mark);
        assertEquals(2, marks().size());
        // unmarking this page leaves the first chapter's mark
        press(R.id.tv_mark);
        assertEquals(1, marks().size());
        assertEquals("qyd_1_c1", marks().get(0).getChapterID());

        press(R.id.tv_mark_list);
        XiaoBookMarkActivity list = TestSupport.startNext(XiaoBookMarkActivity.class);
        // The list screen's RecyclerView is searched for in its selfview.
        RecyclerView rows = TestSupport.find(list.selfview, RecyclerView.class);
        TestSupport.idleUntil(() -> rows.getChildCount() == 1);
        TestSupport.tap(rows.getChildAt(0));
        // The chosen mark comes back as the list screen's result, passed to the reader by hand.
        shadowOf(reader).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TestSupport.idleUntil(() -> "第一章 渡口".equals(chapter()));
        // A mark made on the first page reopens the reader on page 0 of its chapter.
        assertEquals(0, page());
        assertEquals(1, com.example.guard.F.getList(com.example.guard.F.read("FILE_XIAO_markArrDic.json"), "bookArr").size());
    }

    /** How many pixels of the page shown have that colour resource's colour (within 16-bit colour). */
    private int pixels(int colorRes) {
        int color = reader.getResources().getColor(colorRes);
        // The bitmap the page view currently shows, drawn with native graphics.
        Bitmap page = pageView().getCurPage();
        int[] all = new int[page.getWidth() * page.getHeight()];
        page.getPixels(all, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        int n = 0;
        for (int p : all) {
            boolean near = true;
            // Shifts 0, 8 and 16 compare blue, green and red, each within 8, and alpha is ignored:
            // 0xFF102030 against 0xFF142A30 differs by 10 in green, so it does not count.
            for (int shift = 0; shift <= 16; shift += 8) near &= Math.abs((p >> shift & 0xff) - (color >> shift & 0xff)) <= 8;
            if (near) n++;
        }
        return n;
    }

    private XiaoSettingActivity settings(int button) throws Exception {
        // Each settings button opens the same settings activity; the caller reads the screen it
        // needs from it.
        press(button);
        return TestSupport.startNext(XiaoSettingActivity.class);
    }

    @Test
    public void readingSettingsShowAtOnceAndAreKept() throws Exception {
        read(0);
        press(R.id.tv_night);
        // In night mode the button offers the way back, so its label becomes 日间.
        assertEquals("日间", ((TextView) reader.findViewById(R.id.tv_night)).getText().toString());
        // More than 1000 pixels of the night background and some of the night text colour show
        // that the page was redrawn at once.
        assertTrue(pixels(R.color.read_bg_night) > 1000);
        assertTrue(pixels(R.color.read_font_night) > 0);
        press(R.id.tv_night);
        assertTrue(pixels(R.color.read_font_default) > 0);

        // a background, two arrows on: its own text colour comes with it
        XiaoSettingActivity background = settings(R.id.tv_background);
        // Two presses on the right arrow select the background whose resources end in _2.
        background.findViewById(R.id.tv_right).performClick();
        background.findViewById(R.id.tv_right).performClick();
        background.findViewById(R.id.tv_save).performClick();
        // The saved choice comes back as the settings screen's result, delivered here by hand.
        shadowOf(reader).receiveResult(background.getIntent(), shadowOf(background).getResultCode(), shadowOf(background).getResultIntent());
        TestSupport.idleFor(50);
        assertTrue(pixels(R.color.read_bg_2) > 1000);
        assertTrue(pixels(R.color.read_font_2) > 0);

        // text: bigger, brown, wider lines, pages that cover
        XiaoSettingActivity text = settings(R.id.tv_text);
        ((SeekBar) text.findViewById(R.id.sb_font_size)).setProgress(100);
        ((SeekBar) text.findViewById(R.id.sb_line_space)).setProgress(100);
        // Along with the two sliders moved to 100, brown text and the simulation page mode are
        // chosen before saving.
        text.findViewById(R.id.btn_color_brown).performClick();
        text.findViewById(R.id.btn_simulation).performClick();
        text.findViewById(R.id.tv_save).performClick();
        TestSupport.idleFor(50);
        // A font size of 100 and page mode 1 are read back from the factory and the view once
        // saved.
        assertEquals(100f, pages().getFontSize(), 0.01);
        assertEquals(1, pageView().getPageMode());
        assertTrue(pixels(R.color.font_color_brown) > 0);
        // The line count at the new size is kept to check the reopened reader lays out the same
        // page.
        int lines = pages().getCurrentPage().getLines().size();

        // brightness, for this screen
        press(R.id.tv_brightness);
        SeekBar bright = reader.findViewById(R.id.sb_brightness);
        // Dragging the brightness thumb to the left padding sets the window brightness to 0 for
        // this screen only.
        TestSupport.drag(bright, bright.getWidth() * 0.9f, bright.getHeight() / 2f, bright.getPaddingLeft(), bright.getHeight() / 2f);
        assertEquals(0f, reader.getWindow().getAttributes().screenBrightness, 0.01);

        // the next reading, in a new process, looks the same
        readerController.pause().stop().destroy();
        TestSupport.newProcess();
        read(0);
        assertEquals(100f, pages().getFontSize(), 0.01);
        assertEquals(1, pageView().getPageMode());
        // The same number of lines shows that size and spacing came back together.
        assertEquals(lines, pages().getCurrentPage().getLines().size());
        assertTrue(pixels(R.color.read_bg_2) > 1000);
        assertTrue(pixels(R.color.font_color_brown) > 0);

        // night mode too
        press(R.id.tv_night);
        readerController.pause().stop().destroy();
        TestSupport.newProcess();
        read(0);
        // Night mode survives the restart as well, label included.
        assertEquals("日间", ((TextView) reader.findViewById(R.id.tv_night)).getText().toString());
        assertTrue(pixels(R.color.read_bg_night) > 1000);
    }

    private static String fontState(RecyclerView fonts, int row) {
        // The download state text of one row in the font list.
        return ((TextView) fonts.getChildAt(row).findViewById(R.id.download_state)).getText().toString();
    }

    @Test
    public void aListedFontDownloadsAndThenAppliesToTheText() throws Exception {
        // started without the network, so the topic's fonts are not fetched at the start
        TestSupport.serverDown();
        TabFragmentActivity novels = TestSupport.start(TabFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class).putExtra(D.kXiao, true));
        // The reload button of the book tab appears when the book list cannot be fetched.
        View reloadBooks = novels.mBottomTabView.getPagerItemList().get(0).getView().findViewById(R.id.reload_btn);
        TestSupport.idleUntil(() -> reloadBooks.getVisibility() == View.VISIBLE);
        // Waits for the refused topic request, so the server comes back only after the failed
        // start.
        TestSupport.awaitRefused("/bizhi/getTopic.php", 1);
        TestSupport.serverUp();
        // Reloads the books and reads through the same tab activity rather than starting another.
        reloadBooks.performClick();
        read(novels, 0);

        XiaoSettingActivity text = settings(R.id.tv_text);
        // The other-fonts button opens the font list screen.
        text.findViewById(R.id.btn_font_others).performClick();
        XiaoFontSettingActivity fonts = TestSupport.startNext(XiaoFontSettingActivity.class);
        RecyclerView list = fonts.findViewById(R.id.rv_font);
        TestSupport.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("未下载", fontState(list, 0));
        // the network gone: the download does not finish, and another visit tries again
        TestSupport.serverDown();
        TestSupport.tap(list.getChildAt(0));
        // The tap changes the row to waiting for download before any request is made.
        assertEquals("等待下载", fontState(list, 0));
        // its try and the one retry fail
        TestSupport.awaitRefused("/font/", 2);
        fonts.finish();
        TestSupport.serverUp();
        // A fresh font screen with the same intent stands for another visit.
        fonts = TestSupport.start(XiaoFontSettingActivity.class, fonts.getIntent());
        RecyclerView again = fonts.findViewById(R.id.rv_font);
        TestSupport.idleUntil(() -> again.getChildCount() == 2);
        TestSupport.tap(again.getChildAt(0));
        // With the server up the tap completes the download.
        TestSupport.idleUntil(() -> "已下载".equals(fontState(again, 0)));
        // A second tap on a downloaded font puts it in use.
        TestSupport.tap(again.getChildAt(0));
        assertEquals("正在使用", fontState(again, 0));
        fonts.finish();
        // The font screen's result goes to the text settings screen, whose save then applies it.
        shadowOf(text).receiveResult(fonts.getIntent(), shadowOf(fonts).getResultCode(), shadowOf(fonts).getResultIntent());
        text.findViewById(R.id.tv_save).performClick();
        // The configured typeface path names the downloaded font file, and the factory no longer
        // uses the default typeface.
        assertTrue(com.telvivia.bizhi1.utils.XiaoConfig.getInstance().getTypefacePath().endsWith("font/DejaVuSans.ttf"));
        assertTrue(pages().getTypeface() != android.graphics.Typeface.DEFAULT);
    }

    /** Lets the main looper's clock run on, as the seconds pass, until the condition holds (two minutes at most). */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 240 steps of 500 ms, two minutes of looper time; the 5 ms real sleep gives work
        // on other threads real time to run.
        for (int i = 0; i < 240 && !condition.call(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(5);
        }
        // Checks once more, so a condition never met fails here.
        assertTrue(condition.call());
    }

    /** The system's answer to the permission request the reader made. */
    private void answerPermissions(boolean granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(reader).getLastRequestedPermission();
        int[] answers = new int[asked.requestedPermissions.length];
        // 0 and -1 are Android's granted and denied codes; every requested permission gets the
        // same answer.
        java.util.Arrays.fill(answers, granted ? 0 : -1);
        // The answer is given to the reader's handler directly, as the system would after the
        // dialog.
        reader.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
    }

    @Test
    public void listeningAndAutoPagingTurnPagesUntilStopped() throws Exception {
        read(0);
        press(R.id.tv_listen);
        // an interrupted request answers with empty arrays: nothing was granted
        reader.onRequestPermissionsResult(shadowOf(reader).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("权限被禁止，无法正常使用", ShadowToast.getTextOfLatestToast());
        press(R.id.tv_listen);
        answerPermissions(false);
        assertEquals("权限被禁止，无法正常使用", ShadowToast.getTextOfLatestToast());
        press(R.id.tv_listen);
        answerPermissions(true);
        // Once allowed, listening starts speaking, and the spoken text turns the page and then
        // moves on to the next chapter.
        waitUntil(() -> XiaoPageFactory.getSpeakStatus() == XiaoPageFactory.SpeakStatus.SPEAK);
        waitUntil(() -> page() == 1);
        waitUntil(() -> "第二章 雾中客".equals(chapter()));
        // a tap in the middle shows the listening panel; 退出播放 ends it
        pageView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, pageView().getWidth() / 2f, pageView().getHeight() / 2f, 0));
        pageView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, pageView().getWidth() / 2f, pageView().getHeight() / 2f, 0));
        reader.findViewById(R.id.btn_speak_stop).performClick();
        // The begin offset of the current page; if it stays put for 30 s, listening has stopped
        // turning pages.
        long stoppedAt = pages().getBeginEnd()[0];
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals(stoppedAt, pages().getBeginEnd()[0]);

        // auto paging turns the page when the marker reaches the bottom (30 s at the middle speed);
        // a tap offers to stop it. Frames come with the clock only, so the marker takes its time.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        press(R.id.tv_auto);
        // After 25 s the 30 s marker has not reached the bottom, so no page has turned yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(25));
        assertEquals(stoppedAt, pages().getBeginEnd()[0]);
        waitUntil(() -> pages().getBeginEnd()[0] != stoppedAt);
        long turnedTo = pages().getBeginEnd()[0];
        // the offer closed without stopping: the marker goes on from where it was, no page turns
        turn(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(turnedTo, pages().getBeginEnd()[0]);
        turn(true);
        // A second tap opens the offer again, and this time its stop button is pressed.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_stop_auto).performClick();
        // 退出自动翻页: reading is manual at once, a tap on the right turns the page, none turns by itself
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        turn(true);
        long turnedBy = pages().getBeginEnd()[0];
        assertTrue(turnedBy != turnedTo);
        // A minute more passes with no turn, so automatic turning has ended.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        assertEquals(turnedBy, pages().getBeginEnd()[0]);

        // closed while auto paging, the reader turns no page later
        press(R.id.tv_auto);
        // The reader closes while auto paging; no assertion follows, so the test passes as long as
        // the next minute of looper time runs without an exception.
        readerController.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
    }
}
