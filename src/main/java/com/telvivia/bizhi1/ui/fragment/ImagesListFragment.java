/*
 * Shows a three-column staggered grid of wallpapers filtered by server, category and color, with
 * pull-to-refresh and paged load-more. refresh resets to page 1, shows the bookArr read under a
 * key built from the three filters, and then calls getData. The finishedBlock of that request
 * replaces the list for page 1 and stores that response, or appends later pages. Scroll events are
 * turned into up or down signals for an optional HomeFragmentListener, and an item click opens
 * WallpaperActivity at that position.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.ui.act.WallpaperActivity;
import com.telvivia.bizhi1.ui.adapter.ImageListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.DataRequest;
import com.example.guard.D;
import com.example.guard.F;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesListFragment extends SimpleFragment implements View.OnClickListener {
    @BindView(R.id.content_container)
    LinearLayout content_container;
    @BindView(R.id.reload_btn)
    Button reload_btn;
    @BindView(R.id.loading_progress)
    ProgressBar loading_progress;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refresh)
    RefreshLayout refresh;

    private DataRequest aRequest;
    private ImageListAdapter adapter;
    /**
     * Only server comes from the arguments; category and color stay null until reloadData sets
     * them, so the first load sends null for both, and its key ends in _null_null after the
     * server.
     */
    private String server, category, color;

    /**
     * One-based page shared by refresh, load-more and finishedBlock.
     */
    int page = 1;
    /**
     * Set only through setOnHomeFragmentListener; while it is null, scroll events are ignored.
     */
    HomeFragmentListener mListener;

    @Override
    protected int getLayout() {
        return R.layout.fragment_category;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (aRequest != null) {
            aRequest.cancel();
            aRequest = null;
        }
    }

    @Override
    protected void initEventAndData() {
        // The click listener is registered first, and onClick is called directly at the end of
        // this method to start the first load.
        reload_btn.setOnClickListener(this);

        server = getArguments().getString("server");

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                // Exceptions thrown while prefetching are logged and ignored
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        rv.setLayoutManager(layoutManager);
        adapter = new ImageListAdapter(new ArrayList<>());
        adapter.onAttachedToRecyclerView(rv);
        rv.setAdapter(adapter);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before getData so the request asks for the next page; an empty answer
                // lowers it again.
                page++;
                getData();
            }
        });
        refresh.setFooterHeight(150);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The full list is copied into StaticData, and the intent carries only the
                // position plus enterType 1.
                List data = adapter.getData();
                List<Map> list = new ArrayList<>();
                list.addAll(data);
                StaticData.setBookMapArr(list);
                Intent intent = new Intent(mContext, WallpaperActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("enterType", 1);
                startActivity(intent);
            }
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                System.out.println("onScrolled dx:" + dx + ",dy:" + dy);
                // Returns early when no listener is set; otherwise every event with a nonzero dy
                // is reported, so the same direction repeats while a scroll goes on, and a dy of 0
                // reports nothing.
                if (mListener == null) return;

                // -1 when scrolling up, 1 when scrolling down
                if (dy < 0){
                    mListener.onScrollDirectionChangeTo(-1);
                } else if (dy > 0){
                    mListener.onScrollDirectionChangeTo(1);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }
        });

        onClick(reload_btn);
    }

    /**
     * The server argument is the only one read back in initEventAndData.
     */
    public static ImagesListFragment newInstance(String server) {
        Bundle args = new Bundle();
        args.putString("server", server);
        ImagesListFragment fragment = new ImagesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnHomeFragmentListener(HomeFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Replaces all three filters and reloads from page 1; the views and adapter from
     * initEventAndData must exist by then.
     */
    public void reloadData(String server, String category, String color) {
        this.server = server;
        this.category = category;
        this.color = color;
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_btn) {
            reload_btn.setVisibility(View.INVISIBLE);
            refresh();
        }
    }

    public void refresh() {
        page = 1;
        // Example: server "s", category "c" and color "r" give a key ending in _s_c_r;
        // finishedBlock writes page-1 responses under the same key, so the same filters show that
        // stored list before the network replies.
        Map categoryData = F.toMap(F.read(String.format(D.FILE_BIZHI_categoryDic, "壁纸_" + server + "_" + category + "_" + color)));
        List bookArr = F.getList(categoryData, "bookArr");
        adapter.setNewData(bookArr);
        if (F.len(bookArr) == 0) {
            loading_progress.setVisibility(View.VISIBLE);
        }
        getData();
    }

    private void getData() {
        // Any earlier request is cancelled, so a late response for old filters or an old page
        // cannot reach the list.
        if (aRequest != null) {
            aRequest.cancel();
            aRequest = null;
        }
        aRequest = new DataRequest();
        Map params = new HashMap();
        params.put("server", server);
        params.put("category", category);
        params.put("color", color);
        // Unset filters go in as null values, which a HashMap accepts.
        params.put("page", page);

        aRequest.getCategory(params);
        aRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map responseF) {
                // The spinner and both refresh indicators stop on every response, whatever kind of
                // request it answers.
                loading_progress.setVisibility(View.INVISIBLE);
                refresh.finishRefresh();
                refresh.finishLoadMore();

                List bookArr = F.getList(responseF, "bookArr");
                // Page 1 replaces the list and stores the response; later pages append, so 30
                // shown items plus a page of 30 give 60.
                if (F.len(bookArr) > 0) {
                    if (page == 1) {
                        adapter.setNewData(bookArr);
                        F.write(String.format(D.FILE_BIZHI_categoryDic, "壁纸_" + server + "_" + category + "_" + color), responseF);
                    } else {
                        adapter.addData(bookArr);
                    }
                } else if (page > 1) {
                    // the next load-more asks for the page that brought nothing again
                    page--;
                }

                // Only an empty list after the response shows the toast and the reload button; an
                // empty load-more page leaves the earlier items in place and shows neither.
                if (F.len(adapter.getData()) == 0) {
                    ToastUtils.showShort("加载错误");
                    reload_btn.setVisibility(View.VISIBLE);
                }
                // No request is pending after this, so onDestroyView has nothing to cancel.
                aRequest = null;
            }
        };
    }

    /**
     * Receives -1 for upward and 1 for downward scroll events from the grid, once per event rather
     * than once per change.
     */
    public interface HomeFragmentListener {
        void onScrollDirectionChangeTo(int scrollDirection);
    }
}
