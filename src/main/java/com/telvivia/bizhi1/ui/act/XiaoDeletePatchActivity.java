/*
 * Shows the finished chapters of one book's first part and lets the user open one or delete a
 * batch of them. onCreate loads the book map named by the "ID" extra and builds the nav button,
 * toolbar and list. It then calls displayData, which keeps the chapters flagged 1 in finishedMDic
 * and starts timerProgress. A one-second Timer then repeats timerProgress on the UI thread to
 * reload that map and redraw through refreshViewHandler. The text of deleteBtn is the mode: in
 * single mode a row tap opens XiaoNovelActivity, in batch mode it toggles the chapter ID in
 * checkedList, which the toolbar buttons rewrite and deleteSelected consumes.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.XiaoDownloadRequest;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.ui.adapter.XiaoDeletePatchListAdapter;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class XiaoDeletePatchActivity extends PublicActivity implements View.OnClickListener, XiaoDeletePatchListAdapter.XiaoBookDetailListAdapterListener {
    @BindView(R.id.rv_chapter)
    RecyclerView rv_chapter;

    @BindView(R.id.ll_toolbar)
    LinearLayout ll_toolbar;

    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    @BindView(R.id.btn_revert)
    Button btn_revert;
    @BindView(R.id.btn_deselect)
    Button btn_deselect;
    @BindView(R.id.btn_select_all)
    Button btn_select_all;
    @BindView(R.id.btn_download_selected)
    Button btn_download_selected;

    public Button deleteBtn;
    private XiaoDeletePatchListAdapter bookDetailListAdapter;

    /**
     * Created on the first timerProgress call and cancelled in finish or onDestroy; its null check
     * is what keeps downloadProgressTimerTask from being scheduled twice, which a TimerTask does
     * not allow.
     */
    private Timer downloadProgressTimer;
    /**
     * Each tick is handed to the main thread, so the finished state is swapped there between the
     * user's taps; the list itself is refreshed by refreshViewHandler.
     */
    private TimerTask downloadProgressTimerTask = new TimerTask() {
        public void run() {
            runOnUiThread(() -> timerProgress());
        }
    };

    /**
     * Chapter ID to finished flag; displayData lists only chapters whose value is 1. timerProgress
     * reassigns it on every tick, so a reference kept elsewhere goes stale after a tick.
     */
    private Map finishedMDic;
    /**
     * Chapter ID strings picked in batch mode; deselect and selectAll replace the list object, so
     * each change is handed on with setCheckedList.
     */
    private List checkedList;

    /**
     * Book map whose "ID", "title" and "partArr" entries drive this screen.
     */
    private Map bookDic;

    /**
     * Built during construction on the main thread, so the no-argument Handler posts to the main
     * looper; message 1 only asks the adapter to redraw.
     */
    final Handler refreshViewHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                bookDetailListAdapter.notifyDataSetChanged();
            }
        };
    };

    /**
     * Starts the one-second repeating timer on first use unless the activity is finishing, then
     * reloads the finished map for this book, hands it to the adapter and queues a redraw. Only
     * the adapter's finished map changes here; the rows stay as displayData last set them, so a
     * newly finished chapter appears only after displayData runs again.
     */
    private void timerProgress() {
        if (downloadProgressTimer == null && !isFinishing()) {
            downloadProgressTimer = new Timer();
            downloadProgressTimer.schedule(downloadProgressTimerTask, 0, 1000);
        }
        finishedMDic = F.toMap(F.read(String.format(D.FILE_XIAO_finishedDic, F.getStr(bookDic, "ID"))));
        bookDetailListAdapter.setFinishedDic(finishedMDic);

        Message msg = new Message();
        msg.what = 1;
        refreshViewHandler.sendMessage(msg);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deleteBtn = new Button(this);
        // Right-aligned in the nav bar: x = width - 110 with width 100 leaves a 10-pixel right
        // margin.
        naviView.addView(deleteBtn, D.FRAME(D.WIDTH(naviView) - 110, 0, 100, D.HEIGHT_NAVBAR));
        deleteBtn.setBackgroundColor(Color.TRANSPARENT);
        deleteBtn.setTextColor(getResources().getColor(R.color.ios7_blue));
        deleteBtn.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        // This label is also the mode flag; every comparison runs the same string through
        // AbStrUtil.l10n so the check holds in any language.
        deleteBtn.setText(AbStrUtil.l10n("批量删除"));
        deleteBtn.setOnClickListener(this);

        Intent intent = getIntent();
        String bookID = intent.getStringExtra("ID");
        // Loaded from the path built with the intent's "ID"; later lookups use the map's own "ID"
        // entry instead of bookID.
        bookDic = F.toMap(F.read(String.format(D.FILE_XIAO_bookDic, bookID)));

        String title = F.getStr(bookDic, "title");
        titleBtn.setText(AbStrUtil.l10n(title));

        finishedMDic = new HashMap();
        Map map = F.toMap(F.read(String.format(D.FILE_XIAO_finishedDic, bookID)));
        if (map.size() > 0) {
            finishedMDic.putAll(map);
        }

        checkedList = new ArrayList();

        ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.activity_xiao_delete_patch, null);
        // Placed below the status and nav bars and sized to the rest of the screen height.
        selfview.addView(viewGroup, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - D.HEIGHT_STATUSBAR() - D.HEIGHT_NAVBAR));
        // Binding must follow adding the inflated layout to selfview, since the views are looked
        // up from the window's decor view and a missing one fails the bind.
        if (mUnBinder == null) {
            mUnBinder = ButterKnife.bind(this);
        }

        btn_cancel.setText(AbStrUtil.l10n("取消"));
        btn_revert.setText(AbStrUtil.l10n("反序"));
        btn_deselect.setText(AbStrUtil.l10n("反选"));
        btn_select_all.setText(AbStrUtil.l10n("全选"));
        btn_download_selected.setText(AbStrUtil.l10n("删除选中章节"));

        btn_cancel.setOnClickListener(this);
        btn_revert.setOnClickListener(this);
        btn_deselect.setOnClickListener(this);
        btn_select_all.setOnClickListener(this);
        btn_download_selected.setOnClickListener(this);

        // One vertical span makes a single-column list; exceptions thrown during prefetch are
        // printed and swallowed so a bad prefetch does not crash scrolling.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state,
                                                         LayoutPrefetchRegistry prefetchRegistry) {
                // 忽略预取时抛出的异常
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, prefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_chapter.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_line_gray)));
        rv_chapter.addItemDecoration(itemDecoration);

        bookDetailListAdapter = new XiaoDeletePatchListAdapter(new ArrayList());
        bookDetailListAdapter.setActionListener(this);
        bookDetailListAdapter.onAttachedToRecyclerView(rv_chapter);
        // Starts in single mode; the first deleteBtn tap switches to ListTypePatchDelete.
        bookDetailListAdapter.setListType(XiaoDeletePatchListAdapter.ListTypeSingleDelete);
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        rv_chapter.setAdapter(bookDetailListAdapter);

        bookDetailListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In single mode the saved chapter map is preferred when its chapterContent is
                // non-empty, otherwise the row's own map is used; both reach XiaoNovelActivity
                // through StaticData, not the intent.
                if (deleteBtn.getText().toString().equals(AbStrUtil.l10n("批量删除"))) {
                    Map chapterDic = (Map) adapter.getData().get(position);
                    StaticData.setXiaoBookDic(bookDic);
                    String path = String.format(D.FILE_XIAO_chapterDic, F.getStr(bookDic, "ID"), F.getStr(chapterDic, "chapterID"));
                    Map book = F.toMap(F.read(path));
                    String chapterContent = F.getStr(book, "chapterContent");
                    if (F.len(chapterContent) > 0) {
                        StaticData.setXiaoBookDetailDic(book);
                    } else {
                        StaticData.setXiaoBookDetailDic(chapterDic);
                    }
                    Intent intent = new Intent(XiaoDeletePatchActivity.this, XiaoNovelActivity.class);
                    startActivity(intent);
                } else {
                    // Batch mode toggles the ID: with [c2] checked, tapping c2 gives [] and
                    // tapping c3 gives [c2, c3].
                    Map chapterDic = (Map) adapter.getData().get(position);
                    String chapterID = F.getStr(chapterDic, "chapterID");
                    if (checkedList.contains(chapterID)) {
                        checkedList.remove(chapterID);
                    } else {
                        checkedList.add(chapterID);
                    }
                    bookDetailListAdapter.setCheckedList(checkedList);
                }
            }
        });

        displayData(bookDic);
    }

    @Override
    public void finish() {
        super.finish();
        if (downloadProgressTimer != null) {
            downloadProgressTimer.cancel();
            downloadProgressTimer = null;
        }
    }

    /** Destroyed without finish (rotation, the system), the timer stops too. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadProgressTimer != null) downloadProgressTimer.cancel();
    }

    @Override
    public void downloadAction(int code) {
        displayData(bookDic);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            // Leaves batch mode without deleting: hides the toolbar, restores the label and
            // empties the selection.
            this.ll_toolbar.setVisibility(View.GONE);
            this.deleteBtn.setText(AbStrUtil.l10n("批量删除"));

            this.bookDetailListAdapter.setListType(XiaoDeletePatchListAdapter.ListTypeSingleDelete);
            this.checkedList.clear();
            this.bookDetailListAdapter.setCheckedList(this.checkedList);
            this.bookDetailListAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.btn_revert) {
            this.reorder();
        } else if (view.getId() == R.id.btn_deselect) {
            this.deselect();
        } else if (view.getId() == R.id.btn_select_all) {
            this.selectAll();
        } else if (view.getId() == R.id.btn_download_selected) {
            this.deleteSelected();
        } else if (view == deleteBtn) {
            if (deleteBtn.getText().toString().equals(AbStrUtil.l10n("批量删除"))) {
                deleteBtn.setText(AbStrUtil.l10n("确认删除"));
                ll_toolbar.setVisibility(View.VISIBLE);
                this.bookDetailListAdapter.setListType(XiaoDeletePatchListAdapter.ListTypePatchDelete);
                this.bookDetailListAdapter.notifyDataSetChanged();
            } else {
                this.deleteSelected();
            }
        }
    }

    /**
     * Reverses the shown rows, e.g. [c1, c2, c3] becomes [c3, c2, c1]; checkedList holds IDs, so
     * the selection survives.
     */
    private void reorder() {
        List dataList = this.bookDetailListAdapter.getData();
        if (F.len(dataList) == 0) {
            return;
        }
        List newChapterArr = new ArrayList();
        long i = dataList.size() - 1;
        while (i >= 0) {
            Map chapterDic = F.getMap(dataList, i);
            newChapterArr.add(chapterDic);
            i--;
        }
        this.bookDetailListAdapter.setNewData(newChapterArr);
    }

    /**
     * Refreshes the finished map first, then inverts the selection over the shown rows: shown [c1,
     * c2, c3] with [c2] checked becomes [c1, c3]. IDs checked but not shown are dropped.
     */
    private void deselect() {
        String bookID = F.getStr(this.bookDic, "ID");
        List dataList = this.bookDetailListAdapter.getData();
        if (F.len(dataList) == 0) {
            return;
        }

        Map map = F.toMap(F.read(String.format(D.FILE_XIAO_finishedDic, bookID)));
        if (map.size() > 0) {
            finishedMDic.putAll(map);
        } else {
            finishedMDic.clear();
        }
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        bookDetailListAdapter.notifyDataSetChanged();

        List newList = new ArrayList();
        for (int i = 0; i < dataList.size(); i++) {
            Map chapterDic = F.getMap(dataList, i);
            String chapterID = F.getStr(chapterDic, "chapterID");
            if (!this.checkedList.contains(chapterID)) {
                newList.add(chapterID);
            }
        }
        this.checkedList = newList;
        this.bookDetailListAdapter.setCheckedList(this.checkedList);
    }

    /**
     * Refreshes the finished map like deselect, then checks every shown chapter ID in row order.
     */
    private void selectAll() {
        String bookID = F.getStr(this.bookDic, "ID");
        List dataList = this.bookDetailListAdapter.getData();
        if (F.len(dataList) == 0) {
            return;
        }

        Map map = F.toMap(F.read(String.format(D.FILE_XIAO_finishedDic, bookID)));
        if (map.size() > 0) {
            finishedMDic.putAll(map);
        } else {
            finishedMDic.clear();
        }
        this.bookDetailListAdapter.setFinishedDic(finishedMDic);
        this.bookDetailListAdapter.notifyDataSetChanged();

        List newList = new ArrayList();
        for (int i = 0; i < dataList.size(); i++) {
            Map chapterDic = F.getMap(dataList, i);
            String subchID = F.getStr(chapterDic, "chapterID");
            newList.add(subchID);
        }
        checkedList = newList;
        bookDetailListAdapter.setCheckedList(checkedList);
    }

    /**
     * Merges the stored finished map into finishedMDic, or clears it when the stored one is empty,
     * then drops each checked ID and passes its chapter path to F.rm. The map is handed back to
     * F.write at the same path. Finally it returns to single mode and displayData rebuilds the
     * rows, so deleted chapters vanish. With nothing checked it only rewrites the map.
     */
    private void deleteSelected() {
        String bookID = F.getStr(bookDic, "ID");
        String finishedMDicPath = String.format(D.FILE_XIAO_finishedDic, bookID);

        Map map = F.toMap(F.read(finishedMDicPath));
        if (map.size() > 0) {
            this.finishedMDic.putAll(map);
        } else {
            this.finishedMDic.clear();
        }

        for (int i = 0; i < this.checkedList.size(); i++) {
            String chapterID = F.getStr(this.checkedList, i);
            finishedMDic.remove(chapterID);

            String path = String.format(D.FILE_XIAO_chapterDic, bookID, chapterID);
            F.rm(path);
        }

        F.write(finishedMDicPath, finishedMDic);

        // An empty map means no finished chapters remain, so the book ID is removed from the
        // finish list map; an empty finish list map is left unwritten.
        if (finishedMDic.size() == 0) {
            Map dic = F.toMap(F.read(D.FILE_XIAO_finishArrDic));
            if (dic.size() > 0) {
                dic.remove(bookID);
                F.write(D.FILE_XIAO_finishArrDic, dic);
            }
        }

        this.ll_toolbar.setVisibility(View.GONE);
        this.deleteBtn.setText(AbStrUtil.l10n("批量删除"));
        this.bookDetailListAdapter.setListType(XiaoDeletePatchListAdapter.ListTypeSingleDelete);
        this.checkedList.clear();
        this.bookDetailListAdapter.setCheckedList(this.checkedList);

        displayData(this.bookDic);
    }

    private void downloadSelected() {
        ArrayList checkedList = new ArrayList();

        Map _bookDic = new HashMap();
        _bookDic.putAll(bookDic);
        _bookDic.put(XiaoDownloadRequest.KEY_CHECKED_CHAPTER, this.checkedList);

        XiaoDownloadRequest.shared().startBook(_bookDic);
    }

    /**
     * Only the first entry of partArr is used. Rows are the chapters whose flag is exactly 1, in
     * chapterArr order: chapters c1, c2, c3 with {c1:1, c3:0} show only c1. A missing or empty
     * chapter list yields no rows. timerProgress runs before setNewData, so the first call also
     * starts the timer.
     */
    private void displayData(Map bookDic) {
        //提取第一部
        List partArr = F.getList(bookDic, "partArr");
        Map partDic = F.getMap(partArr, 0);
        List chapterArr = F.getList(partDic, "chapterArr");

        List newFinishedArr = new ArrayList();
        if (chapterArr != null && chapterArr.size() > 0) {
            bookDetailListAdapter.setBookDic(bookDic);
            for (int i = 0; i < chapterArr.size(); i++) {
                Map chapterDic = F.getMap(chapterArr, i);
                String chapterID = F.getStr(chapterDic, "chapterID");
                int isFinished = F.getInt(finishedMDic, chapterID);
                if (isFinished == 1) {
                    newFinishedArr.add(chapterDic);
                }
            }
        }
        timerProgress();
        bookDetailListAdapter.setBookDic(bookDic);
        bookDetailListAdapter.setNewData(newFinishedArr);
    }
}
