/*
 * Drives the discovery tab and the template editor through Robolectric as a user would, against
 * the host that TestSupport.host() prepares. The helpers chain together: discoveryTab() takes the
 * second bottom tab's view, categories() its ViewPager, grid() the RecyclerView of the category
 * page shown, and shown() that grid's item count. openEditor() and edit() tap a card's edit button
 * and capture the DiyItemActivity and the bottom-bar popup it shows. Child activities are started
 * by hand from the intent captured, and their results are fed back to the caller with
 * receiveResult.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.example.guard.F;
import com.githang.clipimage.ClipImageActivity;
import com.telvivia.bizhi1.base.Constants;
import com.telvivia.bizhi1.ui.act.DiyItemActivity;
import com.telvivia.bizhi1.ui.act.EditWordsAct;
import com.telvivia.bizhi1.ui.act.MeituActivity;
import com.telvivia.bizhi1.ui.act.ModelFavoritedActivity;
import com.telvivia.bizhi1.ui.act.PhotoVPAct;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;
import com.telvivia.bizhi1.ui.widget.ColorPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.jarlen.photoedit.demo.MosaicActivity;

/** The discovery tab (发现) and the template editor, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class DiyTest {
    private TabFragmentActivity tabs;
    private DiyItemActivity editor;
    /**
     * The content view of the popup the editor shows once it has loaded. It is kept so later steps
     * can tell it apart from popups opened afterwards.
     */
    private View bottomBar;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
        // Granted up front, so that setting wallpapers and reading or writing gallery files is not
        // held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    private View discoveryTab() {
        // Index 1 is the discovery tab, the same index startDiscovery selects.
        return tabs.mBottomTabView.getPagerItemList().get(1).getView();
    }

    private ViewPager categories() {
        return discoveryTab().findViewById(R.id.discovery_vp);
    }

    private RecyclerView grid() {
        // Returns null instead of throwing while the pager or its adapter is not made yet, so the
        // call can sit inside wait conditions.
        if (categories() == null || categories().getAdapter() == null) return null;
        // Gets the fragment for the category shown from the adapter. Its getView() is null until
        // that fragment has a view.
        View page = ((FragmentPagerAdapter) categories().getAdapter()).getItem(categories().getCurrentItem()).getView();
        return page == null ? null : page.findViewById(R.id.rv);
    }

    private int shown() {
        // Gives -1 while there is no grid or adapter, which keeps it apart from 0 for an empty
        // category.
        return grid() == null || grid().getAdapter() == null ? -1 : grid().getAdapter().getItemCount();
    }

    private void startDiscovery() throws Exception {
        tabs = TestSupport.start(TabFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class));
        tabs.mBottomTabView.setCurrentItem(1);
        // Passes once the first category's grid holds at least one card.
        TestSupport.idleUntil(() -> shown() > 0);
    }

    /** Starts the app and opens the editor from the template card's edit button. */
    private void openEditor(int card) throws Exception {
        startDiscovery();
        edit(card);
    }

    /** Taps the edit button of the template card shown at that place, and waits for the editor. */
    private void edit(int card) throws Exception {
        // The card must be laid out, with its edit button visible, before the click.
        TestSupport.idleUntil(() -> grid().getChildAt(card).findViewById(R.id.edit).getVisibility() == View.VISIBLE);
        // Remembered, so the wait below can tell the editor's new popup from one that was already
        // shown.
        PopupWindow before = popup();
        grid().getChildAt(card).findViewById(R.id.edit).performClick();
        editor = TestSupport.startNext(DiyItemActivity.class);
        // More than one child in ll means elements were placed beyond the background. The popup
        // check waits for the bottom bar.
        TestSupport.idleUntil(() -> ll().getChildCount() > 1 && popup() != before && popup().isShowing());
        bottomBar = popup().getContentView();
    }

    private ViewGroup ll() {
        return editor.findViewById(R.id.ll);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void choose(int item) {
        // Clicks the list item at that index in the latest AlertDialog, so it relies on the dialog
        // the last tap opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void browseCategoriesRefreshLoadMoreAndReload() throws Exception {
        TestSupport.serverDown();
        // With the server down, the tab shows its reload button and the 加载失败 toast.
        tabs = TestSupport.start(TabFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class));
        tabs.mBottomTabView.setCurrentItem(1);
        View reload = discoveryTab().findViewById(R.id.reload_btn);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        TestSupport.serverUp();
        reload.performClick();
        // After the reload, the first category shows two cards and all three category titles
        // appear.
        TestSupport.idleUntil(() -> shown() == 2);
        for (String title : new String[]{"节日", "心情", "简约"}) {
            assertTrue(TestSupport.showsText(discoveryTab(), title));
        }
        // The grid's parent is the pull container. A pull after scrolling with true brings one
        // more card (2 to 3), and a pull after scrolling with false goes back to the first page's
        // 2.
        View refresh = (View) grid().getParent();
        TestSupport.scroll(grid(), true);
        TestSupport.pull(refresh, false);
        TestSupport.idleUntil(() -> shown() == 3);
        TestSupport.scroll(grid(), false);
        TestSupport.pull(refresh, true);
        TestSupport.idleUntil(() -> shown() == 2);
    }

    @Test
    public void reorderCategoriesIsKept() throws Exception {
        startDiscovery();
        discoveryTab().findViewById(R.id.edit_btn).performClick();
        RecyclerView list = discoveryTab().findViewById(R.id.lv_drag_sort);
        TestSupport.idleUntil(() -> list.getChildCount() == 3);
        // The row is dragged by its handle, from the middle of the first row to 2.8 rows down, so
        // it lands last of the three.
        View handle = list.getChildAt(0).findViewById(R.id.img_item_edit);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float row = list.getChildAt(0).getHeight();
        TestSupport.drag(list, x, row / 2, x, row * 2.8f);
        TestSupport.idleFor(300);
        // The new order is written to this file, with the dragged 节日 moved to the end.
        List saved = F.toList(F.read("FILE_DIY_sortedCategoryArrDic.json"));
        assertEquals("[心情, 简约, 节日]", saved.toString());
        // Starting the tab again must read the saved order, so the first grid now shows card d201
        // first.
        startDiscovery();
        TestSupport.idleUntil(() -> shown() == 2 && "d201".equals(F.getStr(((com.chad.library.adapter.base.BaseQuickAdapter) grid().getAdapter()).getData().get(0), "ID")));
    }

    @Test
    public void tapATemplateToPreviewAndSwipe() throws Exception {
        startDiscovery();
        // Tapping a card, not its edit button, opens the preview at that card's position, 1.
        // Dragging right from 10% to 90% of the width goes back to page 0.
        TestSupport.tap(grid().getChildAt(1));
        PhotoVPAct preview = TestSupport.startNext(PhotoVPAct.class);
        ViewPager pages = preview.findViewById(R.id.vp);
        assertEquals(1, pages.getCurrentItem());
        TestSupport.drag(pages, pages.getWidth() * 0.1f, 200, pages.getWidth() * 0.9f, 200);
        TestSupport.idleFor(500);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void theEditorPlacesElementsAsTheTemplateSays() throws Exception {
        openEditor(0);
        ViewGroup frame = ll();
        // the background and the three elements of 新年快乐, in order
        assertEquals(4, frame.getChildCount());
        TextView title = (TextView) frame.getChildAt(1);
        assertEquals("新年快乐", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // a picture element: centre (0,40) and size (200,200) in the 320 x 568 design
        View picture = frame.getChildAt(2);
        // Design coordinates scale with the frame. For example, a 640 x 1136 frame gives a width
        // of 200 * 640 / 320 = 400, a centre x of 320, and a centre y of 568 + 40 * 1136 / 568 =
        // 648. A tolerance of 2 pixels allows for rounding.
        float w = frame.getWidth(), h = frame.getHeight();
        assertEquals(200 * w / 320, picture.getLayoutParams().width, 2);
        assertEquals(w / 2, picture.getX() + picture.getLayoutParams().width / 2f, 2);
        assertEquals(h / 2 + 40 * h / 568, picture.getY() + picture.getLayoutParams().height / 2f, 2);
        TestSupport.idleUntil(() -> ((ImageView) picture).getDrawable() != null);
        // The progress bar is gone once the picture element has loaded.
        assertEquals(View.GONE, editor.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void rotationAndNoBackgroundForWhite() throws Exception {
        startDiscovery();
        // The second category's first template has a rotated picture and a coloured text.
        categories().setCurrentItem(1);
        TestSupport.idleUntil(() -> shown() == 2 && grid().getChildAt(0).findViewById(R.id.edit).getVisibility() == View.VISIBLE);
        grid().getChildAt(0).findViewById(R.id.edit).performClick();
        editor = TestSupport.startNext(DiyItemActivity.class);
        TestSupport.idleUntil(() -> ll().getChildCount() == 3);
        View picture = ll().getChildAt(2);
        // The view's rotation is 0.2 turned into degrees, about 11.46.
        assertEquals(0.2 * 180 / Math.PI, picture.getRotation(), 0.01);
        assertEquals(null, picture.getBackground());
        TextView text = (TextView) ll().getChildAt(1);
        assertEquals(Color.rgb(40, 60, 90), text.getCurrentTextColor());
    }

    @Test
    public void editAText() throws Exception {
        openEditor(0);
        TextView title = (TextView) ll().getChildAt(1);
        title.performClick();
        Intent toEdit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The editor passes the font size as the string "36". Pressing jia raises it by one, so 37
        // comes back.
        assertEquals("36", toEdit.getStringExtra("fontSize"));
        EditWordsAct words = TestSupport.start(EditWordsAct.class, toEdit);
        words.findViewById(R.id.jia).performClick();
        ((TextView) words.findViewById(R.id.content)).setText("恭喜发财");
        TestSupport.tap(words.findViewById(R.id.color));
        // Read after the tap, so the colour the picker chose can be compared with the title's
        // colour.
        int chosen = ((ColorPicker) words.findViewById(R.id.color)).getSelectColor();
        words.findViewById(R.id.sure).performClick();
        // The result is handed to the editor together with the request intent, as the framework
        // would deliver it.
        shadowOf(editor).receiveResult(toEdit, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        assertEquals("恭喜发财", title.getText().toString());
        assertEquals(37, title.getTextSize(), 0.5);
        assertEquals(chosen, title.getCurrentTextColor());

        // 关闭 leaves it as it is
        title.performClick();
        toEdit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The second edit starts from the text the first edit set.
        assertEquals("恭喜发财", toEdit.getStringExtra("text"));
        words = TestSupport.start(EditWordsAct.class, toEdit);
        ((TextView) words.findViewById(R.id.content)).setText("不要");
        // Closing returns a result that leaves the title's text unchanged.
        words.findViewById(R.id.close).performClick();
        shadowOf(editor).receiveResult(toEdit, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        assertEquals("恭喜发财", title.getText().toString());
    }

    /** A picture on the device, as the gallery hands it back. */
    private static Intent pickedPicture() throws Exception {
        // A 400 x 300 green JPEG in the external cache, returned in the intent data as a gallery
        // pick would be.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void replaceAPictureCroppedToItsShape() throws Exception {
        openEditor(0);
        ImageView picture = (ImageView) ll().getChildAt(2);
        TestSupport.tap(picture);
        assertTrue(popup().isShowing());
        // pick opens ACTION_GET_CONTENT. The picked file then goes to ClipImageActivity, and
        // button1 confirms the crop.
        popup().getContentView().findViewById(R.id.pick).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, pickedPicture());
        Intent toClip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ClipImageActivity clip = TestSupport.start(ClipImageActivity.class, toClip);
        clip.findViewById(android.R.id.button1).performClick();
        shadowOf(editor).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The crop's output path is read back from the options that the clip intent carries.
        String cropped = ClipImageActivity.ClipOptions.createFromBundle(toClip).getOutputPath();
        Bitmap out = android.graphics.BitmapFactory.decodeFile(cropped);
        // the square element gets a square crop
        assertEquals(out.getWidth(), out.getHeight());
        TestSupport.idleFor(300);

        // a template whose background can't be replaced says so
        editor.finish();
        // The third category's second template has only two children in ll. Tapping its back
        // element shows the toast instead of a picker.
        categories().setCurrentItem(2);
        TestSupport.idleUntil(() -> shown() == 2 && grid().getChildAt(1).findViewById(R.id.edit).getVisibility() == View.VISIBLE);
        grid().getChildAt(1).findViewById(R.id.edit).performClick();
        editor = TestSupport.startNext(DiyItemActivity.class);
        TestSupport.idleUntil(() -> ll().getChildCount() == 2);
        TestSupport.tap(editor.findViewById(R.id.back));
        assertEquals("该背景无法替换主题", ShadowToast.getTextOfLatestToast());
    }

    /** Runs 美图 on what the editor handed it, through one editor, and saves. */
    private Intent retouch() throws Exception {
        // Each step takes the next started intent, starts that activity and feeds its result back.
        // Only the mosaic tool is applied before saving.
        Intent toMeitu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MeituActivity meitu = TestSupport.start(MeituActivity.class, toMeitu);
        Toolbar toolbar = meitu.findViewById(R.id.toolbar);
        meitu.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_mosaic));
        Intent toTool = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity tool = TestSupport.start(MosaicActivity.class, toTool);
        shadowOf(meitu).receiveResult(toTool, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        meitu.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_save));
        // Saving asks for confirmation, and the positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        // The editor receives 美图's result under the request intent that started it.
        shadowOf(editor).receiveResult(toMeitu, shadowOf(meitu).getResultCode(), shadowOf(meitu).getResultIntent());
        return shadowOf(meitu).getResultIntent();
    }

    @Test
    public void retouchOneElementOrTheWhole() throws Exception {
        openEditor(0);
        ImageView picture = (ImageView) ll().getChildAt(2);
        TestSupport.tap(picture);
        // enhance in the element's popup sends only that picture to 美图.
        popup().getContentView().findViewById(R.id.enhance).performClick();
        retouch();
        TestSupport.idleFor(300);
        assertNotNull(picture.getDrawable());

        // the whole composition: the elements go, the edited picture is the background
        bottomBar.findViewById(R.id.enhance).performClick();
        retouch();
        TestSupport.idleUntil(() -> ll().getChildCount() == 0 && ll().getBackground() != null);
    }

    @Test
    public void bottomBarPreviewSetFavouriteSaveAndBack() throws Exception {
        openEditor(0);
        View bar = bottomBar;
        ViewGroup root = (ViewGroup) ll().getParent();
        // Counts the root's children before any preview. Choice 2 adds nothing, while choices 0
        // and 1 each add one overlay, which a click on it removes.
        int before = root.getChildCount();
        bar.findViewById(R.id.prelook).performClick();
        choose(2);
        assertEquals(before, root.getChildCount());
        bar.findViewById(R.id.prelook).performClick();
        choose(0);
        assertEquals(before + 1, root.getChildCount());
        root.getChildAt(before).performClick();
        assertEquals(before, root.getChildCount());
        bar.findViewById(R.id.prelook).performClick();
        choose(1);
        assertEquals(before + 1, root.getChildCount());
        root.getChildAt(before).performClick();

        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        // Choice 0 sets the home wallpaper and choice 1 the lock screen; each is confirmed by its
        // own toast.
        bar.findViewById(R.id.SetWallPaper).performClick();
        choose(0);
        TestSupport.idleUntil(() -> "桌面壁纸设置成功".equals(ShadowToast.getTextOfLatestToast()));
        bar.findViewById(R.id.SetWallPaper).performClick();
        choose(1);
        TestSupport.idleUntil(() -> "锁屏壁纸设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The lock-screen bitmap is read from the WallpaperManager shadow.
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));

        String favourites = "FILE_BIZHI_categoryDic_模版收藏.json";
        // love toggles the favourite. The first press stores d101 in the favourites file and the
        // second press empties the list.
        bar.findViewById(R.id.love).performClick();
        assertEquals("d101", F.getStr(F.get(F.getList(F.read(favourites), "bookArr"), 0), "ID"));
        bar.findViewById(R.id.love).performClick();
        assertEquals(0, F.getList(F.read(favourites), "bookArr").size());

        File gallery = new File(Constants.ROOT_PATH);
        // Counts the files in ROOT_PATH before downloading. Two presses must add two files, so a
        // repeated save is not merged into one.
        int saved = gallery.isDirectory() ? gallery.list().length : 0;
        bar.findViewById(R.id.download).performClick();
        bar.findViewById(R.id.download).performClick();
        TestSupport.idleUntil(() -> gallery.list() != null && gallery.list().length == saved + 2);

        // back finishes the editor.
        bar.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void favouriteTemplatesListOpenAndDelete() throws Exception {
        openEditor(0);
        // Makes two favourites, cards 0 and 1, before opening the list under tab 3's 模版收藏 row.
        bottomBar.findViewById(R.id.love).performClick();
        editor.finish();
        edit(1);
        bottomBar.findViewById(R.id.love).performClick();

        tabs.mBottomTabView.setCurrentItem(3);
        TestSupport.idleFor(200);
        TestSupport.clickRow(TestSupport.find(tabs.mBottomTabView.getPagerItemList().get(3).getView(), ListView.class), "模版收藏");
        ModelFavoritedActivity favourites = TestSupport.startNext(ModelFavoritedActivity.class);
        GridView cells = TestSupport.find(favourites.selfview, GridView.class);
        TestSupport.idleFor(200);
        assertEquals(2, cells.getAdapter().getCount());
        // Tapping the image of cell 1 opens the preview at pos 1. Tapping the text of cell 0 opens
        // the editor with d101's data.
        TestSupport.tap(TestSupport.find(cells.getChildAt(1), MyImageView.class));
        assertEquals(1, TestSupport.startNext(PhotoVPAct.class).getIntent().getIntExtra("pos", -1));
        TestSupport.find((ViewGroup) cells.getChildAt(0), TextView.class).performClick();
        editor = TestSupport.startNext(DiyItemActivity.class);
        assertEquals("d101", F.getStr(F.toMap(F.toJsonObj(editor.getIntent().getStringExtra("data"))), "ID"));
        // a favourite opens with its heart filled
        TestSupport.idleUntil(() -> popup().getContentView() != bottomBar && popup().isShowing());
        View heart = popup().getContentView().findViewById(R.id.love_imgae);
        // The heart's background is the tbloved resource when the template is already a favourite.
        assertEquals(R.mipmap.tbloved, shadowOf(heart.getBackground()).getCreatedFromResId());
        // unfavourited there, it is gone from the list when the user comes back
        popup().getContentView().findViewById(R.id.love).performClick();
        editor.finish();
        // Resuming the list activity reloads it, so the count drops from 2 to 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(favourites);
        TestSupport.idleFor(200);
        assertEquals(1, cells.getAdapter().getCount());

        ViewGroup bar = favourites.naviView;
        // The second-last child of the navigation bar acts as delete. Pressed, then after a tap on
        // the remaining cell's image pressed again, it removes that favourite from the file.
        View delete = bar.getChildAt(bar.getChildCount() - 2);
        delete.performClick();
        TestSupport.tap(TestSupport.find(cells.getChildAt(0), MyImageView.class));
        delete.performClick();
        assertEquals(0, F.getList(F.read("FILE_BIZHI_categoryDic_模版收藏.json"), "bookArr").size());
    }
}
