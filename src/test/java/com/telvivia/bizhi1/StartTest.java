/*
 * Robolectric tests for how the app starts. One checks that decompressing a truncated zlib reply
 * returns. The other follows LaunchActivity to the four wallpaper tabs, waits for the first grid
 * to load from the server, then opens the novel tabs from a row on the last tab. Each test starts
 * with TestSupport.host and ends with settle.
 */
package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guard.D;
import com.telvivia.bizhi1.ui.act.LaunchActivity;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launch screen, the wallpaper tabs with the server's wallpapers, and the novel tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    /** A reply whose zlib body was cut short ends as the bytes that came, as a broken one does. */
    @Test
    public void aCutOffReplyEndsInsteadOfHanging() throws Exception {
        // Builds a real deflated body, then keeps only its first half. For example, if deflate
        // writes 20 bytes, cut holds the first 10.
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput("{\"bookArr\":[1,2,3]}".getBytes());
        deflater.finish();
        byte[] whole = new byte[100];
        byte[] cut = java.util.Arrays.copyOf(whole, deflater.deflate(whole) / 2);
        String[] reply = new String[1];
        // Runs on a daemon thread joined for at most 60 s. If decompress hangs, the assert fails
        // with a null reply, and the stuck thread does not keep the JVM alive.
        Thread inflating = new Thread(() -> reply[0] = com.example.guard.ABC.decompress(cut));
        inflating.setDaemon(true);
        inflating.start();
        inflating.join(60000);
        // A reply that cannot be fully inflated must come back as its raw bytes read as a String.
        assertEquals(new String(cut), reply[0]);
    }

    @Test
    public void launchLeadsToWallpaperTabsAndTheNovelRowToNovelTabs() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // LaunchActivity starts the next screen after a short delay, so the looper runs 200 ms
        // before reading the started intent.
        TestSupport.idleFor(200);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TabFragmentActivity.class.getName(), next.getComponent().getClassName());

        // Built from the launch screen's own intent, so any extras it set reach the tabs.
        final TabFragmentActivity tabs = Robolectric.buildActivity(TabFragmentActivity.class, next).setup().get();
        assertEquals(4, tabs.mBottomTabView.getPagerItemList().size());
        for (String title : new String[]{"壁纸", "发现", "搜索", "更多"}) {
            assertTrue(title, TestSupport.showsText(tabs.mBottomTabView, title));
        }
        // the first tab's first page fills its grid from the server
        TestSupport.idleUntil(() -> {
            RecyclerView grid = TestSupport.find(tabs.mBottomTabView.getPagerItemList().get(0).getView(), RecyclerView.class);
            // 12 is one page of the server's wallpapers, and the grid must also have an adapter
            // before it counts.
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 12;
        });
        assertTrue(TestSupport.showsText(tabs.mBottomTabView, "风景图库"));

        tabs.mBottomTabView.setCurrentItem(3);
        TestSupport.idleFor(200);
        ListView more = TestSupport.find(tabs.mBottomTabView.getPagerItemList().get(3).getView(), ListView.class);
        // The row titled D.kXiao starts a new TabFragmentActivity, which shows the novel set of
        // tabs.
        TestSupport.clickRow(more, D.kXiao);
        Intent novel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final TabFragmentActivity novels = Robolectric.buildActivity(TabFragmentActivity.class, novel).setup().get();
        for (String title : new String[]{"小说", "我的", "搜索", "更多"}) {
            assertTrue(title, TestSupport.showsText(novels.mBottomTabView, title));
        }
        // Selecting each tab once lets every fragment create its view, so the novel title can
        // appear anywhere under the pager.
        for (int tab = 1; tab < 4; tab++) {
            novels.mBottomTabView.setCurrentItem(tab);
            TestSupport.idleFor(100);
        }
        TestSupport.idleUntil(() -> TestSupport.showsText(novels.mBottomTabView, "青云渡"));
    }
}
