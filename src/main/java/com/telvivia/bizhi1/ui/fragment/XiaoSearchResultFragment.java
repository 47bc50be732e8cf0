/*
 * Lists search results as a single column of book maps. The fragment fetches nothing itself:
 * pull-to-refresh and load-more are only forwarded to an outside listener. That owner fills
 * bookArr through the public adapter and ends the refresh animation through the public refresh
 * field. Tapping a book places its map in a shared static slot, then opens the book detail screen.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.ui.act.XiaoBookDetailActivity;
import com.telvivia.bizhi1.ui.adapter.XiaoBookListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XiaoSearchResultFragment extends SimpleFragment  {

    public SearchResultListener listener;

    public interface SearchResultListener {
        void onRefresh();
        void onLoadMore();
    }

    @BindView(R.id.rv)
    RecyclerView rv;
    public XiaoBookListAdapter adapter;
    @BindView(R.id.refresh)
    public RefreshLayout refresh;

    /**
     * The list the adapter is constructed on, so the owner changes results by updating this list
     * or the adapter.
     */
    public List<Map> bookArr = new ArrayList<>();



    @Override
    protected int getLayout() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void initEventAndData() {
        // A one-span staggered layout acts as a plain vertical list. Exceptions thrown while
        // collecting prefetch positions are printed and swallowed, so a prefetch failure does not
        // stop scrolling.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // With gap handling off, the layout never moves items around to close gaps after
        // scrolling.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv.setLayoutManager(staggeredGridLayoutManager);
        adapter = new XiaoBookListAdapter(bookArr);
        adapter.setMineCategory("搜索结果");
        rv.setAdapter(adapter);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Nothing here finishes the refresh. Without a listener the spinner keeps running,
                // and with one the listener must end it.
                if (listener!=null){
                    listener.onRefresh();
                }
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (listener!=null){
                    listener.onLoadMore();
                }
            }
        });
        // Gives the load-more footer a height of 150 pixels.
        refresh.setFooterHeight(150);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map book = (Map) adapter.getData().get(position);
                // The book map is stored before the activity starts, so it is already in place
                // when the detail screen opens.
                StaticData.setXiaoBookDic(book);
                Intent intent = new Intent(mContext, XiaoBookDetailActivity.class);
                startActivity(intent);
            }
        });

    }







    /**
     * No arguments are stored, unlike the hotkey fragment, since everything arrives through the
     * listener and public fields.
     */
    public static XiaoSearchResultFragment newInstance() {
        XiaoSearchResultFragment fragment = new XiaoSearchResultFragment();
        return fragment;
    }

}
