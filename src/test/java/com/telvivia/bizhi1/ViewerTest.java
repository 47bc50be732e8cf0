/*
 * Robolectric tests that drive the app as a user does: start TabFragmentActivity, tap a cell of
 * the first wallpaper grid, and exercise the WallpaperActivity that opens. Each test goes through
 * openViewer, which sets the shared tabs and viewer fields and waits for the viewer's popup action
 * bar. bar() is only the latest popup the application shadow saw, so barButton works on whichever
 * bar opened most recently. The tests cover swiping, favourites, preview, setting wallpapers,
 * saving, retouching and the related-pictures screen.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.example.guard.F;
import com.telvivia.bizhi1.base.Constants;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.ui.act.FavoritedActivity;
import com.telvivia.bizhi1.ui.act.MeituActivity;
import com.telvivia.bizhi1.ui.act.PublicWebViewActivity;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;
import com.telvivia.bizhi1.ui.act.WallpaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jarlen.photoedit.demo.ImageCropActivity;

/** The wallpaper viewer and what its action bar does, opened from the grids as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * Set by openViewer; the favourites test also uses it later to switch the bottom tab bar to
     * the favourites list.
     */
    private TabFragmentActivity tabs;
    /**
     * Set by openViewer, and reassigned when the favourites grid opens a second viewer.
     */
    private WallpaperActivity viewer;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        // Granted before any activity starts, so every test begins with wallpaper and storage
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    /**
     * The grid of the page shown in the first bottom tab's inner pager.
     */
    private RecyclerView grid() {
        ViewPager pages = tabs.mBottomTabView.getPagerItemList().get(0).getView().findViewById(R.id.vp);
        // Returns null while the inner pager has no adapter yet, so openViewer's wait condition
        // can poll this method before the tab has loaded.
        if (pages.getAdapter() == null) return null;
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView().findViewById(R.id.rv);
    }

    /** Starts the app's tabs and taps the wallpaper at that place of the first grid. */
    private void openViewer(int position) throws Exception {
        tabs = TestSupport.start(TabFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class));
        // Waits for more than position laid-out cells. For example, position 1 needs at least 2
        // children before getChildAt(1) can be tapped.
        TestSupport.idleUntil(() -> grid() != null && grid().getChildCount() > position);
        TestSupport.tap(grid().getChildAt(position));
        viewer = TestSupport.startNext(WallpaperActivity.class);
        // The viewer's action bar is a PopupWindow. Waiting until it shows keeps barButton from
        // reading an earlier popup or one not yet shown.
        TestSupport.idleUntil(() -> bar() != null && bar().isShowing());
    }

    private PopupWindow bar() {
        // After a second viewer opens, this returns the new viewer's bar. The favourites test
        // relies on that and compares instances to tell the two bars apart.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View barButton(int id) {
        return bar().getContentView().findViewById(id);
    }

    private ViewPager pages() {
        return viewer.findViewById(R.id.vp);
    }

    /** The page of the wallpaper shown now. */
    private View currentPage() {
        ViewPager vp = pages();
        // ViewPager child order need not follow item positions, because neighbouring pages are
        // kept as children. The current page is found by matching the current item's "src" against
        // each page's image.
        String src = F.getStr(StaticData.getBookMapArr().get(vp.getCurrentItem()), "src");
        for (int i = 0; i < vp.getChildCount(); i++) {
            View page = vp.getChildAt(i);
            if (src.equals(((MyImageView) page.findViewById(R.id.iv)).src)) return page;
        }
        throw new AssertionError("no page shown");
    }

    private static void choose(int item) {
        // Clicks list entry item in the newest AlertDialog. Across these tests, 0 picks the home
        // screen and 1 the lock screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    @Test
    public void swipeBetweenWallpapersAndToggleTheBar() throws Exception {
        openViewer(1);
        assertEquals(1, pages().getCurrentItem());
        // Dragging from 90% to 10% of the width at y=200 is a right-to-left swipe, so the pager
        // moves from item 1 to item 2. idleFor(600) lets the scroll settle before the check.
        TestSupport.drag(pages(), pages().getWidth() * 0.9f, 200, pages().getWidth() * 0.1f, 200);
        TestSupport.idleFor(600);
        assertEquals(2, pages().getCurrentItem());
        // the swipe put the bar away; a tap brings it, another hides it
        assertFalse(bar().isShowing());
        TestSupport.tap(currentPage());
        assertTrue(bar().isShowing());
        TestSupport.tap(currentPage());
        assertFalse(bar().isShowing());
    }

    @Test
    public void favouriteListDeleteAndNothingFavouritedYet() throws Exception {
        openViewer(0);
        String file = "FILE_BIZHI_categoryDic_壁纸收藏.json";
        barButton(R.id.love).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        barButton(R.id.love).performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // One click favourites and a second unfavourites, so the stored bookArr is empty again.
        assertEquals(0, F.getList(F.read(file), "bookArr").size());

        // nothing favourited yet: an empty grid
        FavoritedActivity favourites = TestSupport.start(FavoritedActivity.class, new Intent());
        assertEquals(0, TestSupport.find(favourites.selfview, GridView.class).getAdapter().getCount());

        barButton(R.id.love).performClick();
        viewer.findViewById(R.id.vp);
        // Item 0 is favourited again just above; moving to item 1 and favouriting it leaves two
        // entries in the file.
        pages().setCurrentItem(1);
        TestSupport.idleFor(100);
        barButton(R.id.love).performClick();
        assertEquals(2, F.getList(F.read(file), "bookArr").size());

        // Bottom tab 3 holds the list whose "壁纸收藏" row opens the favourites screen.
        tabs.mBottomTabView.setCurrentItem(3);
        TestSupport.idleFor(200);
        TestSupport.clickRow(TestSupport.find(tabs.mBottomTabView.getPagerItemList().get(3).getView(), ListView.class), "壁纸收藏");
        favourites = TestSupport.startNext(FavoritedActivity.class);
        GridView grid = TestSupport.find(favourites.selfview, GridView.class);
        TestSupport.idleFor(300);
        assertEquals(2, grid.getAdapter().getCount());
        // Saved so that the wait below can tell the new viewer's bar from the first viewer's bar.
        PopupWindow before = bar();
        TestSupport.tap(TestSupport.find(grid.getChildAt(1), MyImageView.class));
        viewer = TestSupport.startNext(WallpaperActivity.class);
        // The second grid cell opens the viewer at "pos" 1.
        assertEquals(1, viewer.getIntent().getIntExtra("pos", -1));
        // unfavourited in the viewer, it is gone from the grid when the user comes back
        TestSupport.idleUntil(() -> bar() != before && bar().isShowing());
        barButton(R.id.love).performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        viewer.finish();
        // onResume is called directly on the favourites screen. The grid count is checked only
        // after this call, and it drops from 2 to 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(favourites);
        assertEquals(1, grid.getAdapter().getCount());

        // delete: mark the one left, confirm
        ViewGroup bar = favourites.naviView;
        // The delete control is taken by position, as the second-to-last child of the navigation
        // bar. Reordering the bar's children would change which view is clicked.
        View delete = bar.getChildAt(bar.getChildCount() - 2);
        delete.performClick();
        TestSupport.tap(TestSupport.find(grid.getChildAt(0), MyImageView.class));
        delete.performClick();
        assertEquals(0, F.getList(F.read(file), "bookArr").size());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void previewAsHomeAndLockScreen() throws Exception {
        openViewer(0);
        ViewGroup ll = currentPage().findViewById(R.id.ll);
        barButton(R.id.prelook).performClick();
        choose(0);
        // Previewing adds a second child to the page's ll container, and a tap on the page removes
        // it. Both choices, home and lock, go through the same 2-to-1 cycle.
        assertEquals(2, ll.getChildCount());
        TestSupport.tap(currentPage());
        assertEquals(1, ll.getChildCount());
        barButton(R.id.prelook).performClick();
        choose(1);
        assertEquals(2, ll.getChildCount());
        TestSupport.tap(currentPage());
        assertEquals(1, ll.getChildCount());
    }

    @Test
    public void setAsHomeAndLockWallpaper() throws Exception {
        openViewer(0);
        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        // choose(0) sets the home wallpaper (FLAG_SYSTEM) and choose(1) the lock wallpaper
        // (FLAG_LOCK). Each waits for its success toast before the WallpaperManager shadow is
        // checked.
        barButton(R.id.SetWallPaper).performClick();
        choose(0);
        TestSupport.idleUntil(() -> "桌面壁纸设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        barButton(R.id.SetWallPaper).performClick();
        choose(1);
        TestSupport.idleUntil(() -> "锁屏壁纸设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void saveToTheGallery() throws Exception {
        openViewer(0);
        File gallery = new File(Constants.ROOT_PATH);
        // If the gallery directory does not exist yet, the starting count is 0.
        int before = gallery.isDirectory() ? gallery.list().length : 0;
        barButton(R.id.download).performClick();
        TestSupport.idleUntil(() -> "下载成功，请在相册查看".equals(ShadowToast.getTextOfLatestToast()));
        File newest = null;
        // Keeps the file with the latest lastModified. Because of >=, a tie goes to the file
        // listed later.
        for (File f : gallery.listFiles()) if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
        assertEquals(before + 1, gallery.list().length);
        assertTrue(newest.getName().endsWith(".jpg") && newest.length() > 0);
    }

    @Test
    public void retouchReplacesThePage() throws Exception {
        openViewer(0);
        barButton(R.id.enhance).performClick();
        MeituActivity meitu = TestSupport.startNext(MeituActivity.class);
        TestSupport.idleFor(200);
        Toolbar toolbar = meitu.findViewById(R.id.toolbar);
        // The menu handler is called directly with the crop item. The intent it starts is then
        // read from the shadow and launched as ImageCropActivity.
        meitu.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_crop));
        Intent toEditor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity editor = TestSupport.start(ImageCropActivity.class, toEditor);
        // the editor's picture, as a new file: that file is what the save gives back
        File edited = new File(Constants.filePath, "edited.jpg");
        // The editor gives back the same path it was given, so the picture is copied to a new
        // file. The save can then be shown to return the edited file rather than the input.
        java.nio.file.Files.copy(new File(shadowOf(editor).getResultIntent().getStringExtra("camera_path")).toPath(), edited.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(meitu).receiveResult(toEditor, shadowOf(editor).getResultCode(), new Intent().putExtra("camera_path", edited.getPath()));
        meitu.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_save));
        // Confirms the save dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        Intent result = shadowOf(meitu).getResultIntent();
        String path = result.getStringExtra("camera_path");
        assertEquals(edited.getPath(), path);
        // Hands MeituActivity's result to the viewer as the answer to the intent that started
        // MeituActivity.
        shadowOf(viewer).receiveResult(meitu.getIntent(), Activity.RESULT_OK, result);
        // the page shown now shows the edited picture (the first page's view, as the pager keeps it)
        assertEquals(path, ((MyImageView) pages().getChildAt(0).findViewById(R.id.iv)).src);
    }

    @Test
    public void relatedPicturesOpensTheWebScreen() throws Exception {
        openViewer(0);
        // The info button is clicked only once "infoParamDic" is present in App.topicDicM.
        TestSupport.idleUntil(() -> App.topicDicM.containsKey("infoParamDic"));
        barButton(R.id.info).performClick();
        PublicWebViewActivity web = TestSupport.startNext(PublicWebViewActivity.class);
        assertEquals("http://page.example/related.html?src=w101", web.getIntent().getStringExtra("url"));
        assertEquals("相关图片", web.titleBtn.getText().toString());
    }
}
