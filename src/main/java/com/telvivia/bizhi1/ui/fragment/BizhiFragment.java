/*
 * Shows a paged set of image lists, one ImagesListFragment page per server name taken from a
 * category map, with a tab strip bound to the pager, a drag-sort list for reordering pages and a
 * dropdown of server, category and colour lists that reloads the current page. onResume builds
 * everything once, either from the map F.read returns or from a DataRequest answer, and both paths
 * go through createContentView. createContentView picks page titles from dragListData when it
 * holds a saved order, otherwise from the server keys. It then builds the tabs and fills serverDic
 * and colorDic, which the dropdown handlers and onPageSelected read afterwards. A finished drag
 * hands the new order to F.write and rebuilds the pages.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.ui.adapter.BizhiSubServerListAdapter;
import com.telvivia.bizhi1.ui.adapter.CategoryDragSortRecyclerAdapter;
import com.telvivia.bizhi1.ui.adapter.CategoryNavigatorAdapter;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Every view listener and callback the screen uses is implemented here, so tab taps, list taps,
 * page changes, scroll changes from the image pages and drag events all route back into this one
 * instance.
 */
public class BizhiFragment extends SimpleFragment implements View.OnClickListener, ImagesListFragment.HomeFragmentListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, CategoryNavigatorAdapter.CategoryNavigatorAdapterDelegate, CategoryDragSortRecyclerAdapter.StartDragListener {


    /**
     * Makes the setup in onResume run only once per instance even though onResume fires on every
     * return to the screen; shouldInit, declared outside this class, must also be true.
     */
    private boolean isInited = false;

    /***********  菜单  *************/
    @BindView(R.id.menu_container)
    LinearLayout menu_container;
    @BindView(R.id.edit_btn)
    ImageView edit_btn;
    @BindView(R.id.magic_indicator)
    MagicIndicator magic_indicator;
    @BindView(R.id.menu_indicator_1)
    ImageView menu_indicator_1;
    @BindView(R.id.menu_indicator_2)
    ImageView menu_indicator_2;

    @BindView(R.id.content_container)
    FrameLayout content_container;

    @BindView(R.id.subcategory_container)
    LinearLayout subcategory_container;
    @BindView(R.id.subcategory_title_container)
    LinearLayout subcategory_title_container;

    @BindView(R.id.server_text_bg)
    RelativeLayout server_text_bg;
    @BindView(R.id.server_text)
    TextView server_text;
    @BindView(R.id.category_text_bg)
    RelativeLayout category_text_bg;
    @BindView(R.id.category_text)
    TextView category_text;
    @BindView(R.id.color_text_bg)
    RelativeLayout color_text_bg;
    @BindView(R.id.color_text)
    TextView color_text;

    @BindView(R.id.list_container)
    FrameLayout list_container;
    @BindView(R.id.server_category_list_container)
    LinearLayout server_category_list_container;
    @BindView(R.id.server_list)
    ListView           server_list;
    @BindView(R.id.category_list)
    ListView           category_list;
    @BindView(R.id.color_list)
    ListView           color_list;


    /**
     * Rebuilt by createSubCategoryView: "serverArr" holds one map per server with "server" (its
     * name) and "categoryArr" (its category names), plus "serverKey" and "categoryKey". Null until
     * that method runs.
     */
    HashMap serverDic;
    /**
     * Rebuilt by createSubCategoryView with "colorKey" and "colorArr" (colour names), and left
     * without those keys when the map has no key without an underscore.
     */
    HashMap colorDic;

    @BindView(R.id.reload_btn)
    Button reload_btn;

    @BindView(R.id.loading_progress)
    ProgressBar loading_progress;

    @BindView(R.id.lv_drag_sort)
    RecyclerView lv_drag_sort;

    @BindView(R.id.vp)
    ViewPager vp;

    CommonNavigator commonNavigator;

    /**
     * Holds the tab titles in page order; onPageSelected, selectServerOfPage and the edit button
     * read them by page index.
     */
    CategoryNavigatorAdapter commonNavigatorAdapter;
    BizhiSubServerListAdapter serverListAdapter;
    BizhiSubServerListAdapter categoryListAdapter;
    BizhiSubServerListAdapter colorListAdapter;
    CategoryDragSortRecyclerAdapter dragSortListAdapter;
    BizhiCategoryFragmentAdapter vpFragmentAdapter;

