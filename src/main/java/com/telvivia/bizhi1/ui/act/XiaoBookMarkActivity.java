/*
 * Shows the saved bookmarks of one book, returns a tapped one to the caller, and lets the user
 * delete several at once in an edit mode. onCreate reads the list as JSON from shared preferences
 * under the book name passed in the intent, then builds the layout and wires three handlers that
 * share markList, isEdit and the adapter. The edit toggle switches labels and clears check marks.
 * The back button either finishes or, in edit mode, drops checked marks, leaves edit mode and
 * writes the shorter list back under the same key.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.model.bean.XiaoBookMark;
import com.telvivia.bizhi1.ui.adapter.XiaoMarkAdapter;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;
import com.example.guard.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XiaoBookMarkActivity extends PublicActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.rv_book_mark)
    RecyclerView rvBookMark;

    /**
     * Bookmarks for bookName in the order they were stored; starts empty when nothing is saved.
     */
    private List<XiaoBookMark> markList;
    /**
     * True while a row tap toggles its check mark instead of opening the bookmark; only the tvEdit
     * handler flips it.
     */
    private boolean isEdit=false;
    private XiaoMarkAdapter adapter;
    private SharedPreferences sp;
    private String bookName;
    private Map oldBookDic;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        oldBookDic= StaticData.getXiaoBookDic();
        bookName = intent.getStringExtra("bookName");
        sp=getSharedPreferences(D.kXiaoSPBookMark,MODE_PRIVATE);
        // Each book's bookmarks are stored as one JSON array string keyed by the book name; a
        // missing key gives null, and the empty list is kept.
        String recordStr=sp.getString(bookName,null);
        markList=new ArrayList<>();
        if (recordStr!=null){
            Gson gson=new Gson();
            Type type=new TypeToken<List<XiaoBookMark>>(){}.getType();
            markList=gson.fromJson(recordStr,type);
        }

        ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.activity_xiao_bookmark, null);
        selfview.addView(viewGroup, D.FRAME(0,0,D.WIDTH_SCREEN(),D.HEIGHT_SCREEN()));
        // Binding looks views up from the window's decor view (see the binding class), so it runs
        // after the layout is added, and only when no unbinder exists yet.
        if (mUnBinder==null){
            mUnBinder= ButterKnife.bind(this);
        }

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit){
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the list.
                    Iterator<XiaoBookMark> it = markList.iterator();
                    while (it.hasNext()){
                        XiaoBookMark mark=it.next();
                        if (mark.isCheck()){
                            it.remove();
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Runs after the removal on purpose: the edit handler leaves edit mode and
                    // unchecks every mark, so calling it first would delete nothing.
                    tvEdit.callOnClick();
                    // Saves the list without the deleted marks under the same key, so the next
                    // visit starts from it.
                    sp.edit().putString(bookName,new Gson().toJson(markList)).apply();
                }else {
                    finish();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvBookMark.setLayoutManager(layoutManager);
        rvBookMark.setItemAnimator(new DefaultItemAnimator());
        rvBookMark.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        adapter=new XiaoMarkAdapter(this,markList,F.getStr(oldBookDic,"src"));
        adapter.setOnItemClickListener(new XiaoMarkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!isEdit){
                    Intent intent=new Intent();
                    // The caller receives the bookmark's begin, chapterIndex and chapterID as an
                    // OK result, and this screen then closes.
                    intent.putExtra("begin",markList.get(position).getBegin());
                    intent.putExtra("chapterIndex",markList.get(position).getChapterIndex());
                    intent.putExtra("chapterID",markList.get(position).getChapterID());
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    // In edit mode a tap only flips the row's check flag; deletion waits for the
                    // back button.
                    markList.get(position).setCheck(!markList.get(position).isCheck());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        rvBookMark.setAdapter(adapter);

        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit){
                    tvEdit.setText(AbStrUtil.l10n("编辑"));
                    tvBack.setText(AbStrUtil.l10n("返回"));
                    // Clearing the flags when leaving edit mode means the next edit session starts
                    // with nothing selected.
                    for (XiaoBookMark mark:markList){
                        mark.setCheck(false);
                    }
                    isEdit=false;
                }else {
                    tvEdit.setText(AbStrUtil.l10n("取消"));
                    tvBack.setText(AbStrUtil.l10n("删除"));
                    isEdit=true;
                }
                adapter.setEditMode(isEdit);
            }
        });
    }
}
