package com.telvivia.bizhi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guard.D;
import com.telvivia.bizhi1.ui.act.TabFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The novel tab set (小说, 我的, 搜索, 更多), run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class NovelTest {
    private TabFragmentActivity novels;

    @Before
    public void setUp() throws Exception {
        TestSupport.host();
    }

    private void startNovels() {
        novels = TestSupport.start(TabFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabFragmentActivity.class).putExtra(D.kXiao, true));
    }

    private View tab(int index) throws Exception {
        novels.mBottomTabView.setCurrentItem(index);
        TestSupport.idleFor(100);
        return novels.mBottomTabView.getPagerItemList().get(index).getView();
    }

    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void useServer(boolean up) throws Exception {
        if (up) TestSupport.host();
        else System.setProperty("http.proxyPort", "9");
    }

    @Test
    public void browseBySourceCategoryAndOrderInPages() throws Exception {
        // first start with the server down: the reload button brings the lists
        useServer(false);
        startNovels();
        View tab = tab(0);
        View reload = tab.findViewById(R.id.reload_btn);
        TestSupport.idleUntil(() -> reload.getVisibility() == View.VISIBLE);
        useServer(true);
        reload.performClick();
        RecyclerView list = tab.findViewById(R.id.rv);
        View refresh = tab.findViewById(R.id.refresh);
        TestSupport.idleUntil(() -> count(list) == 2);
        TestSupport.pull(refresh, false);
        TestSupport.idleUntil(() -> count(list) == 3);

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
        assertEquals(2, count(list));
        TestSupport.pull(refresh, false);
        TestSupport.idleUntil(() -> count(list) == 3);

        tab.findViewById(R.id.server_text).performClick();
        TestSupport.clickRow((ListView) tab.findViewById(R.id.server_list), "书源乙");
        TestSupport.clickRow((ListView) tab.findViewById(R.id.category_list), "玄幻");
        TestSupport.idleUntil(() -> count(list) == 1);
        assertEquals("书源乙", ((TextView) tab.findViewById(R.id.server_text)).getText().toString());
        assertTrue(TestSupport.showsText(list, "青云渡"));
        // pulled down, the list is fetched again
        TestSupport.pull(refresh, true);
        TestSupport.idleFor(300);
        assertEquals(1, count(list));
    }
}