    /**
     * Only one category request is kept; getData cancels the previous one before starting another.
     */
    DataRequest getCategoryRequest;

    /**
     * The arguments bundle is empty; all data comes from the stored map or the network later.
     */
    public static BizhiFragment newInstance() {
        Bundle         args     = new Bundle();
        BizhiFragment fragment = new BizhiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_bizhi;
    }

    @Override
    protected void initEventAndData() {
    }

    /**
     * Does nothing while dragListData is empty. The adapter and the ItemTouchHelper are built on
     * the first call only; later calls just reload the adapter, so the one helper keeps serving
     * the same RecyclerView.
     */
    private void showMenuSortData() {

        if (this.dragListData.size() == 0) {
            return;
        }

        if (dragSortListAdapter == null) {
            dragSortListAdapter = new CategoryDragSortRecyclerAdapter(dragListData, mContext);
            dragSortListAdapter.setDraglistener(this);
            lv_drag_sort.setAdapter(dragSortListAdapter);
            lv_drag_sort.setLayoutManager(new LinearLayoutManager(mContext));

            lv_drag_sort.setAdapter(this.dragSortListAdapter);

            // Attaching the helper here means startDragItem can only be reached after this method
            // has run once.
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(lv_drag_sort);

        } else {
            dragSortListAdapter.reloadListData(this.dragListData);
        }

        lv_drag_sort.setVisibility(View.VISIBLE);
    }

    private ItemTouchHelper itemTouchHelper;//创建侧滑与拖放的Helper
    /**
     * Allows vertical drags only and no swipe directions; drags start either by long press or
     * through startDragItem.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);//拖拽

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Positions are read before the swap so the adapter and the list use the same pair;
            // for example a move from 2 to 3 turns [A,B,C,D] into [A,B,D,C].
            dragSortListAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            Collections.swap(BizhiFragment.this.dragListData,viewHolder.getAdapterPosition(),target.getAdapterPosition());

            // Returning true tells ItemTouchHelper the move was accepted, so it keeps reporting
            // further moves during the same drag.
            return true;
        }


        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        // Runs when a drag ends. The order is handed to F.write under the same name onResume reads
        // back into dragListData, so it survives a restart, and the pages and tabs are rebuilt
        // right away in the new order.
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            F.log("Diy:clearView:"+viewHolder.getAdapterPosition());
            dragSortListAdapter.reloadListData(dragListData);

            String sortedCategoryFile = D.FILE_BIZHI_sortedCategoryArrDic;
            F.write(sortedCategoryFile, dragListData);



            String filename = String.format(D.FILE_BIZHI_categoryDic, "壁纸");
            Object categoryJson = F.read(filename);
            Map categoryMap  = F.toMap(categoryJson);

            // dragListData is non-empty here, so createContentView builds the pages in the dragged
            // order rather than the server order.
            createContentView(categoryMap);

        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder currentViewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        }
    };

    /**
     * Hides every dropdown part, wires the click listeners, loads any saved page order, then
     * either builds the pages from the stored map or starts a load exactly as a tap on the reload
     * button would.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!shouldInit) {
            return;
        }

        if (isInited) {
            return;
        }

        isInited = true;


        content_container.setVisibility(View.VISIBLE);

        edit_btn.setOnClickListener(this);
        menu_indicator_1.setOnClickListener(this);
        menu_indicator_2.setOnClickListener(this);

        menu_indicator_1.setVisibility(View.INVISIBLE);
        menu_indicator_2.setVisibility(View.INVISIBLE);

        subcategory_container.setVisibility(View.INVISIBLE);
        subcategory_title_container.setVisibility(View.INVISIBLE);
        list_container.setVisibility(View.INVISIBLE);
        server_category_list_container.setVisibility(View.INVISIBLE);
        color_list.setVisibility(View.INVISIBLE);

        server_text.setOnClickListener(this);
        server_text_bg.setOnClickListener(this);
        category_text.setOnClickListener(this);
        category_text_bg.setOnClickListener(this);
        color_text.setOnClickListener(this);
        color_text_bg.setOnClickListener(this);

        list_container.setOnClickListener(this);
        reload_btn.setOnClickListener(this);


        String filename = String.format(D.FILE_BIZHI_categoryDic, "壁纸");
        Object categoryJson = F.read(filename);
        Map categoryMap  = F.toMap(categoryJson);

        String sortedCategoryFile = D.FILE_BIZHI_sortedCategoryArrDic;
        Object sortedCategoryJson = F.read(sortedCategoryFile);
        List sortedCategoryList  = F.toList(sortedCategoryJson);
        // The saved order is appended only when present; because this block runs once per
        // instance, dragListData never gets it twice.
        if (sortedCategoryList != null && sortedCategoryList.size()>0) {
            dragListData.addAll(sortedCategoryList);
        }

        if (categoryMap != null) {

            Map filterDic = F.getMap(categoryMap, "filterDic");

            List<String> serverArr = getServerArr(filterDic);

            // A stored map without any server keys is treated like no stored map, so a fresh
            // request is made.
            if ( F.len(serverArr)  == 0 ){

                onClick(reload_btn);

            } else {
                // The reload button and the spinner stay hidden only on this path; the reload path
                // sets them itself.
                reload_btn.setVisibility(View.INVISIBLE);
                loading_progress.setVisibility(View.INVISIBLE);

                createContentView(categoryMap);
            }

        } else {

            onClick(reload_btn);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending category request when the view is destroyed.
        if (getCategoryRequest != null) {
            getCategoryRequest.cancel();
        }
    }

    /**
     * A tab tap switches the page and closes the dropdown; the pager then also calls
     * onPageSelected.
     */
    @Override
    public void categoryClicked(int pos) {
        vp.setCurrentItem(pos);
        hideSubCategoryView();
    }

