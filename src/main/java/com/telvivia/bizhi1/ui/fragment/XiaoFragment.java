/*
 * Shows a filterable, paged list of books. On the first qualifying resume it builds a filter bar
 * from a cached category map, or from a fetched one when the cache has no server list, and then
 * fills the book list. Three selection fields (server, category, order) are shared by the request
 * code and the cache file names. Their setters also keep the header texts in step. Picking from a
 * dropdown updates these fields and calls reloadCurrentCategoryLocalData, which shows a cached
 * list or calls refreshData to fetch it. Pull-to-refresh restarts at page 1, load-more asks for
 * the next page, and tapping a book opens XiaoBookDetailActivity.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.ui.act.XiaoBookDetailActivity;
import com.telvivia.bizhi1.ui.adapter.BizhiSubServerListAdapter;
import com.telvivia.bizhi1.ui.adapter.XiaoBookListAdapter;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the click listener for the header tabs, the reload buttons and the dropdown overlay, and
 * as the item listener for the three dropdown ListViews. In each callback the view id decides
 * which branch runs.
 */
public class XiaoFragment extends SimpleFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @BindView(R.id.loading_progress)
    ProgressBar loading_progress;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refresh)
    RefreshLayout refresh;
    @BindView(R.id.reload_btn)
    Button reload_btn;
    /**
     * Holds the filter bar and the list. createContentView hides it when the category map has no
     * server list and shows reload_btn in its place.
     */
    @BindView(R.id.content_container) FrameLayout content_container;
    //小说二级分类
    @BindView(R.id.subcategory_container)  LinearLayout subcategory_container;
    @BindView(R.id.subcategory_title_container)  LinearLayout subcategory_title_container;
    @BindView(R.id.server_text_bg)  RelativeLayout server_text_bg;
    @BindView(R.id.server_text) TextView server_text;
    @BindView(R.id.category_text_bg)  RelativeLayout category_text_bg;
    @BindView(R.id.category_text) TextView category_text;
    @BindView(R.id.color_text_bg)  RelativeLayout color_text_bg;
    @BindView(R.id.color_text) TextView color_text;
    /**
     * Full-area overlay behind the dropdown lists. onClick treats a tap on it as a dismiss and
     * calls hideSubCategoryListView.
     */
    @BindView(R.id.category_list_container)  FrameLayout category_list_container;
    /**
     * Holds server_list and category_list side by side. Each of their adapters is given half the
     * screen width.
     */
    @BindView(R.id.server_category_list_container)  LinearLayout server_category_list_container;
    @BindView(R.id.server_list) ListView server_list;
    @BindView(R.id.category_list) ListView category_list;
    @BindView(R.id.color_list) ListView color_list;
    //reload list btn
    @BindView(R.id.reload_list_btn)  Button reload_list_btn;
    /**
     * Visible only while the adapter holds at least one book. Otherwise reload_list_btn is shown
     * in its place.
     */
    @BindView(R.id.book_content_container)  LinearLayout book_content_container;

    /**
     * 1-based page number for the next refreshData request. Pull-to-refresh and
     * reloadCurrentCategoryLocalData set it to 1, and load-more increments it before the request
     * is made.
     */
    int page = 1;
    /**
     * The list request currently in flight. It is kept so that the next refreshData, or a cache
     * hit in reloadCurrentCategoryLocalData, can cancel it.
     */
    private DataRequest dataRequest;
    /**
     * Rebuilt by createSubCategoryView. "serverArr" holds one map per server with "server" and
     * "categoryArr"; "serverKey" and "categoryKey" come from the split filter key. onItemClick
     * reads "serverArr" by list position.
     */
    HashMap serverDic;
    /**
     * Rebuilt by createSubCategoryView with "colorKey" (the order filter key) and "colorArr" (the
     * order names in iteration order). onItemClick reads "colorArr" by list position.
     */
    HashMap colorDic;
    XiaoBookListAdapter adapter;
    BizhiSubServerListAdapter serverListAdapter;
    BizhiSubServerListAdapter categoryListAdapter;
    BizhiSubServerListAdapter colorListAdapter;

    private String selectedServer;
    /**
     * Always change the selection through this setter, so that the header shows AbStrUtil.l10n of
     * the same value that is sent in requests and used in cache names.
     */
    private void setSelectedServer(String selectedServer_) {
        selectedServer = selectedServer_;
        String serverTitle = AbStrUtil.l10n(selectedServer);
        server_text.setText(serverTitle);
    }
    private String selectedCategory;
    /**
     * Like setSelectedServer, but for the category header; the raw value is what refreshData sends
     * as "category".
     */
    private void setSelectedCategory(String selectedCategory_) {
        selectedCategory = selectedCategory_;
        String categoryTitle = AbStrUtil.l10n(selectedCategory);
        category_text.setText(categoryTitle);
    }
    private String selectedOrder;
    /**
     * Like setSelectedServer, but for the order header, whose view is named color_text; the raw
     * value is sent as "order".
     */
    private void setSelectedOrder(String selectedOrder_) {
        selectedOrder = selectedOrder_;
        String colorTitle = AbStrUtil.l10n(selectedOrder);
        color_text.setText(colorTitle);
    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static XiaoFragment newInstance() {
        Bundle args = new Bundle();
        XiaoFragment fragment = new XiaoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xiao;
    }

    @Override
    protected void initEventAndData() {
        // One-column vertical staggered layout. The override catches exceptions thrown while
        // prefetching adjacent items and prints them, so a prefetch failure does not end the app.
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(
                1,
                StaggeredGridLayoutManager.VERTICAL
        ) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // With a single column, items are never moved to fill gaps.
        sglm.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv.setLayoutManager(sglm);
        DividerItemDecoration decoration1 = new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL);
        decoration1.setDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.default_line_gray)));
        rv.addItemDecoration(decoration1);
        // Starts empty. Rows arrive later through setNewData or addData in the request callbacks
        // and the cache paths.
        adapter = new XiaoBookListAdapter(new ArrayList<Map>());
        adapter.onAttachedToRecyclerView(rv);
        rv.setAdapter(adapter);

        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Pull-to-refresh asks again for page 1, and refreshData's callback then replaces
                // the list and rewrites the cache.
                XiaoFragment.this.page = 1;
                refreshData();
            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // The page is incremented before the request, so a response with page above 1 is
                // appended. Example: after pages 1 and 2, this asks for page 3.
                XiaoFragment.this.page++;
                refreshData();
            }
        });
        refresh.setFooterHeight(150);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's data is a Map. It is handed over twice: through StaticData and as a
                // JSON string extra under "bookMapString".
                Map m = (Map) adapter.getData().get(position);
                StaticData.setXiaoBookDic(m);
                Intent intent = new Intent(mContext, XiaoBookDetailActivity.class);
                intent.putExtra("bookMapString", new Gson().toJson(m));
                startActivity(intent);
            }
        });
    }

    /**
     * Makes the setup in onResume run once per fragment instance, even though onResume runs on
     * every resume.
     */
    private boolean isInited = false;
    @Override
    public void onResume() {
        super.onResume();
        // While shouldInit is false, isInited stays false, so the setup runs on a later resume
        // once shouldInit becomes true.
        if (!shouldInit) {
            return;
        }
        if (isInited) {
            return;
        }
        isInited = true;
        // The dropdown layers start hidden and only open from a header tap.
        content_container.setVisibility(View.VISIBLE);
        category_list_container.setVisibility(View.INVISIBLE);
        server_category_list_container.setVisibility(View.INVISIBLE);
        color_list.setVisibility(View.INVISIBLE);
        // Selections start empty. createSubCategoryView replaces them with the first server,
        // category and order once a category map is available.
        setSelectedServer("");
        setSelectedCategory("");
        setSelectedOrder("");
        // Each header is listened to on both its text and its background, so a tap anywhere on the
        // tab opens that tab's dropdown.
        server_text.setOnClickListener(this);
        server_text_bg.setOnClickListener(this);
        category_text.setOnClickListener(this);
        category_text_bg.setOnClickListener(this);
        color_text.setOnClickListener(this);
        color_text_bg.setOnClickListener(this);
        //click event for category_list_container
        category_list_container.setOnClickListener(this);
        reload_btn.setOnClickListener(this);
        reload_list_btn.setOnClickListener(this);

        //获取数据并创建contentView
        String _category = "小说";
        // This is the same name that getData writes to, so the read finds the category map from
        // the last successful getData.
        String fileName = String.format(D.FILE_XIAO_categoryDic, _category);
        Object jsonText = F.read(fileName);
        Map tmpMap = F.toMap(jsonText);
        // The cached map is used only if it is non-empty and its filterDic has at least one
        // server. Otherwise the code calls onClick(reload_btn), which hides the button, shows the
        // progress bar and calls getData.
        if (tmpMap == null || tmpMap.size() == 0) {
            this.onClick(reload_btn);
        } else {
            Map filterDic = F.getMap(tmpMap, "filterDic");
            List serverArr = getServerArr(filterDic);
            if (F.len(serverArr) == 0) {
                this.onClick(reload_btn);
            } else {
                // The spinner is hidden here because no request is made on this path.
                loading_progress.setVisibility(View.INVISIBLE);
                createContentView(tmpMap);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Fetches the whole category map again, including the filters.
        if (v.getId() == R.id.reload_btn) {
            reload_btn.setVisibility(View.INVISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            getData();
        } else if (v.getId() == R.id.reload_list_btn) {
            // Fetches only the book list for the current selections and page.
            reload_list_btn.setVisibility(View.INVISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            refreshData();
        } else if (v.getId() == R.id.server_text || v.getId() == R.id.server_text_bg) {
            // Each of the three header branches highlights its own tab, opens its dropdown, puts
            // ic_dropdown_active on its own text and puts ic_dropdown_normal on the other two.
            server_text_bg.setBackgroundResource(R.color.category_server_bg);
            category_text_bg.setBackgroundResource(R.color.white);
            color_text_bg.setBackgroundResource(R.color.white);
            showServerCategoryListView();
            Drawable drawableTop = getResources().getDrawable(R.mipmap.ic_dropdown_active);
            Drawable drawableTopActive = getResources().getDrawable(R.mipmap.ic_dropdown_normal);
            // setCompoundDrawables draws with the drawable's bounds, so the bounds must be set
            // first or the icon takes no space.
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
            drawableTopActive.setBounds(0, 0, drawableTopActive.getMinimumWidth(), drawableTopActive.getMinimumHeight());
            this.server_text.setCompoundDrawables(null, null, drawableTop, null);
            this.category_text.setCompoundDrawables(null, null, drawableTopActive, null);
            this.color_text.setCompoundDrawables(null, null, drawableTopActive, null);
        } else if (v.getId() == R.id.category_text || v.getId() == R.id.category_text_bg) {
            server_text_bg.setBackgroundResource(R.color.white);
            category_text_bg.setBackgroundResource(R.color.category_server_bg);
            color_text_bg.setBackgroundResource(R.color.white);
            showServerCategoryListView();
            Drawable drawableTop = getResources().getDrawable(R.mipmap.ic_dropdown_active);
            Drawable drawableTopActive = getResources().getDrawable(R.mipmap.ic_dropdown_normal);
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
            drawableTopActive.setBounds(0, 0, drawableTopActive.getMinimumWidth(), drawableTopActive.getMinimumHeight());
            this.server_text.setCompoundDrawables(null, null, drawableTopActive, null);
            this.category_text.setCompoundDrawables(null, null, drawableTop, null);
            this.color_text.setCompoundDrawables(null, null, drawableTopActive, null);
        } else if (v.getId() == R.id.color_text || v.getId() == R.id.color_text_bg) {
            server_text_bg.setBackgroundResource(R.color.white);
            category_text_bg.setBackgroundResource(R.color.white);
            color_text_bg.setBackgroundResource(R.color.category_server_bg);
            showColorListView();
            Drawable drawableTop = getResources().getDrawable(R.mipmap.ic_dropdown_active);
            Drawable drawableTopActive = getResources().getDrawable(R.mipmap.ic_dropdown_normal);
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
            drawableTopActive.setBounds(0, 0, drawableTopActive.getMinimumWidth(), drawableTopActive.getMinimumHeight());
            this.server_text.setCompoundDrawables(null, null, drawableTopActive, null);
            this.category_text.setCompoundDrawables(null, null, drawableTopActive, null);
            this.color_text.setCompoundDrawables(null, null, drawableTop, null);
        } else if (v.getId() == R.id.category_list_container) {
            hideSubCategoryListView();
        }
    }

    /**
     * Requests the category map with empty params through a local DataRequest kept apart from the
     * dataRequest field, so refreshData's cancel does not affect it.
     */
    private void getData() {
        String _category = "小说";
        DataRequest categoryRequest = new DataRequest();
        HashMap<String, Object> params = new HashMap<>();
        categoryRequest.getXiaoCategory(params);
        categoryRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map map) {
                // The response is written to the cache only when its filterDic has servers, so a
                // response without servers leaves the earlier cache in place. createContentView
                // then handles both cases, showing reload_btn when there are no servers.
                XiaoFragment.this.loading_progress.setVisibility(View.INVISIBLE);
                //写入本地
                String fileName = String.format(D.FILE_XIAO_categoryDic, _category);
                Map filterDic = F.getMap(map, "filterDic");
                List serverArr = getServerArr(filterDic);
                if (F.len(serverArr) > 0) {
                    F.write(fileName, map);
                }
                createContentView(map);
            }
        };
    }

    /**
     * The cache key joins the category with all three selections. For server "a", category "b" and
     * order "c" the name is FILE_XIAO_categoryDic_小说_a_b_c.json. A non-empty cached list is shown
     * without any request. Otherwise the list is fetched. Either way page is reset to 1, so the
     * next load-more asks for page 2 of this selection.
     */
    private void reloadCurrentCategoryLocalData() {
        //读取本地数据
        String fileName = String.format(D.FILE_XIAO_categoryDic, "小说" + "_" + selectedServer + "_" + selectedCategory  + "_" +  selectedOrder);
        // Runs the result of F.read through F.toMap and takes "bookArr" from it. A cache hit shows
        // that list without any request.
        Object jsonText = F.read(fileName);
        Map localMap = F.toMap(jsonText);
        List serverBooks = F.getList(localMap, "bookArr");
        page = 1;
        if (F.len(serverBooks) > 0) {
            // a request still out for the former selection must not add to this list
            if (dataRequest != null) {
                dataRequest.cancel();
                dataRequest = null;
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }
            adapter.setNewData(serverBooks);
            rv.scrollToPosition(0);
            reload_list_btn.setVisibility(View.INVISIBLE);
            loading_progress.setVisibility(View.INVISIBLE);
            book_content_container.setVisibility(View.VISIBLE);
        } else {
            // Cache miss: the list is hidden and the spinner shown until refreshData's callback
            // decides what to show.
            reload_list_btn.setVisibility(View.INVISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            book_content_container.setVisibility(View.INVISIBLE);
            refreshData();
        }
    }
    private void refreshData() {
        // Only one list request is kept at a time, so the request for an older selection or page
        // is cancelled before the new one starts.
        if (dataRequest != null) {
            dataRequest.cancel();
            dataRequest = null;
        }
        dataRequest = new DataRequest();
        HashMap<String, Object> params = new HashMap<>();
        // The selections are copied into locals, so the callback writes the cache under the
        // selection this request was made for, even if the user changes it before the response
        // arrives.
        String server = selectedServer;
        String category = selectedCategory;
        String order = selectedOrder;
        params.put("server", server);
        params.put("category", category);
        params.put("order", order);
        // Sent as a number; the page field is read again when the response arrives to choose
        // between replacing and appending.
        params.put("page", page);
        dataRequest.getXiaoCategory(params);
        // Both the refresh and load-more indicators are finished, because the same callback serves
        // pull-to-refresh, load-more and plain reloads.
        dataRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map map) {
                XiaoFragment.this.loading_progress.setVisibility(View.INVISIBLE);
                XiaoFragment.this.refresh.finishRefresh();
                XiaoFragment.this.refresh.finishLoadMore();
                //创建book列表
                List serverBooks = F.getList(map, "bookArr");
                if (F.len(serverBooks) > 0) {
                    // Only page 1 replaces the list, scrolls to the top and is written to the
                    // per-selection cache. Example: a page 3 response of 10 books is appended
                    // after the existing rows and is not cached.
                    if (XiaoFragment.this.page == 1) {
                        XiaoFragment.this.adapter.setNewData(serverBooks);
                        XiaoFragment.this.rv.scrollToPosition(0);
                        //写入本地
                        String fileName = String.format(D.FILE_XIAO_categoryDic, "小说" + "_" + server + "_" + category + "_" + order);
                        F.write(fileName, map);
                    } else {
                        XiaoFragment.this.adapter.addData(serverBooks);
                    }
                }
                // Visibility depends on the adapter's whole list, not on this response. An empty
                // load-more page leaves a non-empty list visible, while an empty list shows a
                // "加载错误" toast and reload_list_btn.
                if (F.len(XiaoFragment.this.adapter.getData()) == 0) {
                    ToastUtils.showShort("加载错误");
                    reload_list_btn.setVisibility(View.VISIBLE);
                    book_content_container.setVisibility(View.INVISIBLE);
                } else {
                    reload_list_btn.setVisibility(View.INVISIBLE);
                    book_content_container.setVisibility(View.VISIBLE);
                }
            }
        };
    }


    /**
     * 获取server数组
     */
    private List<String> getServerArr(Map filterDic) {
        // Collects the top-level keys of filterDic["server_category"] in the map's iteration
        // order. The list is empty when that key is absent, and filterDic must be non-null.
        List<String> serverArr = new ArrayList<String>();
        LinkedTreeMap linkedTree = (LinkedTreeMap) filterDic.get("server_category");
        if (linkedTree != null) {
            for(Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) linkedTree.entrySet()){
                String mapKey = entry.getKey();
                serverArr.add(mapKey);
            }
        }
        return serverArr;
    }

    /**
     * 创建小说列表
     */
    private void createContentView(Map map) {
        // Without servers the method returns early, before any filter lists or book rows are
        // built, and shows reload_btn with a "加载失败" toast.
        Map filterDic = F.getMap(map, "filterDic");
        List serverArr = getServerArr(filterDic);
        if (F.len(serverArr) == 0) {
            this.reload_btn.setVisibility(View.VISIBLE);
            this.content_container.setVisibility(View.INVISIBLE);
            ToastUtils.showShort("加载失败");
            return;
        }
        this.reload_btn.setVisibility(View.INVISIBLE);
        this.content_container.setVisibility(View.VISIBLE);
        //创建二级分类
        createSubCategoryView(filterDic);
        //创建小说列表
        refreshBookListView(map);
    }
    //创建二级分类
    void createSubCategoryView(Map filterDic) {
        // Both maps are replaced rather than cleared, so nothing from an earlier category map
        // survives a rebuild.
        serverDic = new HashMap();
        colorDic = new HashMap();
        for(Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) filterDic.entrySet()){
            String mapKey = entry.getKey();
            if (mapKey.contains("_")) {
                //server_category
                int _index1 = mapKey.indexOf("_");
                String serverKey = mapKey.substring(0, _index1);
                String categoryKey = mapKey.substring(_index1 + 1);
                if (serverKey == null || categoryKey == null) {
                    continue;
                }
                ArrayList serverArr = new ArrayList();
                LinkedTreeMap linkedTree = (LinkedTreeMap) filterDic.get(mapKey);
                if (linkedTree == null) {
                    continue;
                }
                // serverDic holds only one set of keys, so when several underscore keys exist, the
                // last one iterated wins.
                serverDic.put("serverArr", serverArr);
                serverDic.put("serverKey", serverKey);
                serverDic.put("categoryKey", categoryKey);
                for(Map.Entry<String, Object> subEntry : (Set<Map.Entry<String, Object>>) linkedTree.entrySet()){
                    String server_ = subEntry.getKey();
                    HashMap dic = new HashMap();
                    serverArr.add(dic);
                    dic.put("server", server_);
                    ArrayList categoryArr = new ArrayList();
                    dic.put("categoryArr", categoryArr);
                    // Every server entry must be a map with a "category" map; its keys become that
                    // server's category names, in order.
                    LinkedTreeMap serverTree = (LinkedTreeMap) linkedTree.get(server_);
                    LinkedTreeMap categoryTree = (LinkedTreeMap) serverTree.get("category");
                    for(Map.Entry<String, Object> categoryEntry : (Set<Map.Entry<String, Object>>) categoryTree.entrySet()) {
                        String category_ = categoryEntry.getKey();
                        categoryArr.add(category_);
                    }
                }
                // The server adapter starts with index 0 highlighted, to match the first server
                // selected just below.
                serverListAdapter = new BizhiSubServerListAdapter(serverDic, mContext, D.WIDTH_SCREEN()/2, BizhiSubServerListAdapter.SubCategoryType.SubCategoryTypeServer);
                serverListAdapter.setSelectedIndex(0);
                this.server_list.setAdapter(serverListAdapter);
                this.server_list.setOnItemClickListener(this);
                // The first server and its first category become the selection, and the category
                // list is filled with that server's categories.
                if (serverArr.size() > 0) {
                    HashMap dic = (HashMap) serverArr.get(0);
                    setSelectedServer((String) dic.get("server"));
                    ArrayList categoryArr = (ArrayList) dic.get("categoryArr");
                    if (categoryArr.size() > 0) {
                        setSelectedCategory(F.toString(categoryArr.get(0)));
                    }
                    reloadCategoryListData(categoryArr);
                }
            } else {
                //order
                ArrayList orderArr = new ArrayList();
                LinkedTreeMap linkedTree = (LinkedTreeMap) filterDic.get(mapKey);
                if (linkedTree == null) {
                    continue;
                }
                colorDic.put("colorKey", mapKey);
                colorDic.put("colorArr", orderArr);
                for(Map.Entry<String, Object> subEntry : (Set<Map.Entry<String, Object>>) linkedTree.entrySet()){
                    String order_ = subEntry.getKey();
                    orderArr.add(order_);
                }
                if (orderArr.size() > 0) {
                    setSelectedOrder(F.toString(orderArr.get(0)));
                } else {
                    setSelectedOrder("");
                }
                // The order list gets the full screen width, while the server and category lists
                // get half each.
                colorListAdapter = new BizhiSubServerListAdapter(orderArr, mContext, D.WIDTH_SCREEN(), BizhiSubServerListAdapter.SubCategoryType.SubCategoryTypeColor);
                this.color_list.setAdapter(colorListAdapter);
                this.color_list.setOnItemClickListener(this);
            }
        }
    }
    //创建小说列表
    void refreshBookListView(Map bookMap) {
        // Shows the "bookArr" of the category map as page 1. Unlike refreshData, this path does
        // not write the per-selection cache.
        List bookList = F.getList(bookMap,  "bookArr");
        if (bookList.size() == 0) {
            reload_list_btn.setVisibility(View.VISIBLE);
            book_content_container.setVisibility(View.INVISIBLE);
        } else {
            reload_list_btn.setVisibility(View.INVISIBLE);
            book_content_container.setVisibility(View.VISIBLE);
            this.adapter.setNewData(bookList);
            rv.scrollToPosition(0);
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking an order keeps the server and category, closes the dropdowns and reloads from
        // cache or network.
        if (parent.getId() == R.id.color_list) {
            ArrayList orderArr = (ArrayList) colorDic.get("colorArr");
            setSelectedOrder((String) orderArr.get(position));
            hideSubCategoryListView();
            reloadCurrentCategoryLocalData();
        } else if (parent.getId() == R.id.server_list) {
            // Picking a server only moves the highlight and swaps in its categories. The category
            // header changes at once, but selectedServer stays unchanged until a category is
            // picked, and the dropdown stays open.
            serverListAdapter.setSelectedIndex(position);
            serverListAdapter.notifyDataSetChanged();
            ArrayList serverArr = (ArrayList) serverDic.get("serverArr");
            HashMap serverMap = (HashMap) serverArr.get(position);
            ArrayList categoryArr = (ArrayList) serverMap.get("categoryArr");
            if (categoryArr.size() > 0) {
                setSelectedCategory(F.toString(categoryArr.get(0)));
            }
            reloadCategoryListData(categoryArr);
        } else if (parent.getId() == R.id.category_list) {
            // The server is taken from the adapter's highlighted row, and the order goes back to
            // the first entry. Example: highlight server 2, then tap category "x"; the selection
            // becomes that server's title, "x" and order 0.
            setSelectedCategory(F.toString(categoryListAdapter.getData().get(position)));
            setSelectedServer(serverListAdapter.getSelectedServerTitle());
            ArrayList orderArr = (ArrayList) colorDic.get("colorArr");
            if (orderArr != null && orderArr.size() > 0) {
                setSelectedOrder((String) orderArr.get(0));
            }
            hideSubCategoryListView();
            reloadCurrentCategoryLocalData();
        }
    }
    //重载category list数据
    private void reloadCategoryListData(ArrayList categoryArr) {
        if (categoryListAdapter == null) {
            categoryListAdapter = new BizhiSubServerListAdapter(categoryArr, mContext, D.WIDTH_SCREEN()/2, BizhiSubServerListAdapter.SubCategoryType.SubCategoryTypeCategory);
            this.category_list.setAdapter(categoryListAdapter);
            this.category_list.setOnItemClickListener(this);
        } else {
            categoryListAdapter.reloadListData(categoryArr);
            categoryListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The server and category lists and color_list share the overlay container. Only one of the
     * two groups is visible at a time.
     */
    private void showServerCategoryListView() {
        this.subcategory_container.setVisibility(View.VISIBLE);
        this.subcategory_title_container.setVisibility(View.VISIBLE);
        this.category_list_container.setVisibility(View.VISIBLE);
        this.server_category_list_container.setVisibility(View.VISIBLE);
        this.color_list.setVisibility(View.INVISIBLE);
    }
    private void showColorListView() {
        this.subcategory_container.setVisibility(View.VISIBLE);
        this.subcategory_title_container.setVisibility(View.VISIBLE);
        this.category_list_container.setVisibility(View.VISIBLE);
        this.server_category_list_container.setVisibility(View.INVISIBLE);
        this.color_list.setVisibility(View.VISIBLE);
    }
    /**
     * Closes both dropdown groups and resets all tab backgrounds and arrows, while the header bar
     * itself stays visible.
     */
    private void hideSubCategoryListView() {
        this.server_text_bg.setBackgroundResource(R.color.white);
        this.category_text_bg.setBackgroundResource(R.color.white);
        this.color_text_bg.setBackgroundResource(R.color.white);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_dropdown_normal);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.server_text.setCompoundDrawables(null, null, drawable, null);
        this.category_text.setCompoundDrawables(null, null, drawable, null);
        this.color_text.setCompoundDrawables(null, null, drawable, null);
        this.subcategory_container.setVisibility(View.VISIBLE);
        this.subcategory_title_container.setVisibility(View.VISIBLE);
        this.category_list_container.setVisibility(View.INVISIBLE);
        this.server_category_list_container.setVisibility(View.INVISIBLE);
        this.color_list.setVisibility(View.INVISIBLE);
    }
}
