/*
 * Sets up the search-result grid once the layout is bound. initEventAndData gives the RecyclerView
 * a three-column staggered layout and an empty adapter, and hands pull-to-refresh and load-more
 * gestures to listener. On a tap it copies the adapter's current data into StaticData and starts
 * WallpaperActivity at the tapped position.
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
import com.telvivia.bizhi1.ui.act.WallpaperActivity;
import com.telvivia.bizhi1.ui.adapter.SearchResultListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the wallpaper search results in a three-column grid. It loads nothing itself: refresh and
 * load-more go to the listener, and adapter and refresh are public so the owner can fill results
 * and end the spinner. A tap opens the wallpaper viewer on the results, with enterType 2.
 */
public class SearchResultFragment extends SimpleFragment {

    /**
     * May be null. Then refresh and load-more gestures reach no one, and nothing here stops the
     * spinner.
     */
    public SearchResultListener listener;

    public interface SearchResultListener {
        void onRefresh();
        void onLoadMore();
    }

    @BindView(R.id.rv)
    RecyclerView rv;
    /**
     * Null until initEventAndData runs, so the owner must not use it before the view is created.
     */
    public SearchResultListAdapter adapter;
    @BindView(R.id.refresh)
    public RefreshLayout refresh;

    @Override
    protected int getLayout() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void initEventAndData() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // Keeps items where they are instead of shifting columns to close gaps when scrolling back
        // up.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv.setLayoutManager(layoutManager);
        adapter = new SearchResultListAdapter(new ArrayList<Map>());
        rv.setAdapter(adapter);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        });
        refresh.setFooterHeight(150);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A snapshot: items added to the adapter later do not change the list already
                // handed to the viewer.
                List<Map> list = new ArrayList<>();
                list.addAll(adapter.getData());
                StaticData.setBookMapArr(list);
                Intent intent = new Intent(mContext, WallpaperActivity.class);
                // position indexes the same data that was just copied, so the viewer opens on the
                // tapped wallpaper.
                intent.putExtra("pos", position);
                intent.putExtra("enterType", 2);
                startActivity(intent);
            }
        });
    }

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }
}