    /**
     * Dispatches on the clicked view's id; onResume also calls this directly with reload_btn to
     * start a load.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.edit_btn) {

            // The edit button toggles the drag-sort list, and its arrow image shows which state it
            // is in.
            if (lv_drag_sort.getVisibility() == View.VISIBLE) {
                edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_down));
                lv_drag_sort.setVisibility(View.INVISIBLE);

                menu_indicator_2.setVisibility(View.VISIBLE);
            } else {

                // With no saved order the sort list is seeded from the current tab titles, so it
                // starts in page order; when there are no tabs yet nothing opens and the arrow
                // stays unchanged.
                if (dragListData.size() == 0) {
                    if (commonNavigatorAdapter != null && commonNavigatorAdapter.getmData() != null && commonNavigatorAdapter.getmData().size() > 0) {
                        List<String> subList = commonNavigatorAdapter.getmData();
                        dragListData.addAll(subList);

                        showMenuSortData();
                        edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_up));
                    }
                } else {
                    showMenuSortData();
                    edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_up));
                }

                // The dropdown is closed and the second indicator hidden even when the seeding
                // above found no tabs.
                hideSubCategoryView();
                menu_indicator_2.setVisibility(View.INVISIBLE);
            }

        } else if (v.getId() == R.id.reload_btn) {

            reload_btn.setVisibility(View.INVISIBLE);
            loading_progress.setVisibility(View.VISIBLE);

            this.getData();

        } else if (v.getId() == R.id.menu_indicator_1) {

            magic_indicator.setVisibility(View.VISIBLE);
            menu_container.setVisibility(View.VISIBLE);
            menu_indicator_1.setVisibility(View.INVISIBLE);


        } else if (v.getId() == R.id.menu_indicator_2) {

            // Closes the sort list first so it and the dropdown are never open together.
            if (lv_drag_sort.getVisibility() == View.VISIBLE) {
                edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_down));
                lv_drag_sort.setVisibility(View.INVISIBLE);
            }


            magic_indicator.setVisibility(View.VISIBLE);
            menu_container.setVisibility(View.VISIBLE);
            menu_indicator_1.setVisibility(View.INVISIBLE);
            menu_indicator_2.setVisibility(View.INVISIBLE);

            showServerCategoryListView();

            server_text_bg.setBackgroundResource(R.color.category_server_bg);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_dropdown_active);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            server_text.setCompoundDrawables(null,null, drawable, null);


            // Points the dropdown at the server of the page being shown, which also refreshes the
            // category list.
            selectServerOfPage(vp.getCurrentItem());

        } else if (v.getId() == R.id.server_text || v.getId() == R.id.server_text_bg) {
            // Exactly one header gets the highlighted background and the active arrow; the other
            // two are reset to white and the normal arrow.
            server_text_bg.setBackgroundResource(R.color.category_server_bg);
            category_text_bg.setBackgroundResource(R.color.white);
            color_text_bg.setBackgroundResource(R.color.white);

            showServerCategoryListView();

            // setCompoundDrawables draws nothing for a drawable without bounds, so each arrow gets
            // bounds of its own minimum size first.
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_dropdown_active);
            Drawable drawableNormal = getResources().getDrawable(R.mipmap.ic_dropdown_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            drawableNormal.setBounds(0, 0, drawableNormal.getMinimumWidth(), drawableNormal.getMinimumHeight());
            server_text.setCompoundDrawables(null,null, drawable, null);
            category_text.setCompoundDrawables(null,null, drawableNormal, null);
            color_text.setCompoundDrawables(null,null, drawableNormal, null);

        } else if (v.getId() == R.id.category_text || v.getId() == R.id.category_text_bg) {

            server_text_bg.setBackgroundResource(R.color.white);
            category_text_bg.setBackgroundResource(R.color.category_server_bg);
            color_text_bg.setBackgroundResource(R.color.white);

            showServerCategoryListView();

            Drawable drawable = getResources().getDrawable(R.mipmap.ic_dropdown_active);
            Drawable drawableNormal = getResources().getDrawable(R.mipmap.ic_dropdown_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            drawableNormal.setBounds(0, 0, drawableNormal.getMinimumWidth(), drawableNormal.getMinimumHeight());
            server_text.setCompoundDrawables(null,null, drawableNormal, null);
            category_text.setCompoundDrawables(null,null, drawable, null);
            color_text.setCompoundDrawables(null,null, drawableNormal, null);
        } else if (v.getId() == R.id.color_text || v.getId() == R.id.color_text_bg) {
            server_text_bg.setBackgroundResource(R.color.white);
            category_text_bg.setBackgroundResource(R.color.white);
            color_text_bg.setBackgroundResource(R.color.category_server_bg);

            // The colour header shows the colour list in place of the server and category lists.
            showColorListView();

            Drawable drawable = getResources().getDrawable(R.mipmap.ic_dropdown_active);
            Drawable drawableNormal = getResources().getDrawable(R.mipmap.ic_dropdown_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            drawableNormal.setBounds(0, 0, drawableNormal.getMinimumWidth(), drawableNormal.getMinimumHeight());
            server_text.setCompoundDrawables(null,null, drawableNormal, null);
            category_text.setCompoundDrawables(null,null, drawableNormal, null);
            color_text.setCompoundDrawables(null,null, drawable, null);
        } else if (v.getId() == R.id.list_container) {
            // A tap on the backdrop around the lists closes them without changing any filter.
            hideSubCategoryListView();
        }


    }

    /**
     * Cancels any earlier request, starts a category request, and handles the answer in
     * finishedBlock.
     */
    private void getData() {

        if (getCategoryRequest != null) {
            getCategoryRequest.cancel();
        }
        getCategoryRequest = new DataRequest();

        HashMap params = new HashMap();
        getCategoryRequest.getCategory(params);
        getCategoryRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map responseData) {

                // The spinner is hidden on every answer; the reload button comes back through
                // createContentView when the answer has no servers.
                BizhiFragment.this.loading_progress.setVisibility(View.INVISIBLE);

                String filename = String.format(D.FILE_BIZHI_categoryDic, "壁纸");
                List categoryArr = F.getList(responseData, "categoryArr");

                // The answer is handed to F.write only when it has a non-empty "categoryArr", so
                // an empty answer leaves the earlier stored map as it was.
                if ( F.len(categoryArr) > 0){
                    F.write(filename, responseData);
                }

                createContentView(responseData);
            }
        };
    }

    /**
     * Returns the keys of the map's "server_category" entry in the LinkedTreeMap's insertion
     * order, or an empty list when that entry is absent; a non-LinkedTreeMap value makes the cast
     * throw ClassCastException.
     */
    private List<String> getServerArr(Map categoryMap){
        List<String> serverArr = new ArrayList<>();
        LinkedTreeMap server_category = (LinkedTreeMap) categoryMap.get("server_category");
        if (server_category != null) {

            for (Map.Entry<String, String> entry : ((LinkedTreeMap<String, String>) server_category).entrySet()) {
                String server = entry.getKey();
                serverArr.add(server);
            }

        }

        return serverArr;
    }

    /**
     * Builds one ImagesListFragment per page title, using the saved order when dragListData is
     * non-empty, otherwise the server keys. For example servers [A,B,C] with a saved order [C,A,B]
     * give pages C, A, B. The pager adapter is created once and reloaded afterwards, then the tabs
     * and the dropdown lists are rebuilt.
     */
    private void createContentView(Map responseData) {

        Map filterDic = F.getMap(responseData, "filterDic");

        List<String> serverArr = getServerArr(filterDic);


        // No servers means nothing usable: the reload button returns, a short toast is shown, and
        // the existing pages stay as they are.
        if (F.len(serverArr) == 0) {
            reload_btn.setVisibility(View.VISIBLE);
            ToastUtils.showShort("加载失败");
            return;
        }

        List<Fragment> fragments = new ArrayList<>();

        if ( dragListData.size() > 0){

            for (int i=0; i< dragListData.size(); i++) {
                ImagesListFragment homeFragment = ImagesListFragment.newInstance(F.getStr(dragListData, i));
                homeFragment.setOnHomeFragmentListener(this);
                fragments.add(homeFragment);
            }

            if (vpFragmentAdapter == null) {
                // mContext is cast to AppCompatActivity, and the pages are kept in that activity's
                // fragment manager.
                vpFragmentAdapter = new BizhiCategoryFragmentAdapter(((AppCompatActivity) mContext).getSupportFragmentManager(), fragments);
                vp.setAdapter(vpFragmentAdapter);
                vp.addOnPageChangeListener(this);
            } else {
                vpFragmentAdapter.reloadData(fragments);
            }

            initMagicIndicator(dragListData);
        } else {

            for (int i=0; i< serverArr.size(); i++) {
                ImagesListFragment homeFragment = ImagesListFragment.newInstance(F.getStr(serverArr, i));
                homeFragment.setOnHomeFragmentListener(this);
                fragments.add(homeFragment);
            }

            if (vpFragmentAdapter == null) {
                vpFragmentAdapter = new BizhiCategoryFragmentAdapter(((AppCompatActivity) mContext).getSupportFragmentManager(), fragments);
                vp.setAdapter(vpFragmentAdapter);
                vp.addOnPageChangeListener(this);
            } else {
                vpFragmentAdapter.reloadData(fragments);
            }

            // serverArr is non-empty here because of the check above, which initMagicIndicator
            // relies on.
            initMagicIndicator(serverArr);
        }

        // filterDic is the same map the server keys came from, so the dropdown lists match the
        // pages built above.
        createSubCategoryView(filterDic);
    }


    /**
     * Any scroll direction hides the tab bar, the menu and the dropdown, and shows the two
     * indicator buttons that bring them back.
     */
    @Override
    public void onScrollDirectionChangeTo(int direction) {
        if (magic_indicator.getVisibility() == View.VISIBLE) {
            magic_indicator.setVisibility(View.INVISIBLE);
            menu_container.setVisibility(View.INVISIBLE);
        }

        if (menu_indicator_1.getVisibility() == View.INVISIBLE) {
            menu_indicator_1.setVisibility(View.VISIBLE);
        }
        if (menu_indicator_2.getVisibility() == View.INVISIBLE) {
            menu_indicator_2.setVisibility(View.VISIBLE);
        }

        if (subcategory_container.getVisibility() == View.VISIBLE) {
            subcategory_container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        hideSubCategoryView();
        // The dropdown's server and category follow the page shown, as the colour reload sends them.
        server_text.setText(commonNavigatorAdapter.getmData().get(position));
        selectServerOfPage(position);
    }

    /** Selects the page's server in the dropdown as a tap on it does, which shows its first category. */
    private void selectServerOfPage(int page) {
        // Defaults to the page index, which matches when the pages follow the server order; a
        // later match in the loop overrides an earlier one.
        int index = page;
        // With a saved order the pages follow dragListData, so the page's server is found by
        // name in the server list.
        List serverArr = (List) serverDic.get("serverArr");
        for (int i = 0; i < serverArr.size(); i++) {
            // For example pages [C,A,B] and servers [A,B,C]: page 0 is titled C, so index becomes
            // 2.
            if (F.getStr(serverArr.get(i), "server").equals(commonNavigatorAdapter.getmData().get(page))) index = i;
        }
        // Only the position is used by the server branch of onItemClick, so the null view and zero
        // id carry no meaning.
        onItemClick(server_list, null, index, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Every key containing an underscore is split at the first one, so "a_b_c" gives "a" and
     * "b_c". Each such key rebuilds serverDic and the server list, and every other key rebuilds
     * colorDic and the colour list, so when several keys of one kind exist the last one iterated
     * wins.
     */
    void createSubCategoryView(Map categoryDic) {

        menu_indicator_2.setVisibility(View.VISIBLE);

        serverDic = new HashMap();
        colorDic = new HashMap();

        // keys of the form "server_category" describe the server list, other keys the color list
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) categoryDic).entrySet()) {
            String key = entry.getKey();
            if (key.contains("_")) {
                int first = key.indexOf("_");
                String serverKey = key.substring(0, first);
                String categoryKey = key.substring(first + 1);

                if (serverKey == null || categoryKey == null) {
                    continue;
                }

                ArrayList serverArr = new ArrayList();
                LinkedTreeMap server = (LinkedTreeMap) categoryDic.get(key);
                if (server == null) {
                    continue;
                }

                serverDic.put("serverArr", serverArr);
                serverDic.put("serverKey", serverKey);
                serverDic.put("categoryKey", categoryKey);

                // Each server's value must be a map whose "category" entry is itself a map; its
                // keys become that server's category names, in insertion order.
                for (Map.Entry<String, String> entry1 : ((LinkedTreeMap<String, String>) server).entrySet()) {
                    String server1 =  entry1.getKey();
                    HashMap serverMap = new HashMap();
                    serverArr.add(serverMap);
                    serverMap.put("server", server1);

                    ArrayList categoryArr = new ArrayList();
                    serverMap.put("categoryArr", categoryArr);

                    LinkedTreeMap category = (LinkedTreeMap) server.get(server1);
                    LinkedTreeMap categoryArr1 = (LinkedTreeMap) category.get("category");

                    for (Map.Entry<String, String> entry2 : ((LinkedTreeMap<String, String>) categoryArr1).entrySet()) {
                        String category1 = entry2.getKey();
                        categoryArr.add(category1);
                    }
                }

                // The server and category lists get half the screen width each and the colour list
                // the full width, so the first two sit side by side.
                serverListAdapter = new BizhiSubServerListAdapter(serverDic, mContext, D.WIDTH_SCREEN() / 2, BizhiSubServerListAdapter.SubCategoryType.SubCategoryTypeServer);
                serverListAdapter.setSelectedIndex(0);
                server_list.setAdapter(serverListAdapter);
                server_list.setOnItemClickListener(this);

                // The first server is shown in the header and its categories are loaded, matching
                // the selected index of zero set above.
                if (serverArr.size() > 0) {
                    HashMap serverMap = (HashMap) serverArr.get(0);
                    String server1 = (String) serverMap.get("server");
                    server_text.setText(server1);
                    ArrayList categoryArr = (ArrayList) serverMap.get("categoryArr");
                    reloadCategoryListData(categoryArr);
                }
            } else {

                ArrayList colorArr = new ArrayList();
                LinkedTreeMap server = (LinkedTreeMap) categoryDic.get(key);
                if (server == null) {
                    continue;
                }

                colorDic.put("colorKey", key);
                colorDic.put("colorArr", colorArr);

                for (Map.Entry<String, String> entry2 : ((LinkedTreeMap<String, String>) server).entrySet()) {
                    String color = entry2.getKey();
                    colorArr.add(color);
                }

                colorListAdapter = new BizhiSubServerListAdapter(colorArr, mContext, D.WIDTH_SCREEN(), BizhiSubServerListAdapter.SubCategoryType.SubCategoryTypeColor);
                color_list.setAdapter(colorListAdapter);
                color_list.setOnItemClickListener(this);
            }
        }

    }

    /**
     * Dispatches on the list that was tapped; selectServerOfPage also calls this for the server
     * list without a real tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == R.id.color_list) {

            ArrayList colorArr = (ArrayList) colorDic.get("colorArr");
            String color = (String) colorArr.get(position);

            color_text.setText(color);

            hideSubCategoryListView();

            reloadCurFragmentData();

        } else if (parent.getId() == R.id.server_list) {
            // Selecting a server only updates the dropdown: it shows that server's first category
            // in the header and loads its categories, but changes neither the page nor the data.
            serverListAdapter.setSelectedIndex(position);
            serverListAdapter.notifyDataSetChanged();

            ArrayList serverArr = (ArrayList) serverDic.get("serverArr");
            HashMap serverMap = (HashMap) serverArr.get(position);
            ArrayList categoryArr = (ArrayList) serverMap.get("categoryArr");

            if (categoryArr.size() > 0) {
                String category = F.toString(categoryArr.get(0));
                category_text.setText(category);
            }


            reloadCategoryListData(categoryArr);

        } else if (parent.getId() == R.id.category_list) {
            String category = F.toString(categoryListAdapter.getData().get(position));

            // The selected index comes from the server list, so a category can only be picked for
            // the server highlighted there.
            int index = this.serverListAdapter.getSelectedIndex();

            String server = this.serverListAdapter.getSelectedServerTitle();

            server_text.setText(server);


            // With a saved order the page is found by server name; for example server A with pages
            // [C,A,B] selects page 1. If the name is missing, the server's index is used.
            if ( this.dragListData != null && this.dragListData.size() > 0 ){

                int findIndex = index;

                for (int i = 0; i < this.dragListData.size(); i++) {
                    String item = this.dragListData.get(i);
                    if ( server.equals(item) ) {
                        findIndex =i;
                        break;
                    }

                }

                vp.setCurrentItem(findIndex);

            } else {
                vp.setCurrentItem(index);
            }
            // Set after the page change, which shows the server's first category.
            category_text.setText(category);


            menu_indicator_2.setVisibility(View.VISIBLE);

            // A category choice resets the colour header to the first colour; with no colour list
            // the colour text keeps its old value.
            ArrayList colorArr = (ArrayList) colorDic.get("colorArr");

            if (colorArr != null && colorArr.size() > 0) {
                String color =(String) colorArr.get(0);
                color_text.setText(color);
            }

            hideSubCategoryListView();

            // Runs after the page change so the page that receives the filters is the one now
            // shown.
            reloadCurFragmentData();
        }
    }

    /**
     * Reloads the current page with its server name taken from dragListData and no category or
     * colour; it returns early when the current page lies beyond dragListData.
     */
    private void reloadCurFragmentDataForEditSort() {

        ImagesListFragment ImagesListFragment = (ImagesListFragment) ((BizhiCategoryFragmentAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());

        if (this.dragListData == null || vp.getCurrentItem() >= this.dragListData.size() ){
            return;
        }

        String server = this.dragListData.get(vp.getCurrentItem());

        ImagesListFragment.reloadData(server, null, null);
    }

    /**
     * The three header texts are the filters, so callers must set them before calling; the page
     * comes from the adapter's own list rather than the fragment manager.
     */
    private void reloadCurFragmentData() {

        ImagesListFragment ImagesListFragment = (ImagesListFragment) ((BizhiCategoryFragmentAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
        ImagesListFragment.reloadData(server_text.getText().toString(), category_text.getText().toString(), color_text.getText().toString());
    }

    /**
     * The category adapter is built once and then refilled, so the list keeps its click listener
     * across servers.
     */
    private void reloadCategoryListData(ArrayList categoryArr) {

        if (categoryListAdapter == null) {
            categoryListAdapter = new BizhiSubServerListAdapter(categoryArr, mContext, D.WIDTH_SCREEN() / 2, BizhiSubServerListAdapter.SubCategoryType.SubCategoryTypeCategory);
            category_list.setAdapter(categoryListAdapter);
            category_list.setOnItemClickListener(this);
        } else {
            categoryListAdapter.reloadListData(categoryArr);
            categoryListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the whole dropdown, title bar included, and shows the indicator that reopens it.
     */
    private void hideSubCategoryView() {
        menu_indicator_2.setVisibility(View.VISIBLE);
        subcategory_container.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the server and category lists together and hides the colour list; showColorListView
     * does the reverse.
     */
    private void showServerCategoryListView() {

        subcategory_container.setVisibility(View.VISIBLE);
        subcategory_title_container.setVisibility(View.VISIBLE);
        list_container.setVisibility(View.VISIBLE);
        server_category_list_container.setVisibility(View.VISIBLE);
        color_list.setVisibility(View.INVISIBLE);
    }
    private void showColorListView() {

        subcategory_container.setVisibility(View.VISIBLE);
        subcategory_title_container.setVisibility(View.VISIBLE);
        list_container.setVisibility(View.VISIBLE);
        server_category_list_container.setVisibility(View.INVISIBLE);
        color_list.setVisibility(View.VISIBLE);
    }
    /**
     * Closes the open list but keeps the title bar, resetting every header to white with the
     * normal arrow.
     */
    private void hideSubCategoryListView() {
        server_text_bg.setBackgroundResource(R.color.white);
        category_text_bg.setBackgroundResource(R.color.white);
        color_text_bg.setBackgroundResource(R.color.white);

        Drawable drawableNormal = getResources().getDrawable(R.mipmap.ic_dropdown_normal);
        drawableNormal.setBounds(0, 0, drawableNormal.getMinimumWidth(), drawableNormal.getMinimumHeight());
        server_text.setCompoundDrawables(null,null, drawableNormal, null);
        category_text.setCompoundDrawables(null,null, drawableNormal, null);
        color_text.setCompoundDrawables(null,null, drawableNormal, null);

        subcategory_container.setVisibility(View.VISIBLE);
        subcategory_title_container.setVisibility(View.VISIBLE);
        list_container.setVisibility(View.INVISIBLE);
        server_category_list_container.setVisibility(View.INVISIBLE);
        color_list.setVisibility(View.INVISIBLE);

    }

    /**
     * Copies the titles into a new list so later swaps in dragListData don't change the tabs until
     * they are rebuilt. items.get(0) needs a non-empty list, and createContentView passes only
     * non-empty ones.
     */
    private void initMagicIndicator(List<String> items) {

        List<String> items1 = new ArrayList<>();
        items1.add(items.get(0));

        for ( int i=1; i< items.size(); i++) {

            items1.add(items.get(i));
        }

        this.magic_indicator.setBackgroundColor(Color.parseColor("#f7f7f7"));

        if (commonNavigator == null) {
            commonNavigator = new CommonNavigator(mContext);
        }
        if (commonNavigatorAdapter == null) {
            commonNavigatorAdapter = new CategoryNavigatorAdapter(items1, mContext);
            commonNavigatorAdapter.setDelegate(this);
        } else {
            commonNavigatorAdapter.reloadListData(items1);
        }

        commonNavigator.setAdapter(commonNavigatorAdapter);
        this.magic_indicator.setNavigator(commonNavigator);

        // Binding makes tab selection follow pager scrolls; tab taps reach the pager through
        // categoryClicked.
        ViewPagerHelper.bind(this.magic_indicator, vp);
    }


    //编辑目录--start
    List<String> dragListData = new ArrayList<>();
    /**
     * A row tap in the sort list closes it, moves to that page and reloads the page with only its
     * server name.
     */
    @Override
    public void dragItemClick(int position) {

        edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_down));
        lv_drag_sort.setVisibility(View.INVISIBLE);

        vp.setCurrentItem(position);

        hideSubCategoryView();


        reloadCurFragmentDataForEditSort();
    }

    /**
     * Starts a drag from the row's own handle; itemTouchHelper exists because the rows only appear
     * after showMenuSortData has run.
     */
    @Override
    public void startDragItem(RecyclerView.ViewHolder holder) {
        F.log("Diy:startDragItem:" + holder.getAdapterPosition() );

        itemTouchHelper.startDrag(holder);
    }
    //编辑目录--end

	
	class BizhiCategoryFragmentAdapter extends FragmentPagerAdapter {
        /**
         * The pages in order; getItem and getCount read this list directly.
         */
        List<Fragment> fragments;

        private FragmentManager fm;

        public BizhiCategoryFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.fm = fm;
        }

        /**
         * Removes the old pages and runs the transaction at once, so FragmentPagerAdapter, which
         * reuses a fragment it finds under a position's tag, creates the new list's fragments
         * instead of showing stale ones.
         */
        public void reloadData(List<Fragment> fragments) {

            if (this.fragments != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fm.executePendingTransactions();
            }

            this.fragments = fragments;

            // Together with POSITION_NONE below, this makes the pager drop and rebuild every page.
            notifyDataSetChanged();
        }



        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * 数据改变时重新加载ViewPager中的view
         */
        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on each data change, which forces the pager to fetch all
            // pages again from the new list.
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

}
