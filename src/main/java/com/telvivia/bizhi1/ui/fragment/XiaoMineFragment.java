/*
 * Shows categories of books as tabs: a MagicIndicator strip over a ViewPager with one
 * XiaoMineListFragment per category name, plus a drag-sortable list for reordering the tabs. The
 * ordered names in dragListData drive everything. Each change (a drag, a move, or a resume that
 * finds a different order) rebuilds the pages and the indicator through createContentView. Toolbar
 * buttons switch the current page between display modes 0 and 1 and finish editing. They also
 * start XiaoMoveActivity to move checked items to another category, or reopen the first history
 * entry in XiaoNovelActivity. Setup happens once in onResume, and only when shouldInit is set.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.model.bean.XiaoBookMark;
import com.telvivia.bizhi1.ui.act.XiaoMoveActivity;
import com.telvivia.bizhi1.ui.act.XiaoNovelActivity;
import com.telvivia.bizhi1.ui.adapter.CategoryDragSortRecyclerAdapter;
import com.telvivia.bizhi1.ui.adapter.CategoryNavigatorAdapter;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;
import com.example.guard.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class XiaoMineFragment extends SimpleFragment implements View.OnClickListener, CategoryNavigatorAdapter.CategoryNavigatorAdapterDelegate, CategoryDragSortRecyclerAdapter.StartDragListener, ViewPager.OnPageChangeListener{
    /**
     * Toggles the drag-sort list open and closed; its icon shows which state is current.
     */
    @BindView(R.id.edit_btn)
    ImageView edit_btn;

    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Has two roles told apart only by its label: "阅读中" reopens the first history entry, "批量删除"
     * finishes editing on the current page.
     */
    @BindView(R.id.btn_finish)
    Button btn_finish;

    @BindView(R.id.btn_edit)
    Button btn_edit;

    /**
     * Shown only while the current page is in display mode 1 and its category is "我的收藏" or a
     * custom one.
     */
    @BindView(R.id.btn_move)
    Button btn_move;

    /**
     * Closed by making it INVISIBLE rather than GONE, so it keeps its layout space.
     */
    @BindView(R.id.lv_drag_sort)
    RecyclerView lv_drag_sort;

    @BindView(R.id.menu_container)
    LinearLayout menu_container;

    @BindView(R.id.menu_indicator)
    MagicIndicator menu_indicator;

    @BindView(R.id.vp)
    ViewPager vp;

    /**
     * Created once and refilled through reloadListData afterwards, so the indicator keeps one
     * adapter and delegate across rebuilds.
     */
    CategoryNavigatorAdapter commonNavigatorAdapter;

    CommonNavigator commonNavigator;

    /**
     * Its fragments list is read by pager index elsewhere, so entry i must be the page for name i
     * of dragListData.
     */
    CategoryFragmentAdapter vpFragmentAdapter;

    CategoryDragSortRecyclerAdapter dragSortListAdapter;

    /**
     * Ordered tab names; the one source for pages, indicator entries and the drag list. Drags swap
     * entries in place, and the whole list is then written back with F.write.
     */
    List<String> dragListData = new ArrayList<>();
    /**
     * Names read from the custom-category key; decides whether btn_move appears in edit mode.
     */
    List<String> customCategoryArr = new ArrayList<>();

    private ItemTouchHelper itemTouchHelper;
    /**
     * Guards the one-time setup in onResume, so listeners and names are not added twice.
     */
    private boolean isInited = false;
    /**
     * Request code that onActivityResult matches to recognise results from XiaoMoveActivity.
     */
    private static final int REQUEST_MOVE = 1;

    /**
     * Attaches an empty argument bundle; the fragment takes no parameters.
     */
    public static XiaoMineFragment newInstance() {
        Bundle args = new Bundle();
        XiaoMineFragment fragment = new XiaoMineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty because all setup waits for onResume, where shouldInit is checked.
     */
    @Override
    protected void initEventAndData() {}

    @Override
    protected int getLayout() {
        return R.layout.fragment_xiao_mine;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shouldInit && !isInited) {
            isInited = true;
            tv_title.setText(AbStrUtil.l10n("我的"));
            btn_edit.setText(AbStrUtil.l10n("编辑"));
            btn_edit.setOnClickListener(this);

            btn_finish.setText(AbStrUtil.l10n("阅读中"));
            btn_finish.setOnClickListener(this);

            edit_btn.setOnClickListener(this);
            btn_move.setText(AbStrUtil.l10n("移动到"));
            btn_move.setOnClickListener(this);

            // When the read gives nothing, five default names are used and written back, so the
            // next read finds them.
            List list = F.toList(F.read(D.FILE_XIAO_sortedMineCategoryArrDic));
            if (list == null || list.size() == 0) {
                list = new ArrayList<>();
                list.add("我的收藏");
                list.add("历史记录");
                list.add("我的书签");
                list.add("下载完成");
                list.add("正在下载");
                F.write(D.FILE_XIAO_sortedMineCategoryArrDic, list);
            }

            // The stored or default order comes first, then each custom name not yet present, in
            // its own order. For example, stored [A, B] and custom [B, C] give [A, B, C].
            dragListData.addAll(list);
            customCategoryArr = F.toList(F.read(D.FILE_XIAO_customCategoryArr));
            for (int i = 0 ; i < customCategoryArr.size(); i++) {
                String str = customCategoryArr.get(i);
                if (!dragListData.contains(str)) {
                    dragListData.add(str);
                }
            }

            createContentView();
        } else if (isInited) {
            // Later resumes rebuild the candidate order the same way as the first setup, to see
            // whether it differs from the pages already built.
            customCategoryArr = F.toList(F.read(D.FILE_XIAO_customCategoryArr));
            List list = F.toList(F.read(D.FILE_XIAO_sortedMineCategoryArrDic));
            // Custom folders not in the stored order follow it, as in the first setup, so a
            // folder made without a move is a tab too.
            for (int i = 0; i < customCategoryArr.size(); i++) {
                if (!list.contains(customCategoryArr.get(i))) list.add(customCategoryArr.get(i));
            }
            // A size change or any position holding a different name forces a rebuild, so a pure
            // reorder counts too: [A, B] against [B, A] sets needRefresh.
            boolean needRefresh = false;
            if (list.size() == dragListData.size()) {
                for (int i = 0; i < list.size(); i++) {
                    if (!(F.getStr(list, i).equals(F.getStr(dragListData, i)))) {
                        needRefresh = true;
                    }
                }
            } else {
                needRefresh = true;
            }

            if (needRefresh) {
                // The freshly read list becomes dragListData, so later drags and writes act on it.
                dragListData = list;
                createContentView();
            } else {
                // Without a change, reselecting the current page refreshes its data and resets
                // every page and button to the non-edit state.
                onPageSelected(vp.getCurrentItem());
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the move screen is handled; anything else is ignored.
        if (!(requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK)) { return; }

        String category = data.getStringExtra("category");

        // The checked items are taken again from the current page rather than from the result,
        // which carries only the target category.
        XiaoMineListFragment fragment = (XiaoMineListFragment)vpFragmentAdapter.fragments.get(vp.getCurrentItem());
        List<String> checkArr = fragment.getCheckArr();
        String currentCategory = fragment.getCategory();
        // Moving into the same category does nothing.
        if (currentCategory.equals(category)) {
            return;
        }

        // A target that is not yet a tab goes right after "我的收藏", and the order is written back.
        // If "我的收藏" is absent, nothing is inserted, but the list is still written.
        if (!dragListData.contains(category)) {
            for (int i = 0 ; i < dragListData.size(); i++) {
                if (F.getStr(dragListData, i).equals("我的收藏")) {
                    dragListData.add(i + 1, category);
                    break;
                }
            }
            F.write(D.FILE_XIAO_sortedMineCategoryArrDic, dragListData);
        }

        // Position of the target tab for the final setCurrentItem; stays 0 if the name is still
        // not in the list.
        int index = 0;
        for (int i = 0; i < dragListData.size(); i++) {
            if (F.getStr(dragListData, i).equals(category)) {
                index = i;
                break;
            }
        }

        // Each category's items sit under a key built from D.FILE_XIAO_MINE_CATEGORY_ARR_FMT,
        // except "我的收藏", which uses D.FILE_XIAO_favoriteArr.
        String fileName = String.format(D.FILE_XIAO_MINE_CATEGORY_ARR_FMT, currentCategory);
        if (currentCategory.equals("我的收藏")) {
            fileName = D.FILE_XIAO_favoriteArr;
        }
        // Checked items are removed from the source list and written back, then appended to the
        // target list. An item already in the target is added a second time.
        List<String> oldBooks = F.toList(F.read(fileName));
        oldBooks.removeAll(checkArr);
        F.write(fileName, oldBooks);

        String newFileName = String.format(D.FILE_XIAO_MINE_CATEGORY_ARR_FMT, category);
        if (category.equals("我的收藏")) {
            newFileName = D.FILE_XIAO_favoriteArr;
        }
        List<String> newBooks = F.toList(F.read(newFileName));
        newBooks.addAll(checkArr);
        F.write(newFileName, newBooks);

        // Pages are rebuilt so both lists reload, then the pager jumps to the target category.
        createContentView();
        vp.setCurrentItem(index);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Copies data so the indicator adapter gets its own list, then creates the navigator and
     * adapter once and only reloads the adapter on later calls.
     */
    private void initMagicIndicator(List<String> data) {
        List<String> indicatorData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            indicatorData.add(data.get(i));
        }

        menu_indicator.setBackgroundColor(Color.parseColor("#f7f7f7"));
        if (commonNavigator == null) {
            commonNavigator = new CommonNavigator(mContext);
        }

        if (commonNavigatorAdapter == null) {
            commonNavigatorAdapter = new CategoryNavigatorAdapter(indicatorData, mContext);
            commonNavigatorAdapter.setDelegate(this);
            commonNavigator.setAdapter(commonNavigatorAdapter);
        } else {
            commonNavigatorAdapter.reloadListData(indicatorData);
        }

        // Navigator and pager are rebound on every call so the indicator follows the rebuilt
        // pager.
        menu_indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(menu_indicator, vp);
    }

    @Override
    public void categoryClicked(int postion) {
        vp.setCurrentItem(postion);
    }

    @Override
    public void dragItemClick(int postion) {
        edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_down));
        lv_drag_sort.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        XiaoMineListFragment fragment = (XiaoMineListFragment)vpFragmentAdapter.fragments.get(position);
        fragment.refreshData();
        btn_edit.setText(AbStrUtil.l10n("编辑"));
        btn_finish.setText(AbStrUtil.l10n("阅读中"));
        btn_move.setVisibility(View.GONE);
        for (int i = 0 ; i < vpFragmentAdapter.fragments.size(); i++) {
            XiaoMineListFragment tmpFragment = (XiaoMineListFragment)vpFragmentAdapter.fragments.get(i);
            tmpFragment.setDisplayStype(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pager adapter over a list of page fragments that can be replaced as a whole.
     */
    class CategoryFragmentAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        private FragmentManager fm;

        public CategoryFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.fm = fm;
        }

        /**
         * FragmentPagerAdapter reuses an attached fragment found by its position tag before
         * calling getItem. The old fragments are therefore removed and the transaction executed at
         * once, or the pager would keep showing the old pages.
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
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * POSITION_NONE marks every page as gone after notifyDataSetChanged, so all pages are
         * recreated from the new list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * On first use this builds the drag list with its touch helper; later it reloads the list with
     * the current order. Either way the list is then shown, but nothing happens when the order is
     * empty.
     */
    private void showMenuSortData() {
        if (dragListData.size() == 0) {
            return;
        }

        if (dragSortListAdapter == null) {
            dragSortListAdapter = new CategoryDragSortRecyclerAdapter(dragListData, mContext);
            dragSortListAdapter.setDraglistener(this);
            lv_drag_sort.setAdapter(dragSortListAdapter);
            lv_drag_sort.setLayoutManager(new LinearLayoutManager(mContext));

            lv_drag_sort.setAdapter(dragSortListAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(lv_drag_sort);
        } else {
            dragSortListAdapter.reloadListData(dragListData);
        }

        lv_drag_sort.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_btn) {
            if (lv_drag_sort.getVisibility() == View.VISIBLE) {
                edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_down));
                lv_drag_sort.setVisibility(View.INVISIBLE);
            } else {
                // With an empty order, the list is first filled from the indicator adapter's data,
                // and nothing opens if that is empty too.
                if (dragListData.size() == 0) {
                    if (commonNavigatorAdapter.getmData() != null && commonNavigatorAdapter.getmData().size() > 0) {
                        dragListData.addAll(commonNavigatorAdapter.getmData());
                        showMenuSortData();
                        edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_up));
                    }
                } else {
                    showMenuSortData();
                    edit_btn.setImageDrawable(getResources().getDrawable(R.drawable.menu_indicator_up));
                }
            }
        } else if (v.getId() == R.id.btn_move) {
            // Nothing starts without checked items; the source category and the checked items as a
            // JSON array go to XiaoMoveActivity.
            XiaoMineListFragment fragment = (XiaoMineListFragment)vpFragmentAdapter.fragments.get(vp.getCurrentItem());
            List<String> checkArr = fragment.getCheckArr();
            if (checkArr.size() == 0) {
                return;
            }

            Intent intent = new Intent(mContext, XiaoMoveActivity.class);
            intent.putExtra("category", fragment.getCategory());
            intent.putExtra("checkStr", new Gson().toJson(checkArr));
            startActivityForResult(intent, REQUEST_MOVE);
        } else if (v.getId() == R.id.btn_edit) {
            XiaoMineListFragment fragment = (XiaoMineListFragment)vpFragmentAdapter.fragments.get(vp.getCurrentItem());
            // Toggles the current page between mode 0 and mode 1; entering mode 1 relabels
            // btn_edit to "取消" and btn_finish to "批量删除".
            if (fragment.getDisplayStype() == 1) {
                fragment.setDisplayStype(0);
                btn_edit.setText(AbStrUtil.l10n("编辑"));
                btn_move.setVisibility(View.GONE);
                btn_finish.setText(AbStrUtil.l10n("阅读中"));
            } else {
                if (fragment.getCategory().equals("我的收藏") || customCategoryArr.contains(fragment.getCategory())) {
                    btn_move.setVisibility(View.VISIBLE);
                }
                fragment.setDisplayStype(1);
                btn_edit.setText(AbStrUtil.l10n("取消"));
                btn_finish.setText(AbStrUtil.l10n("批量删除"));
            }
        } else if (v.getId() == R.id.btn_finish) {
            // The action is chosen by comparing the label with the same AbStrUtil.l10n call used
            // when the label was set.
            if (btn_finish.getText().toString().equals(AbStrUtil.l10n("批量删除"))) {
                XiaoMineListFragment fragment = (XiaoMineListFragment)vpFragmentAdapter.fragments.get(vp.getCurrentItem());
                fragment.editFinished();

                btn_edit.setText(AbStrUtil.l10n("编辑"));
                btn_move.setVisibility(View.GONE);
                btn_finish.setText(AbStrUtil.l10n("阅读中"));
            } else {
                // Otherwise the first entry of bookArr in the history data is reopened; an empty
                // history only shows a toast.
                Object readedArrDic = F.read(D.FILE_XIAO_readedArrDic);
                Map<String, Object> dic = F.toMap(readedArrDic);
                List bookArr = F.getList(dic, "bookArr");
                if (F.len(bookArr) == 0) {
                    Toast.makeText(mContext, AbStrUtil.l10n("没有历史记录"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Map obj = F.getMap(bookArr,0);
                String kXiaoBookmarkStr = F.getStr(obj, D.kXiaoBookmarkStr);
                // The entry holds a bookmark as a JSON string under D.kXiaoBookmarkStr; its book
                // and chapter ids select the data read next.
                XiaoBookMark xiaoBookMark = new Gson().fromJson(kXiaoBookmarkStr, new TypeToken<XiaoBookMark>() {}.getType());
                String bookID = xiaoBookMark.getBookID();
                String chapterID = xiaoBookMark.getChapterID();

                Object bookDic = F.read(String.format(D.FILE_XIAO_bookDic, bookID));
                Map<String, Object> bookDicMap = F.toMap(bookDic);

                List partArr = F.getList(bookDicMap, "partArr");
                Map partObj = F.getMap(partArr,0);
                List chapterArr = F.getList(partObj, "chapterArr");
                // Chapter details come from the first part's chapterArr, at the bookmark's chapter
                // index.
                Map detailObj = F.getMap(chapterArr,xiaoBookMark.getChapterIndex());

                Object chapterDic = F.read(String.format(D.FILE_XIAO_chapterDic, bookID, chapterID));
                Map chapterDicMap = F.toMap(chapterDic);
                Map<String, Object> bookDetailDic = detailObj;
                // Chapter data with non-empty chapterContent replaces the chapter entry taken from
                // the book data.
                if (F.len(F.getStr(chapterDicMap, "chapterContent")) > 0) {
                    bookDetailDic = chapterDicMap;
                }

                // The book and chapter maps reach XiaoNovelActivity through StaticData; only the
                // chapter index and begin offset travel in the intent.
                StaticData.setXiaoBookDic(bookDicMap);
                StaticData.setXiaoBookDetailDic(bookDetailDic);

                Intent intent = new Intent(mContext, XiaoNovelActivity.class);
                intent.putExtra("chapterIndex", xiaoBookMark.getChapterIndex());
                intent.putExtra("begin", xiaoBookMark.getBegin());
                startActivity(intent);
            }
        }
    }

    /**
     * Makes one XiaoMineListFragment per name in dragListData, in order. The first call creates
     * the adapter and registers this as page listener, while later calls replace the fragments.
     * The indicator is then rebuilt from the same list.
     */
    private void createContentView() {
        List<Fragment> fragments = new ArrayList<>();

        for (int i = 0; i < dragListData.size(); i++) {
            fragments.add(XiaoMineListFragment.newInstance(F.getStr(dragListData, i)));
        }

        if (vpFragmentAdapter == null) {
            vpFragmentAdapter = new CategoryFragmentAdapter(getChildFragmentManager(), fragments);
            vp.setAdapter(vpFragmentAdapter);
            vp.addOnPageChangeListener(this);
        } else {
            vpFragmentAdapter.reloadData(fragments);
        }

        initMagicIndicator(dragListData);
    }

    @Override
    public void startDragItem(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Allows vertical drag only, with no swipe; entries are swapped live in dragListData and the
     * order is written when the drag ends.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        /**
         * 如果要支持拖拽，必须重写这个方法，给返回值加上上下拖拽的flag
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        /**
         * 长按即可开始拖拽
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            dragSortListAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            Collections.swap(dragListData, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {

        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            dragSortListAdapter.reloadListData(dragListData);
            F.write(D.FILE_XIAO_sortedMineCategoryArrDic, dragListData);
            createContentView();
        }
    };
}
