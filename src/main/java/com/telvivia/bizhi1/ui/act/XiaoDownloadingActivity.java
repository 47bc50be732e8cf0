/*
 * Lists the chapters of one book for which XiaoDownloadRequest reports progress, and redraws them
 * every second. onCreate reads the book map from the file named by the intent's ID, sets the
 * title, binds the layout and builds the adapter. displayData then filters the first part's
 * chapters and starts the timer. A tick only calls notifyDataSetChanged on the current rows, so
 * which rows appear changes only when the adapter calls downloadAction.
 */
package com.telvivia.bizhi1.ui.act;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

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
import com.telvivia.bizhi1.ui.adapter.XiaoDeletePatchListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class XiaoDownloadingActivity extends PublicActivity implements View.OnClickListener, XiaoDeletePatchListAdapter.XiaoBookDetailListAdapterListener {
    @BindView(R.id.rv_chapter) RecyclerView rv_chapter;
    /**
     * Book map from the file named by the intent's ID; displayData reads its "ID" and the first
     * part's "chapterArr".
     */
    private Map bookDic;
    /**
     * Null until the first timerProgress call and again after finish.
     */
    private Timer downloadProgressTimer;
    private XiaoDeletePatchListAdapter bookDetailListAdapter;

    /**
     * Runs on the Timer's background thread and hands timerProgress to the main thread.
     */
    private TimerTask downloadProgressTimerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> timerProgress());
        }
    };

    @Override
    public void finish() {
        // The timer is stopped after super.finish, and the isFinishing check in timerProgress
        // keeps a late tick from creating a new one.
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
     * The first call creates the timer with no delay and a 1000 ms period; unlike the batch
     * screen, a tick reloads no data and only queues a redraw.
     */
    private void timerProgress(){
        if (downloadProgressTimer == null && !isFinishing()){
            downloadProgressTimer = new Timer();
            downloadProgressTimer.schedule(downloadProgressTimerTask, 0, 1000);
        }

        Message msg = new Message();
        msg.what = 1;
        refreshViewHandler.sendMessage(msg);
    }

    /**
     * Made on the main thread with the default constructor, so the redraw runs there; only what =
     * 1 acts.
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
        // Any adapter action rebuilds the rows from bookDic, so a chapter that no longer has
        // progress drops out; the index is not used.
        displayData(bookDic);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String ID = intent.getStringExtra("ID");
        String bookPath = String.format(D.FILE_XIAO_bookDic, ID);
        bookDic = F.toMap(F.read(bookPath));

        // The navigation title is the book's "title" rather than a fixed label.
        String title = F.getStr(bookDic, "title");
        titleBtn.setText(title);

        ViewGroup layout = (ViewGroup) View.inflate(this, R.layout.activity_xiao_downloading, null);
        // Fills the screen below status bar plus navigation bar, as in the batch download screen.
        selfview.addView(layout, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));

        // Must follow addView so the RecyclerView can be found; skipped when mUnBinder is already
        // set.
        if (mUnBinder == null) {
            mUnBinder = ButterKnife.bind(this);
        }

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
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_chapter.setLayoutManager(gridLayoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_line_gray)));
        rv_chapter.addItemDecoration(decoration);

        bookDetailListAdapter = new XiaoDeletePatchListAdapter(new ArrayList<Map>());
        bookDetailListAdapter.setActionListener(this);
        bookDetailListAdapter.onAttachedToRecyclerView(rv_chapter);
        bookDetailListAdapter.setListType(XiaoDeletePatchListAdapter.ListTypeDownling);
        rv_chapter.setAdapter(bookDetailListAdapter);

        bookDetailListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map chapterDic = (Map)adapter.getData().get(position);
                String chapterID = F.getStr(chapterDic, "chapterID");
            }
        });

        displayData(bookDic);
    }

    /**
     * Keeps only chapters that have a non-null progress entry: with chapters A, B, C and progress
     * only for B, the list has one row. A null chapterArr gives an empty list, and the timer
     * starts in either case.
     */
    private void displayData(Map bookDic){
        String bookID = F.getStr(bookDic, "ID");

        List partList = F.getList(bookDic, "partArr");
        Map partDic = F.getMap(partList, 0);
        List chapterList = F.getList(partDic, "chapterArr");
        List temArr = new ArrayList();
        if (chapterList != null){
            for(int i = 0; i < chapterList.size(); i++){
                Map chapterDic = F.getMap(chapterList, i);
                String chapterID = F.getStr(chapterDic, "chapterID");
                Object cacheCp = XiaoDownloadRequest.shared().getChapterProgressWithChapterID(bookID, chapterID);
                if (cacheCp != null){
                    temArr.add(chapterDic);
                }
            }
        }

        // Runs before setNewData, but its redraw is queued through the handler, so it is handled
        // after the new rows are set.
        timerProgress();
        bookDetailListAdapter.setBookDic(bookDic);
        bookDetailListAdapter.setNewData(temArr);
    }
}
