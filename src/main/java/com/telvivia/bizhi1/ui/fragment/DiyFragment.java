/*
 * Shows categories as pages of a ViewPager with a tab indicator, and lets the user reorder the
 * categories by dragging. On the first qualifying resume it reads a cached category map and any
 * saved order from files through F. An empty cache triggers a fetch through DataRequest, whose
 * callback writes the new map to the cache. createContentView builds one DiyListFragment per
 * category name and then refreshes the indicator. It takes the saved order in dragListData when
 * that is non-empty and the map's categoryArr otherwise. Dragging in lv_drag_sort reorders
 * dragListData, and when a drag ends the order is saved and the pages are rebuilt.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.ui.adapter.CategoryDragSortRecyclerAdapter;
import com.telvivia.bizhi1.ui.adapter.CategoryNavigatorAdapter;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.DataRequest;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * DIY页面
 */
public class DiyFragment extends SimpleFragment implements View.OnClickListener, CategoryNavigatorAdapter.CategoryNavigatorAdapterDelegate, CategoryDragSortRecyclerAdapter.StartDragListener {

    @BindView(R.id.menu_container)
    LinearLayout menu_container;
    /**
     * Category names in the user's order. It is filled from the saved file on first resume, or
     * from the indicator titles when the edit list first opens. While it is empty, pages follow
     * the server's categoryArr.
     */
    List<String> dragListData = new ArrayList<String>();
    @BindView(R.id.lv_drag_sort)
    RecyclerView lv_drag_sort;
    CategoryDragSortRecyclerAdapter dragSortListAdapter;
    @BindView(R.id.edit_btn)
    ImageView edit_btn;
    @BindView(R.id.discovery_vp)
    ViewPager discovery_vp;
    @BindView(R.id.discovery_indicator)
    MagicIndicator discovery_indicator;
    CommonNavigator commonNavigator;
    CategoryNavigatorAdapter commonNavigatorAdapter;
    CategoryFragmentAdapter vpFragmentAdapter;
    @BindView(R.id.reload_btn)
    Button reload_btn;
    @BindView(R.id.loading_progress)
    ProgressBar loading_progress;
    /**
     * Set on the first qualifying onResume, so listeners, cache reads and page building happen
     * once per fragment instance.
     */
    private boolean isInited = false;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Drives lv_drag_sort. A long press starts a vertical drag, each step swaps two entries, and
     * releasing the row persists the order. Swipe flags are 0, so onSwiped is never called.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override//只允许上下拖动
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override//拖动
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Called once per slot crossed, so a longer drag is a chain of adjacent swaps. For
            // example, with [A, B, C], dragging C to the top swaps positions 2 and 1, then 1 and
            // 0, ending as [C, A, B].
            dragSortListAdapter.notifyItemMoved(from.getAdapterPosition(),to.getAdapterPosition());
            Collections.swap(dragListData,from.getAdapterPosition(),to.getAdapterPosition());//交换数据
            return true;
        }

        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {

        }

        @Override//滑动
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs when the dragged row is released. It refreshes the list and writes the new
            // order to the sort file so the next onResume restores it. It then rebuilds every page
            // from the cached category map in the new order. A missing or empty cache makes
            // createContentView show the reload button instead.
            dragSortListAdapter.reloadListData(dragListData);
            F.write(D.FILE_DIY_sortedCategoryArrDic, dragListData);
            Map categoryDic = F.toMap(F.read(String.format(D.FILE_BIZHI_categoryDic, "发现")));
            createContentView(categoryDic);
        }

        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
            return true;
        }
    };

    /**
     * The arguments are an empty Bundle; nothing in this fragment reads them.
     */
    public static DiyFragment newInstance() {
        Bundle args = new Bundle();
        DiyFragment fragment = new DiyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_discovery;
    }

    @Override
    protected void initEventAndData() {

    }

    /**
     * Does nothing while dragListData is empty. The adapter, layout manager and ItemTouchHelper
     * are built on the first call only. Later calls just push the current list into the existing
     * adapter.
     */
    private void showMenuSortData() {
        if(dragListData.size() == 0){
            return;
        }
        if(dragSortListAdapter == null){
            dragSortListAdapter = new CategoryDragSortRecyclerAdapter(dragListData, mContext);
            dragSortListAdapter.setDraglistener(this);
            lv_drag_sort.setAdapter(dragSortListAdapter);
            //注册适配器
            lv_drag_sort.setLayoutManager(new LinearLayoutManager(mContext));
            lv_drag_sort.setAdapter(dragSortListAdapter);
            //2.初始化ItemTouchHelper 核心类
            itemTouchHelper = new ItemTouchHelper(callback);
            //3.添加依赖
            itemTouchHelper.attachToRecyclerView(lv_drag_sort);

        }else{
            dragSortListAdapter.reloadListData(dragListData);
        }
        lv_drag_sort.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // shouldInit comes from SimpleFragment. Setup waits until it is true and then runs once.
        if(shouldInit && !isInited){
            isInited = true;
            edit_btn.setOnClickListener(this);
            reload_btn.setOnClickListener(this);
            //绑定数据
            Map categoryDic = F.toMap(F.read(String.format(D.FILE_BIZHI_categoryDic, "发现")));
            // A saved order is added to dragListData before any pages are built, so
            // createContentView prefers it over the server order.
            List dragOpt = F.toList(F.read(D.FILE_DIY_sortedCategoryArrDic));
            if(dragOpt != null && dragOpt.size() > 0){
                dragListData.addAll(dragOpt);
            }
            if(categoryDic == null || categoryDic.size() == 0){
                // With no cached categories, this falls back to the reload path: hide the button,
                // show progress and fetch.
                this.onClick(reload_btn);
            }else{
                reload_btn.setVisibility(View.INVISIBLE);
                loading_progress.setVisibility(View.INVISIBLE);

                createContentView(categoryDic);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initMagicIndicator(List<String> categoryArr) {
        // Copies the titles into a fresh list, so the list handed to the navigator adapter is
        // never dragListData itself, which drags keep reordering.
        List mTitleDataList = new ArrayList<>();
        for (int i = 0; i < categoryArr.size(); i++) {
            mTitleDataList.add(categoryArr.get(i));
        }
        discovery_indicator.setBackgroundColor(Color.parseColor("#f7f7f7"));
        // The navigator and its adapter are created once and reused; later calls only replace the
        // titles. ViewPagerHelper.bind then keeps the indicator's selection in step with page
        // scrolling.
        if(commonNavigator == null){
            commonNavigator = new CommonNavigator(mContext);
        }
        if(commonNavigatorAdapter == null){
            commonNavigatorAdapter = new CategoryNavigatorAdapter(mTitleDataList, mContext);
            commonNavigatorAdapter.setDelegate(this);
            commonNavigator.setAdapter(commonNavigatorAdapter);
        }else{
            commonNavigatorAdapter.reloadListData(mTitleDataList);
        }
        discovery_indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(discovery_indicator, discovery_vp);
    }

    @Override
    public void categoryClicked(int position) {
        discovery_vp.setCurrentItem(position);
    }

    /**
     * Used after a row in the edit list is tapped. It asks the page now shown to reload with the
     * category name at the same index in dragListData. It returns without reloading when that
     * index lies beyond dragListData.
     */
    private void reloadCurFragmentDataForEditSort(){
        CategoryFragmentAdapter pagerAdapter = (CategoryFragmentAdapter) discovery_vp.getAdapter();
        DiyListFragment categoryFragment =  (DiyListFragment)pagerAdapter.getItem(discovery_vp.getCurrentItem());
        if(dragListData == null || discovery_vp.getCurrentItem() >= dragListData.size()){
            return;
        }
        categoryFragment.reloadData(dragListData.get(discovery_vp.getCurrentItem()));
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.edit_btn){
            // edit_btn toggles the sort list, and the arrow drawable shows its state: down while
            // hidden, up while shown.
            if(lv_drag_sort.getVisibility() == View.VISIBLE){
                edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_down));
                lv_drag_sort.setVisibility(View.INVISIBLE);
            }else{
                // With no saved order, the list is seeded from the titles the indicator already
                // shows. If the indicator has none yet, nothing opens.
                if(dragListData.size() == 0){
                    if(commonNavigatorAdapter != null && commonNavigatorAdapter.getmData() != null && commonNavigatorAdapter.getmData().size() > 0){
                        dragListData.addAll(commonNavigatorAdapter.getmData());
                        showMenuSortData();
                        edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_up));
                    }
                }else{
                    showMenuSortData();
                    edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_up));
                }
            }
        }else if(view.getId() == R.id.reload_btn){
            reload_btn.setVisibility(View.INVISIBLE);
            loading_progress.setVisibility(View.VISIBLE);
            this.getData();
        }
    }

    /**
     * Requests the category map with empty parameters, and the result arrives through the
     * delegate. When the result equals the cached map, nothing is rebuilt. A new non-null map
     * replaces the cache and rebuilds the pages. A null result shows the reload button with a
     * failure toast.
     */
    private void getData(){
        DataRequest dataRequest = new DataRequest();
        dataRequest.getDiyCategory(new HashMap());
        dataRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map dic) {
                loading_progress.setVisibility(View.INVISIBLE);
                String categoryFileName = String.format(D.FILE_BIZHI_categoryDic, "发现");
                Map cacheCategoryDic = F.toMap(F.read(categoryFileName));
                if(cacheCategoryDic == null || !cacheCategoryDic.equals(dic)){
                    if(dic != null){
                        F.write(categoryFileName, dic);
                        createContentView(dic);
                    }else{
                        reload_btn.setVisibility(View.VISIBLE);
                        ToastUtils.showShort("加载失败");
                    }
                }
            }
        };
    }

    /**
     * An empty map and an empty categoryArr fail the same way, with a toast and the reload button.
     * categoryArr must be non-empty even when a saved order exists, though the pages then come
     * from dragListData.
     */
    private void createContentView(Map dic) {
        if(dic == null || dic.size() == 0){
            reload_btn.setVisibility(View.VISIBLE);
            ToastUtils.showShort("加载失败");
            return;
        }
        List categoryArr = F.getList(dic, "categoryArr");
        if(categoryArr == null || categoryArr.size() == 0){
            ToastUtils.showShort("加载失败");
            reload_btn.setVisibility(View.VISIBLE);
            return;
        }
        if(dragListData.size() > 0){
            // Builds one DiyListFragment per category name, in list order. For example, a saved
            // order [B, A, C] yields pages 0 to 2 for B, A and C, and the indicator gets the same
            // titles.
            List<Fragment> mFragments = new ArrayList<>();
            for (int idx = 0; idx < dragListData.size(); idx++){
                mFragments.add(DiyListFragment.newInstance(F.getStr(dragListData, idx)));
            }
            if(vpFragmentAdapter == null){
                // mContext is cast to AppCompatActivity, so the fragment must be hosted by one.
                // The pages are added to that activity's FragmentManager.
                vpFragmentAdapter = new CategoryFragmentAdapter(((AppCompatActivity) mContext).getSupportFragmentManager(), mFragments);
                discovery_vp.setAdapter(vpFragmentAdapter);
            }else{
                vpFragmentAdapter.reloadData(mFragments);
            }

            initMagicIndicator(dragListData);
        }else{
            List<Fragment> mFragments = new ArrayList<>();
            for (int idx = 0; idx < categoryArr.size(); idx++){
                mFragments.add(DiyListFragment.newInstance(F.getStr(categoryArr, idx)));
            }
            if(vpFragmentAdapter == null){
                vpFragmentAdapter = new CategoryFragmentAdapter(((AppCompatActivity) mContext).getSupportFragmentManager(), mFragments);
                discovery_vp.setAdapter(vpFragmentAdapter);
            }else{
                vpFragmentAdapter.reloadData(mFragments);
            }

            initMagicIndicator(categoryArr);
        }
    }

    @Override
    public void dragItemClick(int position) {
        // Tapping a row closes the sort list, jumps to that page and reloads it with the row's
        // category.
        edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_down));
        lv_drag_sort.setVisibility(View.INVISIBLE);
        discovery_vp.setCurrentItem(position);
        reloadCurFragmentDataForEditSort();
    }

    @Override
    public void startDragItem(RecyclerView.ViewHolder viewHolder) {
        // Lets the adapter start a drag for a row it chooses, in addition to the long-press drag.
        // itemTouchHelper is set up in showMenuSortData, which also creates that adapter.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Pager adapter over a list of page fragments that can be replaced as a whole.
     */
    class CategoryFragmentAdapter extends FragmentPagerAdapter{
        List<Fragment> fragments;
        private FragmentManager fm;

        public CategoryFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this. fm = fm;
        }

        /**
         * Removes all old page fragments from the FragmentManager and runs the removal at once,
         * before swapping in the new list. FragmentPagerAdapter finds existing pages by a tag
         * built from their position. Without this, the old fragment at position 0 would be
         * reattached instead of the new one.
         */
        public void reloadData(List<Fragment> tempFragments) {
            if(this.fragments != null){
                FragmentTransaction transaction = fm.beginTransaction();
                for(Fragment f : this.fragments){
                    transaction.remove(f);
                }
                transaction.commit();
                fm.executePendingTransactions();
            }
            this.fragments = tempFragments;
            this.notifyDataSetChanged();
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
         * POSITION_NONE makes ViewPager drop and re-create every page on notifyDataSetChanged. A
         * reordered list then shows the new pages rather than the old ones at the same positions.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
