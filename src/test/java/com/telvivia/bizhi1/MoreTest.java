/*
 * Runs each row of the fourth page of TabFragmentActivity under Robolectric the way a user would,
 * then checks what the screens show and what is stored through F or PatternHelper. Each test calls
 * startTabs, finds a row by its title through rows and row, and follows the activity that the
 * click starts. Several tests switch the test server down first to reach the failure path, then up
 * again to reach the success path. Helpers draw patterns on PatternView with synthetic touch
 * events and find navigation-bar buttons by the drawable they were created from.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.guard.F;
import com.telvivia.bizhi1.chat.ListViewChatActivity;
import com.telvivia.bizhi1.passwordset.DefaultPatternCheckingActivity;
import com.telvivia.bizhi1.passwordset.DefaultPatternSettingActivity;
import com.telvivia.bizhi1.passwordset.PatternHelper;
import com.telvivia.bizhi1.passwordset.PatternView;
import com.telvivia.bizhi1.ui.act.BizhiMakeActivity;
import com.telvivia.bizhi1.ui.act.CommonQAActivity;
import com.telvivia.bizhi1.ui.act.JigsawActivity;
import com.telvivia.bizhi1.ui.act.PasswordSetActivity;
import com.telvivia.bizhi1.ui.act.PhotoPickerActivity;
import com.telvivia.bizhi1.ui.act.PublicWebViewActivity;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;
import com.telvivia.bizhi1.ui.act.WallpaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The More tab (更多): every row's job, run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Kept so tests can drive the host's lifecycle (pause, stop, restart, resume) to act out
     * leaving and returning to the app; only startTabs sets it.
     */
    private ActivityController<TabFragmentActivity> tabsController;
    /**
     * Null until startTabs runs, so rows() and row() must come after it.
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

    private void startTabs() throws Exception {
        // setup() takes the activity through create, start and resume, so the bottom tab view
        // exists before a tab is chosen.
        tabsController = Robolectric.buildActivity(TabFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class)).setup();
        tabs = tabsController.get();
        // Page index 3 holds the More rows; rows() reads the same index from getPagerItemList, so
        // the two must stay in step.
        tabs.mBottomTabView.setCurrentItem(3);
        // Waits before rows() reads the fragment's view, which may only be built after the page
        // switch.
        TestSupport.idleFor(100);
    }

    private ListView rows() {
        // getView() of the page's fragment is null until its view is created, so this relies on
        // startTabs having switched the page and waited.
        return TestSupport.find(tabs.mBottomTabView.getPagerItemList().get(3).getView(), ListView.class);
    }

    private void row(String title) {
        // The title is matched against the row text, i.e. the Chinese label shown in the list.
        TestSupport.clickRow(rows(), title);
    }

    /** A button of the navigation bar, known by its picture. */
    private static View barButton(PublicActivity activity, int drawable) {
        // Checks the bar's children in order and returns the first whose background was inflated
        // from that drawable resource; children without a background are skipped.
        for (int i = 0; i < activity.naviView.getChildCount(); i++) {
            View v = activity.naviView.getChildAt(i);
            if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == drawable) return v;
        }
        // Reached when no child matches, for example when the screen's bar has no button with that
        // picture.
        throw new AssertionError("no such button");
    }

    /** The screen on top finished: this one shows again. */
    private static void backTo(Activity activity) {
        // Calling onResume directly lets the screen rerun what it refreshes on resume, such as the
        // password button's label checked after the setting screen finishes.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    public void chatSendsKeepsAndShowsAgain() throws Exception {
        startTabs();
        row("联系客服");
        ListViewChatActivity chat = TestSupport.startNext(ListViewChatActivity.class);
        ListView list = TestSupport.find(chat.selfview, ListView.class);
        EditText input = chat.findViewById(R.id.chat_input);
        // Whitespace-only input must be refused with a toast and must add no message to the list.
        input.setText("   ");
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        input.setText("壁纸设置不成功怎么办");
        chat.findViewById(R.id.chat_send).performClick();
        // The first real message makes the list hold exactly one item.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);

        // a picture from the gallery goes as a picture message
        File photo = new File(chat.getExternalCacheDir(), "shot.jpg");
        // Writes a 40 by 30 solid blue JPEG at quality 90 into the file that the gallery result
        // will point to.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.chat_picture).performClick();
        // The picture button starts a gallery activity; that intent is fed back with RESULT_OK and
        // the file's URI as data, as a picker would return it.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Position 1, the second message, must render with an ImageView, i.e. as a picture message
        // rather than text.
        assertTrue(TestSupport.find(list.getAdapter().getView(1, null, list), ImageView.class) != null);

        // the server keeps them: a fresh device (no local copy) shows them again
        TestSupport.newProcess();
        // Deleting chat.db after newProcess removes the local messages, so both can only come back
        // from the server.
        RuntimeEnvironment.getApplication().deleteDatabase("chat.db");
        ListViewChatActivity again = TestSupport.start(ListViewChatActivity.class, new Intent());
        ListView list2 = TestSupport.find(again.selfview, ListView.class);
        TestSupport.idleUntil(() -> list2.getAdapter().getCount() == 2);
        // The text message sent first sits at position 0 of the reloaded list.
        assertTrue(TestSupport.showsText(list2.getAdapter().getView(0, null, list2), "壁纸设置不成功怎么办"));
    }

    @Test
    public void helpPageOpens() throws Exception {
        startTabs();
        // with the hosts away the reload button shows; tapped with them back, it loads the page
        TestSupport.serverDown();
        row("常见问题解答");
        CommonQAActivity help = TestSupport.startNext(CommonQAActivity.class);
        // Waits until one refused connection to the help path has been seen, so the failure has
        // happened before the reload button is checked.
        TestSupport.awaitRefused("/bizhi/getHelp.php", 1);
        View reload = help.selfview.findViewById(R.id.reload_btn);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
        TestSupport.serverUp();
        // The click comes after serverUp, so the page loaded through reload is the one expected
        // below.
        reload.performClick();
        WebView web = TestSupport.find(help.selfview, WebView.class);
        TestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The expected URL carries the title as a query parameter; Uri.encode writes a space as
        // %20, which is turned into a plus sign to match the loaded URL.
        assertEquals("http://help.example/help.html?title=" + Uri.encode("常见问题").replace("%20", "+"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareCopiesAndSaysSo() throws Exception {
        startTabs();
        row("分享此软件");
        ClipboardManager clipboard = (ClipboardManager) tabs.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share row must both put a clip on the clipboard and show a dialog whose message
        // contains 已复制.
        assertTrue(clipboard.hasPrimaryClip());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("已复制"));
    }

    @Test
    public void clearCacheShowsTheSizeAndKeepsTheData() throws Exception {
        startTabs();
        // A 3000-byte file in the cache directory makes the shown cache size non-zero.
        File cached = new File(tabs.getCacheDir(), "glide.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3000]);
        }
        // A saved-wallpaper list with one entry under bookArr, written through F, must survive
        // clearing the cache.
        F.write("FILE_BIZHI_categoryDic_壁纸收藏.json", F.toJsonObj("{\"bookArr\":[{\"ID\":\"w101\"}]}"));
        rows().getAdapter().getView(4, null, rows());
        // Adapter position 4 is the cache row; before clearing, its text must not show 0K.
        View cacheRow = rows().getAdapter().getView(4, null, rows());
        assertFalse(TestSupport.showsText(cacheRow, "0K"));
        row("清除缓存");
        // Clearing needs confirmation; the dialog's positive button starts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both conditions: the file is gone and a freshly built cache row shows 0K.
        TestSupport.idleUntil(() -> !cached.exists() && TestSupport.showsText(rows().getAdapter().getView(4, null, rows()), "0K"));
        // The saved list still holds its one entry, so clearing the cache leaves user data alone.
        assertEquals(1, F.getList(F.read("FILE_BIZHI_categoryDic_壁纸收藏.json"), "bookArr").size());
    }

    /** Draws a pattern through those dots (0 to 8, row by row) with one finger. */
    static void draw(PatternView view, int... dots) {
        // Treats the view as a centred 3 by 3 grid of square cells sized by the shorter side; a
        // 600 by 900 view gives cell 200, left 0 and top 150.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * cell) / 2, top = (view.getHeight() - 3 * cell) / 2;
        // Every event shares this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot d lies at column d % 3 and row d / 3, at its cell's centre; in the 600 by 900
            // example dot 5 is at x 500, y 450.
            float x = left + (dots[i] % 3 + 0.5f) * cell, y = top + (dots[i] / 3 + 0.5f) * cell;
            // The first dot is the touch-down and each later one a move, so the finger slides from
            // dot to dot without lifting.
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(e);
            // An up event at the last dot's point ends the gesture, which is when the view judges
            // the whole pattern.
            if (i == dots.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static void setPattern(int... dots) {
        // Expects the setting screen as the next started activity; the same pattern drawn twice is
        // accepted and the screen must then be finishing.
        DefaultPatternSettingActivity set = TestSupport.startNext(DefaultPatternSettingActivity.class);
        PatternView view = TestSupport.find(set.selfview, PatternView.class);
        draw(view, dots);
        draw(view, dots);
        assertTrue(set.isFinishing());
    }

    private static DefaultPatternCheckingActivity checking() {
        return TestSupport.startNext(DefaultPatternCheckingActivity.class);
    }

    @Test
    public void patternLockOnChangeAndOff() throws Exception {
        startTabs();
        row("设置密码");
        PasswordSetActivity settings = TestSupport.startNext(PasswordSetActivity.class);
        TextView open = settings.findViewById(R.id.btn_open_password);
        // With no pattern stored the button offers to turn the lock on.
        assertEquals("打开密码设置", open.getText().toString());
        open.performClick();
        DefaultPatternSettingActivity set = TestSupport.startNext(DefaultPatternSettingActivity.class);
        PatternView view = TestSupport.find(set.selfview, PatternView.class);
        // Three dots are refused because at least four must be connected.
        draw(view, 0, 1, 2);
        assertTrue(TestSupport.showsText(set.selfview, "至少连接4个点，请重新绘制"));
        // A four-dot pattern followed by a different one is refused as a mismatch, and setting
        // starts over.
        draw(view, 0, 1, 2, 5);
        draw(view, 0, 1, 2, 4);
        assertTrue(TestSupport.showsText(set.selfview, "两次绘制的图案不一致，请重新绘制"));
        // Two matching draws store the dots as a string of their indexes, so 0, 1, 2, 5 is stored
        // as 0125.
        draw(view, 0, 1, 2, 5);
        draw(view, 0, 1, 2, 5);
        assertEquals("0125", new PatternHelper().getFromStorage());
        backTo(settings);
        assertEquals("关闭密码设置", open.getText().toString());

        // Changing asks first for the current pattern: a wrong one shows an error and keeps the
        // check open, the right one leads on to a new setting screen.
        settings.findViewById(R.id.btn_change_password).performClick();
        DefaultPatternCheckingActivity check = checking();
        draw(TestSupport.find(check.selfview, PatternView.class), 0, 3, 6, 7);
        assertTrue(TestSupport.showsText(check.selfview, "图案错误，请重试"));
        draw(TestSupport.find(check.selfview, PatternView.class), 0, 1, 2, 5);
        setPattern(6, 7, 8, 5);
        assertEquals("6785", new PatternHelper().getFromStorage());

        // With a pattern stored the same button turns the lock off, again only after the current
        // pattern is drawn, which leaves an empty string stored.
        open.performClick();
        check = checking();
        draw(TestSupport.find(check.selfview, PatternView.class), 6, 7, 8, 5);
        assertEquals("", new PatternHelper().getFromStorage());
        backTo(settings);
        assertEquals("打开密码设置", open.getText().toString());
    }

    @Test
    public void comingBackAsksForThePattern() throws Exception {
        // A pattern stored before the host starts makes the start itself open the checking screen.
        new PatternHelper().saveToStorage("0258");
        startTabs();
        // the start itself came from the background: the check screen opens over the tabs
        ActivityController<DefaultPatternCheckingActivity> lock = Robolectric.buildActivity(DefaultPatternCheckingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The host is stopped while the check screen is on top, as it would be behind a
        // full-screen activity.
        tabsController.pause().stop();
        // Back must not dismiss the lock screen.
        lock.get().onBackPressed();
        assertFalse(lock.get().isFinishing());
        PatternView view = TestSupport.find(lock.get().selfview, PatternView.class);
        // A wrong pattern keeps the lock open; the stored 0258 (dots 0, 2, 5, 8) finishes it.
        draw(view, 0, 4, 8, 5);
        assertFalse(lock.get().isFinishing());
        draw(view, 0, 2, 5, 8);
        assertTrue(lock.get().isFinishing());
        // After the host comes back and the lock is destroyed, nothing else may have been started:
        // returning from the check does not ask again.
        tabsController.restart().resume();
        lock.pause().stop().destroy();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // home, then back to the app: asked again
        tabsController.pause().stop();
        tabsController.restart().resume();
        checking();
    }

    private PhotoPickerActivity picker(BizhiMakeActivity made, boolean granted) {
        // Opens the picker from the made-wallpapers screen's add button, then answers its storage
        // request with the chosen result for both permissions.
        barButton(made, R.drawable.public_add_blue).performClick();
        PhotoPickerActivity picker = TestSupport.startNext(PhotoPickerActivity.class);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int answer = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        picker.onRequestPermissionsResult(2909, storage, new int[]{answer, answer});
        return picker;
    }

    @Test
    public void madeWallpapersPickOpenAndDelete() throws Exception {
        // The media store is given five photos for the picker grid.
        TestMediaStore.install(5);
        startTabs();
        row("壁纸制作");
        BizhiMakeActivity list = TestSupport.startNext(BizhiMakeActivity.class);
        // storage refused: OK just closes
        PhotoPickerActivity picker = picker(list, false);
        barButton(picker, R.drawable.ok_blue).performClick();
        assertTrue(picker.isFinishing());

        picker = picker(list, true);
        RecyclerView photos = picker.findViewById(R.id.photo_area);
        TestSupport.idleUntil(() -> photos.getChildCount() == 5);
        // Tapping all five when at most 4 may be chosen shows the over-limit toast with 4 in it.
        for (int i = 0; i < 5; i++) TestSupport.tap(photos.getChildAt(i));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.over_max_count_tips, 4), ShadowToast.getTextOfLatestToast());
        barButton(picker, R.drawable.ok_blue).performClick();
        List made = F.getList(F.read("FILE_BIZHI_categoryDic_壁纸制作.json"), "bookArr");
        // Only four entries are saved, with ID 100 first.
        assertEquals(4, made.size());
        assertEquals("100", F.getStr(made.get(0), "ID"));

        // picked again, a photo moves to the front and is not there twice
        picker = picker(list, true);
        RecyclerView photos2 = picker.findViewById(R.id.photo_area);
        TestSupport.idleUntil(() -> photos2.getChildCount() == 5);
        // The third photo picked again must move to the front (ID 102) while the count stays 4, so
        // no duplicate is added.
        TestSupport.tap(photos2.getChildAt(2));
        barButton(picker, R.drawable.ok_blue).performClick();
        made = F.getList(F.read("FILE_BIZHI_categoryDic_壁纸制作.json"), "bookArr");
        assertEquals(4, made.size());
        assertEquals("102", F.getStr(made.get(0), "ID"));

        backTo(list);
        GridView grid = TestSupport.find(list.selfview, GridView.class);
        // Waits before reading the grid, which is rebuilt after the screen resumes.
        TestSupport.idleFor(200);
        assertEquals(4, grid.getAdapter().getCount());
        // Tapping the first grid item opens the viewer at position 0.
        TestSupport.tap(TestSupport.find(grid.getChildAt(0), MyImageView.class));
        WallpaperActivity viewer = TestSupport.startNext(WallpaperActivity.class);
        assertEquals(0, viewer.getIntent().getIntExtra("pos", -1));

        // The delete button first turns on selection; two items are tapped and the second click
        // deletes them, leaving two of the four.
        View delete = barButton(list, R.drawable.public_delete_blue);
        delete.performClick();
        TestSupport.tap(TestSupport.find(grid.getChildAt(0), MyImageView.class));
        TestSupport.tap(TestSupport.find(grid.getChildAt(1), MyImageView.class));
        delete.performClick();
        made = F.getList(F.read("FILE_BIZHI_categoryDic_壁纸制作.json"), "bookArr");
        assertEquals(2, made.size());
    }

    @Test
    public void collageIsSavedToMadeWallpapers() throws Exception {
        TestMediaStore.install(3);
        // Both storage permissions are granted before the screen starts, unlike the picker test,
        // which answers the request afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startTabs();
        row("拼图");
        JigsawActivity jigsaw = TestSupport.startNext(JigsawActivity.class);
        // OK with nothing picked only shows a toast asking for pictures.
        barButton(jigsaw, R.drawable.ok_blue).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        RecyclerView photos = jigsaw.findViewById(R.id.photo_area);
        TestSupport.idleUntil(() -> photos.getChildCount() == 3);
        // Two photos picked are enough for the preview to get a drawable.
        TestSupport.tap(photos.getChildAt(0));
        TestSupport.tap(photos.getChildAt(2));
        ImageView collage = jigsaw.findViewById(R.id.jigsaw_preview);
        assertTrue(collage.getDrawable() != null);
        barButton(jigsaw, R.drawable.ok_blue).performClick();
        List made = F.getList(F.read("FILE_BIZHI_categoryDic_壁纸制作.json"), "bookArr");
        assertEquals(1, made.size());
        // The saved entry's src is a file path; the collage decoded from it is 750 pixels wide.
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(F.getStr(made.get(0), "src"));
        assertEquals(750, saved.getWidth());
    }

    @Test
    public void reverseImageSearchOpensTheTopicAddress() throws Exception {
        // Starting with the server down makes the topic request at startup fail, so App.topicDicM
        // has no infoParamDic yet.
        TestSupport.serverDown();
        startTabs();
        // without the topic, a tap opens nothing and asks for the topic (after the start's request)
        TestSupport.awaitRefused("/bizhi/getTopic.php", 1);
        // A tap without the topic starts nothing but sends a second topic request.
        row("百度识图");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestSupport.awaitRefused("/bizhi/getTopic.php", 2);
        TestSupport.serverUp();
        // With the server up one tap fetches the topic, and once infoParamDic is there a further
        // tap opens the page.
        row("百度识图");
        TestSupport.idleUntil(() -> App.topicDicM.containsKey("infoParamDic"));
        row("百度识图");
        PublicWebViewActivity web = TestSupport.startNext(PublicWebViewActivity.class);
        // The screen is opened with this fixed address and the row's title.
        assertEquals("http://page.example/shitu.html", web.getIntent().getStringExtra("url"));
        assertEquals("百度识图", web.titleBtn.getText().toString());
        // the topic itself is not changed for the other screens
        assertNotEquals("http://page.example/shitu.html", F.getStr(F.getMap(App.topicDicM, "infoParamDic"), "formatUrl"));
    }
}
