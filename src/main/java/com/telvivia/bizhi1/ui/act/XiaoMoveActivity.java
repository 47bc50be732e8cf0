/*
 * Lets the user pick a destination folder and returns its name to the caller under the "category"
 * extra. The list shows the stored custom folders, with "我的收藏" fixed first and "新建文件夹" fixed last.
 * Tapping the last row or the nav-bar button opens a dialog that adds a folder before that last
 * row. Long-pressing any other row offers to delete it. Each change writes the list back without
 * the two fixed rows, so the stored list and the adapter data differ only by those two entries.
 */
package com.telvivia.bizhi1.ui.act;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.guard.D;
import com.example.guard.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XiaoMoveActivity extends PublicActivity implements View.OnClickListener {


    /**
     * Kept as a field so the item click handler and onClick can both refer to this same button.
     */
    public Button createBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        titleBtn.setText(AbStrUtil.l10n("选择目标文件夹"));

        String category = getIntent().getStringExtra("category");
        String checkedArrStr = getIntent().getStringExtra("checkStr");

        List<Map> checkedArr;
        Gson gson = new Gson();

        Type map_type = new TypeToken<List<Map>>() {
        }.getType();
        // Gson turns the "checkStr" JSON into a list of maps. A missing extra gives null, and the
        // size call on the next line would then throw.
        checkedArr = gson.fromJson(checkedArrStr, map_type);

        System.out.println("checkedArr1:" + checkedArr.size());

        List<String> customCategoryArr;

        customCategoryArr = F.toList(F.read(D.FILE_XIAO_customCategoryArr));
        // Adds the two fixed entries only to the list on screen. For example, a stored list
        // ["A","B"] becomes ["我的收藏","A","B","新建文件夹"], with positions 0 to 3.
        customCategoryArr.add(0, "我的收藏");
        customCategoryArr.add("新建文件夹");

        createBtn = new Button(this);
        // The left edge is the nav view's width minus 110, so a 100-wide button sits 10 in from
        // the right side.
        naviView.addView(createBtn, D.FRAME(D.WIDTH(naviView) - 10 - 100, 0, 100, D.HEIGHT_NAVBAR));

        createBtn.setBackgroundColor(Color.TRANSPARENT);
        createBtn.setTextColor(this.getResources().getColor(R.color.ios7_blue));
        createBtn.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

        createBtn.setText(AbStrUtil.l10n("新建"));


        createBtn.setOnClickListener(this);

        View view = View.inflate(this, R.layout.activity_xiao_move, null);
        selfview.addView(view, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        if (null == mUnBinder) {
            mUnBinder = ButterKnife.bind(this);
        }

//        通过设置 SpanCount 和 orientation 实现横向或者纵向的瀑布流布局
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

        // With a span count of 1 the grid lays out as a single vertical column, and gaps are not
        // rebalanced.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        rv_chapter.setLayoutManager(staggeredGridLayoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        decoration.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_line_gray)));
        rv_chapter.addItemDecoration(decoration);

        listAdapter = new XiaoMoveListAdapter(customCategoryArr);

        listAdapter.onAttachedToRecyclerView(rv_chapter);

        rv_chapter.setAdapter(listAdapter);

        listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {


                // The last row is the "新建文件夹" entry, so it opens the same dialog as the nav-bar
                // button instead of returning a folder.
                if (position == adapter.getData().size() - 1) {
                    onClick(createBtn);
                    return;
                }
                String category = (String) adapter.getData().get(position);

                Intent intent = new Intent();
                intent.putExtra("category", category);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The fixed first and last rows cannot be deleted. The long press is still
                // consumed so no tap follows.
                if (position == 0 || position == adapter.getData().size() - 1) {
                    return true;
                }
                String categoryToDelete = (String) adapter.getData().get(position);
                new AlertDialog.Builder(XiaoMoveActivity.this)
                        .setTitle(AbStrUtil.l10n("是否删除？"))
                        .setNegativeButton(AbStrUtil.l10n("取消"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                List mineCategoryArr;

                                mineCategoryArr = F.toList(F.read(D.FILE_XIAO_sortedMineCategoryArrDic));

                                // Removes by value, since categoryToDelete is a String, so every
                                // tab list is searched for that name.
                                mineCategoryArr.remove(categoryToDelete);

                                F.write(D.FILE_XIAO_sortedMineCategoryArrDic, mineCategoryArr);


                                // Removes the folder's own storage, whose name comes from
                                // formatting D.FILE_XIAO_MINE_CATEGORY_ARR_FMT with the folder
                                // name.
                                F.rm(String.format(D.FILE_XIAO_MINE_CATEGORY_ARR_FMT, categoryToDelete));

                                List customCategoryArr;

                                customCategoryArr = F.toList(F.read(D.FILE_XIAO_customCategoryArr));
                                customCategoryArr.remove(categoryToDelete);

                                F.write(D.FILE_XIAO_customCategoryArr, customCategoryArr);

                                // The fixed entries are added again only after the write, so the
                                // stored list never contains them.
                                customCategoryArr.add(0, "我的收藏");
                                customCategoryArr.add("新建文件夹");

                                // Replaces the whole adapter list with the rebuilt one. The
                                // deleted row disappears and the fixed rows stay at both ends.
                                adapter.setNewData(customCategoryArr);


                            }
                        })
                        .show();


                return true;
            }
        });
    }

    private XiaoMoveListAdapter listAdapter;
    @BindView(R.id.rv_chapter)
    RecyclerView rv_chapter;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Shows each folder name after passing it through AbStrUtil.l10n, so the fixed entries can
     * appear translated.
     */
    class XiaoMoveListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public XiaoMoveListAdapter(@Nullable List<String> data) {
            super(R.layout.adapter_xiao_move_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {

            TextView titleView = helper.getView(R.id.tv_title);
            titleView.setText(AbStrUtil.l10n(item));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == createBtn) {

            final EditText editText = new EditText(this);
            new AlertDialog.Builder(this).setView(editText).setTitle(AbStrUtil.l10n("新建文件夹"))
                    .setPositiveButton(AbStrUtil.l10n("确定"), new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The entered name is used exactly as typed, with no trimming.
                            String inputContent = editText.getText().toString();

                            List mineCategoryArr;

                            mineCategoryArr = F.toList(F.read(D.FILE_XIAO_sortedMineCategoryArrDic));

                            // A name already among the tabs, or among the folders on screen
                            // (not all of which are tabs yet), is refused.
                            if (mineCategoryArr.contains(inputContent) || listAdapter.getData().contains(inputContent)) {
                                Toast.makeText(XiaoMoveActivity.this, AbStrUtil.l10n("已经有此文件夹"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            F.write(D.FILE_XIAO_sortedMineCategoryArrDic, mineCategoryArr);

                            // An empty name ends here, after the write above but before the list
                            // changes.
                            if (F.len(inputContent) > 0) {
                                // Inserts at size - 1, just before the "新建文件夹" row. For example,
                                // adding "C" to ["我的收藏","A","B","新建文件夹"] places it at position 3.
                                listAdapter.getData().add(listAdapter.getData().size() - 1, inputContent);
                                listAdapter.notifyDataSetChanged();
                            } else {
                                return;
                            }

                            // Copies the adapter data and strips the last and then the first
                            // entry. From ["我的收藏","A","B","C","新建文件夹"] this stores ["A","B","C"].
                            List tmp = new ArrayList();
                            tmp.addAll(listAdapter.getData());
                            tmp.remove(tmp.size() - 1);
                            tmp.remove(0);

                            F.write(D.FILE_XIAO_customCategoryArr, tmp);
                        }
                    }).setNegativeButton(AbStrUtil.l10n("取消"), null).show();
        }
    }

}
