/*
 * Shows one book's chapters as a one-column list where the user ticks chapters and hands them to
 * XiaoDownloadRequest for download. onCreate reads the book map and its finished-chapter map from
 * files keyed by the intent's ID, then displayData fills the list and starts a one-second timer
 * whose ticks reread the finished map and redraw the list. The sequence, invert and select-all
 * buttons rebuild checkedList, skipping chapters whose finished value is 1 or for which
 * XiaoDownloadRequest reports progress, and push the list to the adapter. downloadSelected then
 * sends a copy of the book map carrying checkedList. finishedMDic is one map object shared with
 * the adapter and is refilled in place.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.telvivia.bizhi1.XiaoDownloadRequest;
import com.telvivia.bizhi1.model.bean.XiaoBookMark;
import com.telvivia.bizhi1.ui.adapter.XiaoBookDetailListAdapter;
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

public class XiaoDownloadPatchActivity extends PublicActivity implements View.OnClickListener, XiaoBookDetailListAdapter.XiaoBookDetailListAdapterListener {
    /**
     * Filled by ButterKnife.bind in onCreate through XiaoDownloadPatchActivity_ViewBinding; null
     * before that call and after unbind.
     */
    @BindView(R.id.rv_chapter) RecyclerView rv_chapter;
    @BindView(R.id.btn_select_sequence) Button btn_select_sequence;
    @BindView(R.id.btn_revert) Button btn_revert;
    @BindView(R.id.btn_deselect) Button btn_deselect;
    @BindView(R.id.btn_select_all) Button btn_select_all;
    @BindView(R.id.btn_download_selected) Button btn_download_selected;
    /**
     * Built in code and added to naviView, not bound from the layout, so onClick matches it by
     * reference rather than by id.
     */
    private Button downloadAllBtn;
    /**
     * Book map read from the file named by the intent's ID; this class reads its "ID", its
     * "partArr" and the first part's "chapterArr".
     */
    private Map bookDic;
    /**
     * Chapter IDs taken from each row's "chapterID"; deselect and selectAll replace this list
     * object, so the adapter is handed it again after every change.
     */
    private List checkedList;
    /**
     * Chapter ID to progress, read from the book's finished file; a value of 1 marks a chapter
     * that the selection buttons skip.
     */
    private Map finishedMDic;
    /**
     * Null until the first timerProgress call and again after finish; non-null means ticks are
     * scheduled.
     */
    private Timer downloadProgressTimer;
    private XiaoBookDetailListAdapter bookDetailListAdapter;

    /**
     * Runs on the Timer's background thread and hands timerProgress to the main thread, where the
     * list reads finishedMDic.
     */
    private TimerTask downloadProgressTimerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> timerProgress());
        }
    };

    /**
     * Cancelling the timer after super.finish stops further ticks; a tick already handed on finds
     * the screen finishing and does not start another.
     */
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

    /**
     * The first call, from displayData, creates the timer with no delay and a 1000 ms period; each
     * later tick finds the timer set and only reloads finishedMDic and queues a redraw.
     */
    private void timerProgress(){
        if (downloadProgressTimer == null && !isFinishing()){
            downloadProgressTimer = new Timer();
            downloadProgressTimer.schedule(downloadProgressTimerTask, 0, 1000);
        }
        String bookID = F.getStr(bookDic, "ID");
        String finishedFilePath = String.format(D.FILE_XIAO_finishedDic, bookID);
        Map mdic = F.toMap(F.read(finishedFilePath));
        // Clearing and then refilling, instead of assigning mdic, keeps the same object the
        // adapter holds, and it drops chapters that are no longer in the file.
        finishedMDic.clear();
        if (mdic.size() > 0){
            finishedMDic.putAll(mdic);
        }

        bookDetailListAdapter.setFinishedDic(finishedMDic);

        // Already on the main thread here, so sending what = 1 only defers notifyDataSetChanged to
        // a later turn of the message loop.
        Message msg = new Message();
        msg.what = 1;
        refreshViewHandler.sendMessage(msg);
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages are handled there; any what other than 1 is ignored.
     */
    final Handler refreshViewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what== 1){
                bookDetailListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void downloadAction(int index) {

    }

    @Override
    public void continueRead(Map bookDic, XiaoBookMark bookMark) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every label goes through AbStrUtil.l10n with its Chinese text as the argument.
        titleBtn.setText(AbStrUtil.l10n("批量下载"));
        downloadAllBtn = new Button(this);
        // x is the bar width minus 110 and the width is 100, so the button ends 10 units short of
        // the bar's right end; a 1080-wide bar gives 970 to 1070.
        naviView.addView(downloadAllBtn, D.FRAME(D.WIDTH(naviView) - 110, 0, 100, D.HEIGHT_NAVBAR));
        // Colour 0 is fully transparent, so only the text shows.
        downloadAllBtn.setBackgroundColor(0);
        downloadAllBtn.setTextColor(getResources().getColor(R.color.ios7_blue));
        downloadAllBtn.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        downloadAllBtn.setText(AbStrUtil.l10n("全部下载"));
        downloadAllBtn.setOnClickListener(this);

        Intent intent = getIntent();
        String ID = intent.getStringExtra("ID");
        String bookPath = String.format(D.FILE_XIAO_bookDic, ID);
        // The same ID builds both paths: this book file and, below, the finished-chapter file.
        bookDic = F.toMap(F.read(bookPath));

        finishedMDic = new HashMap();

        String finishedFilePath = String.format(D.FILE_XIAO_finishedDic, ID);
        Map mdic = F.toMap(F.read(finishedFilePath));
        // If the map read is empty, finishedMDic stays empty and every chapter counts as not
        // finished.
        if (mdic.size() > 0){
            finishedMDic.putAll(mdic);
        }
        checkedList = new ArrayList();

        ViewGroup layout = (ViewGroup) View.inflate(this, R.layout.activity_xiao_download_patch, null);
        // The layout fills the area below status bar plus navigation bar; with a 2340 screen, an
        // 80 status bar and a 132 nav bar it starts at y 212 and is 2128 high.
        selfview.addView(layout, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));

        // Binding must follow addView, because the bound views live in the layout just added; the
        // null check skips a second bind when mUnBinder is already set.
        if (mUnBinder == null) {
            mUnBinder = ButterKnife.bind(this);
        }

        btn_select_sequence.setText(AbStrUtil.l10n("连选"));
        btn_revert.setText(AbStrUtil.l10n("反序"));
        btn_deselect.setText(AbStrUtil.l10n("反选"));
        btn_select_all.setText(AbStrUtil.l10n("全选"));
        btn_download_selected.setText(AbStrUtil.l10n("下载选中章节"));

        btn_select_sequence.setOnClickListener(this);
        btn_revert.setOnClickListener(this);
        btn_deselect.setOnClickListener(this);
        btn_select_all.setOnClickListener(this);
        btn_download_selected.setOnClickListener(this);

        // One vertical column; exceptions from prefetch are printed and not rethrown out of the
        // layout pass.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Stops the manager from shifting items around to fill gaps.
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_chapter.setLayoutManager(gridLayoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_line_gray)));
        rv_chapter.addItemDecoration(decoration);

        // Starts empty in download mode; displayData supplies the chapters.
        bookDetailListAdapter = new XiaoBookDetailListAdapter(new ArrayList<Map>());
        bookDetailListAdapter.setActionListener(this);
        bookDetailListAdapter.onAttachedToRecyclerView(rv_chapter);
        bookDetailListAdapter.setListType(XiaoBookDetailListAdapter.ListTypeDownlaod);
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        rv_chapter.setAdapter(bookDetailListAdapter);

        // Toggles the tapped chapter's ID: a first tap adds it and a second removes it. Unlike the
        // buttons, this does not check whether the chapter is finished or in progress.
        bookDetailListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map chapterDic = (Map)adapter.getData().get(position);
                String chapterID = F.getStr(chapterDic, "chapterID");
                if (checkedList.contains(chapterID)){
                    checkedList.remove(chapterID);
                } else {
                    checkedList.add(chapterID);
                }

                bookDetailListAdapter.setCheckedList(checkedList);
            }
        });
        
        // Starts the progress timer only when the book has chapters.
        displayData(bookDic);
    }

    /**
     * Download-all first replaces the selection with every chapter that is neither finished nor in
     * progress, then sends it, so earlier manual ticks are dropped.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_sequence){
            selectSequence();
        } else if (v.getId() == R.id.btn_revert){
            reorder();
        } else if (v.getId() == R.id.btn_deselect){
            deselect();
        } else if (v.getId() == R.id.btn_select_all){
            selectAll();
        } else if (v.getId() == R.id.btn_download_selected){
            downloadSelected();
        } else if (v == downloadAllBtn){
            selectAll();
            downloadSelected();
        }
    }

    /**
     * Ticks every eligible chapter between the first and last eligible ticked rows. For example,
     * with ticks at rows 2 and 7, rows 3 to 6 are ticked unless they are finished or in progress.
     * Ticked rows that are finished or in progress do not count as endpoints.
     */
    private void selectSequence(){
        String bookID = F.getStr(bookDic, "ID");
        String finishedFilePath = String.format(D.FILE_XIAO_finishedDic, bookID);
        Map mdic = F.toMap(F.read(finishedFilePath));
        if (mdic.size() > 0){
            finishedMDic.putAll(mdic);
        } else {
            finishedMDic.clear();
        }

        bookDetailListAdapter.setFinishedDic(finishedMDic);
        bookDetailListAdapter.notifyDataSetChanged();

        List chapterList = bookDetailListAdapter.getData();

        // Both stay -1 until a qualifying row is found; because rows are scanned in order, end
        // only grows after that.
        int start = -1;
        int end = -1;

        for(int i = 0; i < chapterList.size(); i++){
            Map chapterDic = F.getMap(chapterList, i);
            String chapterID = F.getStr(chapterDic, "chapterID");
            int progress = F.getInt(finishedMDic, chapterID);
            Object cacheCp = XiaoDownloadRequest.shared().getChapterProgressWithChapterID(bookID, chapterID);
            if (progress != 1 && cacheCp == null && checkedList.contains(chapterID)){
                if (start == -1){
                    start = i;
                    end = start;
                }

                if (i > end){
                    end = i;
                }
            }
        }

        // No qualifying tick, or just one, leaves nothing in between, so a dialog explains this
        // and checkedList is left unchanged.
        if (start == -1 || start == end) {
            String title = "温馨提示";
            String message = "有勾选了开始章节和结束章节后，然后点击连选按钮，中间的章节才会被自动勾选";

            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).create();
            dialog.show();

            return;
        }

        // end + 1 makes the range inclusive, and IDs already ticked are not added twice.
        for(int i = start; i < end + 1; i++){
            Map chapterDic = F.getMap(chapterList, i);
            String chapterID = F.getStr(chapterDic, "chapterID");
            int progress = F.getInt(finishedMDic, chapterID);
            Object cacheCp = XiaoDownloadRequest.shared().getChapterProgressWithChapterID(bookID, chapterID);
            if (progress != 1 && cacheCp == null && !checkedList.contains(chapterID)) {
                checkedList.add(chapterID);
            }
        }

        bookDetailListAdapter.setCheckedList(checkedList);
    }

    /**
     * Builds a new list from last to first, so A, B, C becomes C, B, A. checkedList holds IDs, not
     * positions, so ticks survive the reversal.
     */
    private void reorder(){
        List chapterList = bookDetailListAdapter.getData();
        if (F.len(chapterList) == 0){
            return;
        }

        List temArr = new ArrayList();
        for(long i = chapterList.size() - 1; i >= 0; i -= 1){
            temArr.add(F.getMap(chapterList, i));
        }

        bookDetailListAdapter.setNewData(temArr);
    }

    /**
     * Inverts the ticks among eligible chapters: each unfinished, not-in-progress chapter that was
     * unticked becomes ticked, and every other tick is dropped. With eligible A, B, C and only A
     * ticked, the result is B, C.
     */
    private void deselect(){
        String bookID = F.getStr(bookDic, "ID");

        List chapterList = bookDetailListAdapter.getData();
        // An empty list returns before checkedList is touched.
        if (F.len(chapterList) == 0){
            return;
        }

        String finishedFilePath = String.format(D.FILE_XIAO_finishedDic, bookID);
        Map mdic = F.toMap(F.read(finishedFilePath));
        if (mdic.size() > 0){
            finishedMDic.putAll(mdic);
        } else {
            finishedMDic.clear();
        }

        bookDetailListAdapter.setFinishedDic(finishedMDic);
        bookDetailListAdapter.notifyDataSetChanged();

        List temArr = new ArrayList();
        for(int i = 0; i < chapterList.size(); i++){
            Map chapterDic = F.getMap(chapterList, i);
            String chapterID = F.getStr(chapterDic, "chapterID");
            int progress = F.getInt(finishedMDic, chapterID);
            Object cacheCp = XiaoDownloadRequest.shared().getChapterProgressWithChapterID(bookID, chapterID);
            if (progress != 1 && cacheCp == null && !checkedList.contains(chapterID)){
                temArr.add(chapterID);
            }
        }

        // A new list object, so the adapter must be given it again.
        checkedList = temArr;
        bookDetailListAdapter.setCheckedList(checkedList);
    }

    /**
     * Ticks exactly the chapters that are neither finished (progress 1) nor reported in progress
     * by XiaoDownloadRequest, and drops any other ticks.
     */
    private void selectAll(){
        String bookID = F.getStr(bookDic, "ID");

        List chapterList = bookDetailListAdapter.getData();
        if (F.len(chapterList) == 0){
            return;
        }

        String finishedFilePath = String.format(D.FILE_XIAO_finishedDic, bookID);
        Map mdic = F.toMap(F.read(finishedFilePath));
        if (mdic.size() > 0){
            finishedMDic.putAll(mdic);
        } else {
            finishedMDic.clear();
        }

        bookDetailListAdapter.setFinishedDic(finishedMDic);
        bookDetailListAdapter.notifyDataSetChanged();

        List temArr = new ArrayList();
        for(int i = 0; i < chapterList.size(); i++){
            Map chapterDic = F.getMap(chapterList, i);
            String chapterID = F.getStr(chapterDic, "chapterID");
            int progress = F.getInt(finishedMDic, chapterID);
            Object cacheCp = XiaoDownloadRequest.shared().getChapterProgressWithChapterID(bookID, chapterID);
            if (progress != 1 && cacheCp == null){
                temArr.add(chapterID);
            }
        }

        checkedList = temArr;
        bookDetailListAdapter.setCheckedList(checkedList);
    }

    /**
     * Sends a shallow copy of bookDic with the ticked IDs under KEY_CHECKED_CHAPTER, so bookDic
     * itself never gains that key; an empty selection is still sent.
     */
    private void downloadSelected(){
        List chapterList = new ArrayList();
        Map checkedBookDic = new HashMap();
        checkedBookDic.putAll(bookDic);
        checkedBookDic.put(XiaoDownloadRequest.KEY_CHECKED_CHAPTER, checkedList);
        XiaoDownloadRequest.shared().startBook(checkedBookDic);
    }

    /**
     * Only the first entry of "partArr" is shown; if it has no chapters, the list stays empty and
     * the timer never starts.
     */
    private void displayData(Map bookDic){
        List partList = F.getList(bookDic, "partArr");
        Map partDic = F.getMap(partList, 0);
        List chapterList = F.getList(partDic, "chapterArr");
        if (chapterList != null && chapterList.size() > 0){
            bookDetailListAdapter.setBookDic(bookDic);
            bookDetailListAdapter.setNewData(chapterList);
            timerProgress();
        }
    }
}
