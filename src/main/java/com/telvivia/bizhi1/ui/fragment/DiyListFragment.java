/*
 * Shows a two-column staggered grid of items for one category, with pull-to-refresh and paged
 * load-more. refresh resets to page 1, fills the adapter with the bookArr read under a key built
 * from the category, and then calls getData. getData cancels any earlier request and starts a new
 * one; its finishedBlock replaces the list for page 1 and writes that response under the same key,
 * or appends later pages. The page field is shared by these paths: load-more raises it before
 * getData, and an empty later page lowers it again.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.ui.act.DiyItemActivity;
import com.telvivia.bizhi1.ui.act.PhotoVPAct;
import com.telvivia.bizhi1.ui.adapter.CategoryListAdapter;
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

public class DiyListFragment extends SimpleFragment implements View.OnClickListener {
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

    /**
     * The request currently in flight, or null once its response has been handled or it was
     * cancelled; at most one is kept, because getData cancels the old one first.
     */
    private DataRequest aRequest;
    private CategoryListAdapter adapter;
    /**
     * Read from the "category" argument in initEventAndData and replaced by reloadData; it goes
     * into both the request parameters and the storage key.
     */
    private String category;

    /**
     * One-based page of the current or next request; refresh sets it back to 1 and load-more
     * raises it.
     */
    int page = 1;

    @Override
    protected int getLayout() {
        return R.layout.fragment_category;
    }

    @Override
    protected void initEventAndData() {
        // getArguments() returns null unless the fragment was given arguments, as newInstance
        // does, so a fragment created any other way throws here.
        category = getArguments().getString("category");

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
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
        // With GAP_HANDLING_NONE the grid does not move items between columns to close gaps left
        // after scrolling.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv.setLayoutManager(layoutManager);
        adapter = new CategoryListAdapter(new ArrayList<>());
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
                // The page is raised before the request so getData asks for the next page;
                // finishedBlock lowers it again if that page comes back empty.
                page++;
                getData();
            }
        });
        refresh.setFooterHeight(150);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The whole current list, not just the clicked item, is copied and shared through
                // StaticData; only the position travels in the intent as "pos".
                List data = adapter.getData();
                List<Map> list = new ArrayList<>();
                list.addAll(data);
                StaticData.setBookMapArr(list);
                Intent intent = new Intent(mContext, PhotoVPAct.class);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A child-view click opens DiyItemActivity with just the clicked item's map,
                // passed through F.toJsonStr as the "data" extra.
                Map map = (Map) adapter.getData().get(position);

                Intent intent = new Intent(mContext, DiyItemActivity.class);
                intent.putExtra("data", F.toJsonStr(map));
                startActivity(intent);
            }
        });

        reload_btn.setOnClickListener(this);
        // Triggers the first load by the same path as a reload press: the button is hidden and
        // refresh runs.
        onClick(reload_btn);
    }

    public static DiyListFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        DiyListFragment fragment = new DiyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending request is cancelled because its callback works on views and the adapter of
        // a view that is now destroyed.
        if (aRequest != null) {
            aRequest.cancel();
            aRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_btn) {
            reload_btn.setVisibility(View.INVISIBLE);
            refresh();
        }
    }

    /**
     * Switches to another category and reloads from page 1; initEventAndData must have run first,
     * since refresh uses the adapter and views set up there.
     */
    public void reloadData(String category) {
        this.category = category;
        refresh();
    }

    public void refresh() {
        page = 1;
        // The key is D.FILE_BIZHI_categoryDic formatted with a fixed prefix plus the category, the
        // same key finishedBlock writes a page-1 response under; whatever bookArr it yields is
        // shown at once, before getData is called.
        Map categoryData = F.toMap(F.read(String.format(D.FILE_BIZHI_categoryDic, "发现_" + category)));
        List bookArr = F.getList(categoryData, "bookArr");
        adapter.setNewData(bookArr);
        // The spinner appears only when there is nothing to show in the meantime; finishedBlock
        // hides it again.
        if (F.len(bookArr) == 0) {
            loading_progress.setVisibility(View.VISIBLE);
        }
        getData();
    }

    private void getData() {
        // Cancelling the older request keeps a stale response from landing in the list, for
        // example a page-2 reply arriving after a refresh reset to page 1.
        if (aRequest != null) {
            aRequest.cancel();
            aRequest = null;
        }
        aRequest = new DataRequest();
        Map params = new HashMap();
        params.put("category", category);
        // page is copied into the parameters here, but finishedBlock reads the field again when
        // the response arrives, and that value decides whether the list is replaced or appended
        // to.
        params.put("page", page);

        aRequest.getDiyCategory(params);
        aRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map responseF) {
                // Both finish calls run on every response, so the header or footer stops spinning
                // whether the request came from a refresh or from a load-more.
                refresh.finishRefresh();
                refresh.finishLoadMore();
                loading_progress.setVisibility(View.INVISIBLE);

                List bookArr = F.getList(responseF, "bookArr");
                if (F.len(bookArr) > 0) {
                    // Example: page 1 with 20 items replaces the list and stores the response;
                    // page 2 with 20 more appends them, giving 40.
                    if (page == 1) {
                        adapter.setNewData(bookArr);
                        F.write(String.format(D.FILE_BIZHI_categoryDic, "发现_" + category), responseF);
                    } else {
                        adapter.addData(bookArr);
                    }
                } else if (page > 1) {
                    // the next load-more asks for the page that brought nothing again
                    page--;
                }

                // Checked after every response: the toast and the reload button appear only while
                // the list is still empty, such as after an empty first page with nothing stored
                // before.
                if (F.len(adapter.getData()) == 0) {
                    ToastUtils.showShort("加载错误");
                    reload_btn.setVisibility(View.VISIBLE);
                }
                // Clearing the field marks that no request is pending, so onDestroyView and the
                // next getData have nothing to cancel.
                aRequest = null;
            }
        };
    }
}
