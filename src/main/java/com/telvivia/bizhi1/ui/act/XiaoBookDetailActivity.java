/*
 * Shows one book's detail screen with three tabs: its chapter list, its brief and a list of other
 * sources for the same book. The book arrives as a map through a JSON intent extra or through
 * StaticData. It is swapped for a cached copy from file when that copy has chapters, and is
 * fetched otherwise. Separate DataRequests fetch the book, its brief and its other sources, and
 * each response is written back to the book's cache file and shown by displayData. A Timer
 * re-reads the per-book finished-download file every second and refreshes the chapter list through
 * a Handler on the main thread, while the favorite button toggles and rewrites one shared
 * favorites file.
 */
package com.telvivia.bizhi1.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.App;
import com.telvivia.bizhi1.MyImageView;
import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.model.bean.XiaoBookMark;
import com.telvivia.bizhi1.ui.adapter.XiaoBookDetailListAdapter;
import com.telvivia.bizhi1.ui.adapter.XiaoBookListAdapter;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every tab and toolbar button, and as the chapter adapter's
 * action listener through downloadAction and continueRead.
 */
public class XiaoBookDetailActivity extends PublicActivity implements View.OnClickListener, XiaoBookDetailListAdapter.XiaoBookDetailListAdapterListener {

    @BindView(R.id.loading_progress)
    ProgressBar loading_progress;

    @BindView(R.id.iv_book_cover)
    MyImageView iv_book_cover;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_author)
    TextView tv_author;
    @BindView(R.id.tv_category)
    TextView tv_category;

    @BindView(R.id.btn_chapter)
    Button btn_chapter;
    @BindView(R.id.btn_brief)
    Button btn_brief;
    @BindView(R.id.btn_othersource)
    Button btn_othersource;
    @BindView(R.id.tv_brief)
    TextView tv_brief;

    @BindView(R.id.rv_chapter)
    RecyclerView rv_chapter;
    @BindView(R.id.rv_othersource)
    RecyclerView rv_othersource;
    @BindView(R.id.reload_chapter_btn)
    Button reload_chapter_btn;

    @BindView(R.id.btn_download_all)
    Button btn_download_all;
    @BindView(R.id.btn_favorite)
    Button btn_favorite;
    @BindView(R.id.btn_revert)
    Button btn_revert;

    /**
     * When true, the screen was opened to pick a chapter: a chapter tap returns the chapter index
     * as an OK result and closes, instead of opening the reader.
     */
    private boolean isDirectory = false;
    /**
     * The current book map; every request, cache file name and favorite check uses its "ID". It
     * starts as a copy of the incoming map and is later replaced by the cached map or by a network
     * response that has chapters.
     */
    private Map oldBookDic;
    /**
     * Finished-download map read from this book's finishedDic file, handed to the chapter adapter
     * and re-read on every timer tick.
     */
    private Map finishedMDic;
    /**
     * In-memory favorites list; the favorite button edits it and writes the whole list back to the
     * shared favorites file.
     */
    private List favoritedArr;
    /**
     * One request slot per kind of data; each new request of a kind cancels and replaces the one
     * in its slot, and finish cancels all three.
     */
    private DataRequest dataRequest;
    private DataRequest briefRequest;
    private DataRequest othersourceRequest;
    private XiaoBookDetailListAdapter bookDetailListAdapter;
    private XiaoBookListAdapter bookListAdapter;

    /**
     * Created lazily by timerProgress on its first call, and cancelled in finish and onDestroy.
     */
    private Timer downloadProgressTimer;
    /**
     * Runs on the Timer thread and hands timerProgress to the UI thread. Scheduled once per Timer
     * instance by the null check in timerProgress.
     */
    private TimerTask downloadProgressTimerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(() -> timerProgress());
        }
    };
    /**
     * On the first call it starts the poll, and on every call it reloads this book's
     * finished-download map and asks for a list refresh. It is called from onResume, from
     * downloadAction and from each timer tick. The isFinishing check keeps a closing screen from
     * starting a new timer. A delay of 0 and a period of 1000 ms make the first tick run at once,
     * then once a second.
     */
    private void timerProgress(){

        if (downloadProgressTimer == null && !isFinishing()) {
            downloadProgressTimer = new Timer();
            downloadProgressTimer.schedule(downloadProgressTimerTask, 000, 1000);
        }

        finishedMDic = F.toMap(F.read(String.format(D.FILE_XIAO_finishedDic , F.getStr(oldBookDic ,"ID"))));
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        // The adapter is notified through the Handler, after the current step.
        Message msg = new Message();
        msg.what = 1;
        refreshViewHandler.sendMessage(msg);
    }



    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main thread's Looper and notifyDataSetChanged runs there. Only message code 1 does anything;
     * other codes are ignored.
     */
    final Handler refreshViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    bookDetailListAdapter.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
        }
    };


    /**
     * Reads the book map and the favorites first. Every bound view field is null until
     * ButterKnife.bind runs, so all view setup comes after that call, and loadData comes last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isDirectory = getIntent().getBooleanExtra("isDirectory", false);

        // 该书
        oldBookDic = new HashMap();
        String bookMapString = getIntent().getStringExtra("bookMapString");
        // Gson returns null for a missing extra, so a screen started without bookMapString falls
        // back to the map placed in StaticData. The other-source click below starts the screen
        // that way.
        Map bookMap = new Gson().fromJson(bookMapString,new TypeToken<Map>(){}.getType());
        if (bookMap != null) {
            System.out.println("bookMap:"+bookMap.size());
            oldBookDic.putAll(bookMap);
        } else {
            bookMap = StaticData.getXiaoBookDic();
            if (bookMap != null) {
                oldBookDic.putAll(bookMap);
            }
        }

        String ID = F.getStr(oldBookDic ,"ID");

        this.finishedMDic = new HashMap();
        // Pre-loads the finished-download map so the adapter has it before the first timer tick.
        Map finishedDic = F.toMap(F.read(String.format(D.FILE_XIAO_finishedDic , ID)));
        if (finishedDic.size() > 0) {
            this.finishedMDic.putAll(finishedDic);
        }
        // 收藏
        favoritedArr = F.toList(F.read(D.FILE_XIAO_favoriteArr));

        ViewGroup mainCav = (ViewGroup) View.inflate(this, R.layout.activity_book_detail, null);
        // Places the content below the status bar and the navigation bar, filling the rest of the
        // screen height.
        selfview.addView(mainCav, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        if (mUnBinder == null) mUnBinder = ButterKnife.bind(this);

        titleBtn.setText(AbStrUtil.l10n("详情"));
        btn_chapter.setText(AbStrUtil.l10n("章节"));
        btn_brief.setText(AbStrUtil.l10n("简介"));
        btn_othersource.setText(AbStrUtil.l10n("其他资源"));
        reload_chapter_btn.setText(AbStrUtil.l10n("暂无章节，点击浏览其他资源"));

        btn_download_all.setText(AbStrUtil.l10n("批量下载"));
        btn_revert.setText(AbStrUtil.l10n("反序"));
        Drawable nav_down = getResources().getDrawable(R.drawable.public_arrow_up_gray);
        nav_down.setBounds(0, 0, 30, 30);
        btn_revert.setCompoundDrawables(null ,null, nav_down,null);
        // The tag tracks the chapter order shown: 0 for the book's own order, 1 for reversed.
        // onClick casts it to Integer, so it must stay an Integer.
        btn_revert.setTag(0);

        iv_book_cover.imageView.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.xiao_book_cover));

        reload_chapter_btn.setOnClickListener(this);

        btn_chapter.setOnClickListener(this);
        // Calling the handler directly selects the chapter tab and sets the three panes'
        // visibility as the starting state.
        onClick(btn_chapter);

        btn_brief.setOnClickListener(this);
        btn_brief.setSelected(false);

        btn_othersource.setOnClickListener(this);
        btn_othersource.setSelected(false);

        btn_download_all.setOnClickListener(this);

        //收藏
        btn_favorite.setOnClickListener(this);
        btn_revert.setOnClickListener(this);

        btn_favorite.setText(AbStrUtil.l10n("收藏"));
        // The label shows favorited if any saved favorite has this book's ID; the first match
        // stops the scan.
        for (int i = 0; i < favoritedArr.size(); i++) {
            Map favorited = F.getMap(favoritedArr ,i);
            String favoritedID = F.getStr(favorited ,"ID");
            if (favoritedID.equals(ID)) {
                btn_favorite.setText(AbStrUtil.l10n("已收藏"));
                break;
            }
        }

        // One-column vertical layout. The override catches and logs any exception thrown while
        // collecting prefetch positions instead of letting it escape from the list.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    // 捕获异常
                    e.printStackTrace();
                }
            }
        };
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_chapter.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_line_gray)));
        rv_chapter.addItemDecoration(itemDecoration);
        bookDetailListAdapter = new XiaoBookDetailListAdapter(new ArrayList());
        // A transparent footer of HEIGHT_FOOTER adds blank space after the last chapter.
        FrameLayout frameLayout = new FrameLayout(getBaseContext());
        frameLayout.setBackgroundColor(Color.parseColor("#00000000"));
        frameLayout.setLayoutParams(D.FRAME(0, 0, D.WIDTH_SCREEN(), D.HEIGHT_FOOTER));
        bookDetailListAdapter.setFooterView(frameLayout);
        bookDetailListAdapter.setActionListener(this);
        bookDetailListAdapter.onAttachedToRecyclerView(rv_chapter);
        bookDetailListAdapter.setListType(XiaoBookDetailListAdapter.ListTypeDisplay);
        bookDetailListAdapter.setFinishedDic(finishedMDic);
        rv_chapter.setAdapter(bookDetailListAdapter);
        bookDetailListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The book and the chosen chapter are passed through StaticData; only the index
                // goes in the intent.
                Map chapterItem = (Map) adapter.getData().get(position);
                StaticData.setXiaoBookDic(oldBookDic);

                // Prefer the downloaded chapter content if it exists
                Map chapterDic = F.toMap(F.read(String.format(D.FILE_XIAO_chapterDic , F.getStr(oldBookDic ,"ID") , F.getStr(chapterItem ,"chapterID"))));
                // A saved chapter file with empty or missing content counts as not downloaded, and
                // the list item is passed instead.
                if (F.len(F.getStr(chapterDic ,"chapterContent")) > 0) {
                    StaticData.setXiaoBookDetailDic(chapterDic);
                } else {
                    StaticData.setXiaoBookDetailDic(chapterItem);
                }

                Intent tmpIntent = new Intent();
                // The index in the book's own chapter order, also when the list is shown reversed.
                tmpIntent.putExtra("chapterIndex" , F.getList(F.getMap(F.getList(oldBookDic ,"partArr") ,0) ,"chapterArr").indexOf(chapterItem));
                // In picker mode the result carries only chapterIndex.
                if (isDirectory) {
                    XiaoBookDetailActivity.this.setResult(Activity.RESULT_OK ,tmpIntent);
                    XiaoBookDetailActivity.this.finish();
                }else{
                    tmpIntent.setClass(XiaoBookDetailActivity.this, XiaoNovelActivity.class);
                    startActivity(tmpIntent);
                }
            }
        });


        StaggeredGridLayoutManager manager1 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    // 捕获异常
                    e.printStackTrace();
                }
            }
        };
        manager1.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        rv_othersource.setLayoutManager(manager1);
        bookListAdapter = new XiaoBookListAdapter(new ArrayList());
        bookListAdapter.onAttachedToRecyclerView(rv_othersource);
        bookListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The other-source book goes through StaticData, not an extra, so the new instance
                // of this screen finds no bookMapString and reads the book from there.
                StaticData.setXiaoBookDic((Map) adapter.getData().get(position));
                Intent intent = new Intent(XiaoBookDetailActivity.this, XiaoBookDetailActivity.class);
                XiaoBookDetailActivity.this.startActivity(intent);
            }
        });
        rv_othersource.setAdapter(bookListAdapter);

        // Runs last because it fills both adapters created above.
        loadData();
    }


    /**
     * Restores the reading position each time the screen comes back. It finds this book's entry in
     * the read-history file, decodes its bookmark JSON, gives the bookmark to the adapter and
     * scrolls to its chapter index.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String bookMarkID = F.getStr(this.oldBookDic ,"ID");
        Map readedArrDic = F.toMap(F.read(D.FILE_XIAO_readedArrDic));
        if (readedArrDic.size() > 0) {
            List readedArr =  F.getList(readedArrDic , "bookArr");
            for (int i = 0; i < F.len(readedArr); i++) {
                Map map = F.getMap(readedArr ,i);
                String ID = F.getStr(map , "ID");
                if (bookMarkID.equals(ID)) {
                    String bookmarkStr = F.getStr(map , D.kXiaoBookmarkStr);
                    if (F.len(bookmarkStr) > 0) {
                        XiaoBookMark bookMark = new Gson().fromJson(bookmarkStr, new TypeToken<XiaoBookMark>(){}.getType());
                        // The adapter receives the bookmark even if Gson returned null; only the
                        // scroll needs a non-null one.
                        bookDetailListAdapter.setHistoryBookMark(bookMark);
                        if (bookMark != null) {
                            rv_chapter.scrollToPosition(bookMark.getChapterIndex());
                        }
                    }
                    break;
                }
            }
        }
        // progress
        timerProgress();
    }


    /**
     * super.finish runs first, so isFinishing is already true when the timer is cleared, and a
     * later timerProgress call won't create a new Timer. Each slot is nulled after its cancel so
     * it reads as idle.
     */
    @Override
    public void finish() {
        super.finish();

        if (dataRequest!=null){
            dataRequest.cancel();
            dataRequest = null;
        }
        if (briefRequest!=null){
            briefRequest.cancel();
            briefRequest = null;
        }
       if (othersourceRequest!=null){
            othersourceRequest.cancel();
            othersourceRequest = null;
        }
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
     * Adapter callback for a row's download action. It restarts or refreshes the progress poll. It
     * then re-reads the favorites file, replacing the in-memory list, and resets the favorite
     * label from it, so any change in that file shows here.
     */
    @Override
    public void downloadAction(int position) {
        timerProgress();

        String ID = F.getStr(this.oldBookDic ,"ID");
        favoritedArr = F.toList(F.read(D.FILE_XIAO_favoriteArr));
        boolean favorited = false;

        for (int i = 0; i < favoritedArr.size(); i++) {
            Map favoritedDic = F.getMap(favoritedArr ,i);
            String favoritedID = F.getStr(favoritedDic ,"ID");
            if (favoritedID.equals(ID)) {
                favorited = true;
                break;
            }
        }
        if (favorited) {
            btn_favorite.setText(AbStrUtil.l10n("已收藏"));
        } else {
            btn_favorite.setText(AbStrUtil.l10n("收藏"));
        }

    }

    /**
     * Opens the reader at the bookmark's chapter and begin offset. bookMark must be non-null,
     * since both values are read from it.
     */
    @Override
    public void continueRead(Map chapterItem, XiaoBookMark bookMark) {
        StaticData.setXiaoBookDic(oldBookDic);
        StaticData.setXiaoBookDetailDic(chapterItem);
        Intent intent = new Intent(XiaoBookDetailActivity.this, XiaoNovelActivity.class);
        intent.putExtra("chapterIndex", bookMark.getChapterIndex());
        intent.putExtra("begin", bookMark.getBegin());
        startActivity(intent);
    }

    /**
     * One handler for every button. Each of the three tab branches selects its tab, colors it
     * white, grays the other two and shows only its pane. The reload button just switches to the
     * other-sources tab.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_revert) {
            // The label and arrow flip only when reorder really reversed a non-empty list, so they
            // stay matched to the order shown.
            if (this.reorder()) {
                Object tag = view.getTag();
                if ((Integer)tag == 0) {
                    btn_revert.setTag(1);
                    btn_revert.setText(AbStrUtil.l10n("正序"));
                    Drawable nav_down = getResources().getDrawable(R.drawable.public_arrow_down_gray);
                    nav_down.setBounds(0, 0, 30, 30);
                    btn_revert.setCompoundDrawables(null ,null, nav_down,null);
                }else{
                    btn_revert.setTag(0);
                    btn_revert.setText(AbStrUtil.l10n("反序"));
                    Drawable nav_down = getResources().getDrawable(R.drawable.public_arrow_up_gray);
                    nav_down.setBounds(0, 0, 30, 30);
                    btn_revert.setCompoundDrawables(null ,null, nav_down,null);
                }
            }
        }else if (view.getId() == R.id.reload_chapter_btn) {
            onClick(this.btn_othersource);
        }else if (view.getId() == R.id.btn_chapter) {
            btn_chapter.setSelected(true);
            btn_chapter.setTextColor(getResources().getColor(R.color.white));

            btn_brief.setSelected(false);
            btn_brief.setTextColor(getResources().getColor(R.color.color_777777));

            btn_othersource.setSelected(false);
            btn_othersource.setTextColor(getResources().getColor(R.color.color_777777));

            rv_chapter.setVisibility(View.VISIBLE);
            tv_brief.setVisibility(View.INVISIBLE);
            rv_othersource.setVisibility(View.INVISIBLE);
        }else if (view.getId() == R.id.btn_brief) {
            // briefRequest is not cleared when its response comes, so once a brief request exists
            // this tab won't start another. A request is sent only when there is a briefHref and
            // no brief yet.
            if (briefRequest == null) {
                String href = F.getStr(oldBookDic ,"briefHref");
                String brief = F.getStr(oldBookDic ,"brief");
                if (F.len(href) > 0 && F.len(brief) == 0) {
                    loading_progress.setVisibility(View.VISIBLE);
                    requestBriefData();
                }
            }

            btn_chapter.setSelected(false);
            btn_chapter.setTextColor(getResources().getColor(R.color.color_777777));

            btn_brief.setSelected(true);
            btn_brief.setTextColor(getResources().getColor(R.color.white));

            btn_othersource.setSelected(false);
            btn_othersource.setTextColor(getResources().getColor(R.color.color_777777));

            rv_chapter.setVisibility(View.INVISIBLE);
            tv_brief.setVisibility(View.VISIBLE);
            rv_othersource.setVisibility(View.INVISIBLE);
        }else if (view.getId() == R.id.btn_othersource) {
            // Unlike the brief slot, this one is cleared when its response arrives, so reopening
            // the tab asks again while sourceArr is still empty.
            if (othersourceRequest == null) {
                if (F.len(F.getList(oldBookDic ,"sourceArr")) == 0) {
                    loading_progress.setVisibility(View.VISIBLE);
                    requestOthersourceData();
                }
            }

            btn_chapter.setSelected(false);
            btn_chapter.setTextColor(getResources().getColor(R.color.color_777777));

            btn_brief.setSelected(false);
            btn_brief.setTextColor(getResources().getColor(R.color.color_777777));

            btn_othersource.setSelected(true);
            btn_othersource.setTextColor(getResources().getColor(R.color.white));


            rv_chapter.setVisibility(View.INVISIBLE);
            tv_brief.setVisibility(View.INVISIBLE);
            rv_othersource.setVisibility(View.VISIBLE);
        }else if (view.getId() == R.id.btn_download_all) {
            Intent intent = new Intent(XiaoBookDetailActivity.this, XiaoDownloadPatchActivity.class);
            intent.putExtra("ID" , F.getStr(oldBookDic ,"ID"));
            startActivity(intent);
        }else if (view.getId() == R.id.btn_favorite) {
            // Toggle favorite state and persist the list
            boolean favorited = false;
            String ID = F.getStr(oldBookDic ,"ID");
            // Removes only the first entry with this ID; finding one means this click un-favorites
            // the book.
            for (int i = 0; i < favoritedArr.size(); i++) {
                Map favoritedDic = F.getMap(favoritedArr ,i);
                String favoritedID = F.getStr(favoritedDic ,"ID");
                if (favoritedID.equals(ID)) {
                    favorited = true;
                    favoritedArr.remove(i);
                    break;
                }
            }

            if (!favorited) {
                // New favorites go to the front of the list and store the whole current book map.
                favoritedArr.add(0 ,oldBookDic);
                btn_favorite.setText(AbStrUtil.l10n("已收藏"));
            } else {
                btn_favorite.setText(AbStrUtil.l10n("收藏"));
            }
            F.write(D.FILE_XIAO_favoriteArr , favoritedArr);
        }

    }

    /**
     * Picks the data source. A cached book file whose first part has chapters becomes oldBookDic
     * and is refreshed in the background only if stale; otherwise a foreground request with the
     * spinner is sent. Either way displayData shows what is at hand now. It passes isNetwork
     * false, so an empty chapter list does not reveal the reload button.
     */
    private void loadData() {
        String ID = F.getStr(oldBookDic ,"ID");
        Map bookDic = F.toMap(F.read(String.format(D.FILE_XIAO_bookDic ,ID)));
        List chapterArr = F.getList(F.getMap(F.getList(bookDic ,"partArr") ,0) ,"chapterArr");

        if (F.len(chapterArr) > 0) {
            oldBookDic = bookDic;
            checkToRequestNewData();
        } else {
            requestData(false);
        }
        this.displayData(oldBookDic, false);
    }

    /**
     * Cancels any earlier brief request, then asks again only if the book has a briefHref and no
     * brief. The response map replaces the book's cache file and is shown directly, and its brief
     * is also stored in oldBookDic.
     */
    private void requestBriefData() {
        if (briefRequest!=null){
            briefRequest.cancel();
            briefRequest = null;
        }

        String href = F.getStr(oldBookDic ,"briefHref");
        String brief = F.getStr(oldBookDic ,"brief");
        if (F.len(href) > 0 && F.len(brief) == 0) {
            briefRequest = new DataRequest();
            briefRequest.delegate = new DataRequest.DataRequestDelegate() {
                @Override
                public void finishedBlock(Map responseObject) {
                    loading_progress.setVisibility(View.INVISIBLE);
                    String brief = F.getStr(responseObject ,"brief");
                    if (F.len(brief) > 0) {
                        oldBookDic.put("brief" , brief);
                        F.write(String.format(D.FILE_XIAO_bookDic ,F.getStr(oldBookDic ,"ID")), responseObject);
                        displayData(responseObject, false);
                    }
                }
            };
            HashMap dic = new HashMap();
            // The request gets a shallow copy of oldBookDic, so later puts into oldBookDic don't
            // change the map handed over.
            dic.putAll(oldBookDic);
            briefRequest.getXiaoBookBrief(dic);
        }
    }

    /**
     * Fetches other sources when the book has none. The response's sourceArr is filtered to drop
     * the current book. Only if entries remain is it stored in oldBookDic, written to the cache
     * file and shown.
     */
    private void requestOthersourceData() {
        if (othersourceRequest!=null){
            othersourceRequest.cancel();
            othersourceRequest = null;
        }

        if (F.len(F.getList(oldBookDic ,"sourceArr")) == 0) {
            othersourceRequest = new DataRequest();
            othersourceRequest.delegate = new DataRequest.DataRequestDelegate() {
                @Override
                public void finishedBlock(Map responseObject) {
                    // Ended, so the other-sources tab can ask again.
                    othersourceRequest = null;
                    loading_progress.setVisibility(View.INVISIBLE);
                    String ID = F.getStr(oldBookDic ,"ID");
                    List sourceArr = F.getList(responseObject ,"sourceArr") ;

                    // Drop the current book from its own source list
                    for (int i = 0; i < sourceArr.size(); i++) {
                        Map map = F.getMap(sourceArr ,i);
                        String sourceID = F.getStr(map ,"ID");
                        if (sourceID.equals(ID)) {
                            sourceArr.remove(i);
                            // Stepping i back after a removal re-checks the slot the next entry
                            // shifted into. For [A, cur, cur, B], index 1 is removed, i comes back
                            // to 1 on the next pass, and the second cur is removed too, leaving
                            // [A, B].
                            --i;
                        }
                    }
                    if (sourceArr != null && sourceArr.size() > 0) {
                        oldBookDic.put("sourceArr" , sourceArr);
                        F.write(String.format(D.FILE_XIAO_bookDic , ID), oldBookDic);
                        displayData(oldBookDic, false);
                    }
                }
            };

            HashMap dic = new HashMap();
            dic.putAll(oldBookDic);
            othersourceRequest.getXiaoBookSource(dic);
        }
    }

    /**
     * Staleness check keyed by the cache file path in App.timestampDicM; it is skipped when the
     * book has no ID. For example, a stamp of 1000 and a now of 4700 differ by 3700, which is
     * above 3600, so a background refresh starts.
     */
    private void checkToRequestNewData() {
        String curBookID = F.getStr(oldBookDic ,"ID");
        if (F.len(curBookID) == 0) {
            return;
        }
        String file_xiao_bookDic = String.format(D.FILE_XIAO_bookDic ,curBookID);
        double timestapm = F.getDouble(App.timestampDicM ,file_xiao_bookDic);
        double nowTimestamp = F.time();
        // Refresh in the background when the cached data is older than an hour
        if (nowTimestamp-timestapm>60*60*1) {
            requestData(true);
        }
    }

    /**
     * Records the fetch time under the same file-path key that checkToRequestNewData reads.
     * requestData calls it only when a response had chapters, so empty answers leave the old time.
     */
    private void setRequestDataTimestamp() {
        String curBookID = F.getStr(oldBookDic ,"ID");
        if (F.len(curBookID) == 0) {
            return;
        }
        String file_xiao_bookDic = String.format(D.FILE_XIAO_bookDic ,curBookID);
        App.timestampDicM.put(file_xiao_bookDic , F.time());
    }

    /**
     * Fetches the full book. A background call skips showing the spinner, yet the response hides
     * it either way. A response with chapters in its first part is written to the cache, becomes
     * oldBookDic and gets a fresh timestamp. A missing brief or source list then triggers those
     * follow-up requests.
     */
    private void requestData(boolean isBackground) {
        if (oldBookDic == null) {
            return;
        }

        if (dataRequest!=null){
            dataRequest.cancel();;
            dataRequest = null;
        }

        if (!isBackground) {
            loading_progress.setVisibility(View.VISIBLE);
        }
        dataRequest = new DataRequest();
        dataRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map responseObject) {
                loading_progress.setVisibility(View.INVISIBLE);
                String curBookID = F.getStr(oldBookDic ,"ID");
                String file_xiao_bookDic = String.format(D.FILE_XIAO_bookDic , curBookID);
                List partArr = F.getList(responseObject ,"partArr");
                List chapterArr = F.getList(F.getMap(partArr ,0) ,"chapterArr");
                if (chapterArr != null && chapterArr.size() > 0) {
                    F.write(file_xiao_bookDic , responseObject);
                    oldBookDic = responseObject;
                    setRequestDataTimestamp();
                }
                String brief = F.getStr(responseObject ,"brief");
                if (F.len(brief) == 0) {
                    requestBriefData();
                }
                // This is read from oldBookDic, not from the response, so when the response had no
                // chapters the earlier map's sources decide.
                List sourceArr = F.getList(oldBookDic ,"sourceArr");
                if (F.len(sourceArr) == 0) {
                   requestOthersourceData();
                }
                // isNetwork true lets displayData show the reload button when this response has no
                // chapters.
                displayData(responseObject, true);
            }
        };

        HashMap dic = new HashMap();
        dic.putAll(oldBookDic);
        dataRequest.getXiaoBook(dic);
    }

    /**
     * Fills the header, the brief and both lists from one book map. The chapter and source lists
     * are replaced only when the map has entries, so an empty map leaves the previous rows in
     * place. The reload button is hidden whenever chapters arrive and shown only for a network
     * result with none.
     */
    private void displayData(Map mDic, boolean isNetwork) {
        String src = F.getStr(mDic ,"src");
        iv_book_cover.setWithsrc(src , null);
        String title = F.getStr(mDic ,"title");
        tv_title.setText(AbStrUtil.l10n(title));
        String author = "作者：" + F.getStr(mDic ,"author");
        tv_author.setText(AbStrUtil.l10n(author));
        String name = F.getStr(mDic ,"name");
        // name and category are joined without a separator.
        String category = name + F.getStr(mDic ,"category");
        if (F.len(category) > 0 && category.contains("：|:")) {
            category = "分类：" + category;
        }
        tv_category.setText(AbStrUtil.l10n(category));
        String brief = F.getStr(mDic ,"brief");
        tv_brief.setText(AbStrUtil.l10n(brief));
        List partArr = F.getList(mDic ,"partArr");
        List chapterArr = F.getList(F.getMap(partArr ,0) ,"chapterArr");

        if (chapterArr != null && chapterArr.size() > 0) {
            // The adapter gets the whole book map along with the first part's chapters.
            bookDetailListAdapter.setBookDic(mDic);
            bookDetailListAdapter.setNewData(chapterArr);
            reload_chapter_btn.setVisibility(View.INVISIBLE);
        } else if (isNetwork) {
            reload_chapter_btn.setVisibility(View.VISIBLE);
        }
        List sourceArr = F.getList(mDic ,"sourceArr");
        if (sourceArr != null && sourceArr.size() > 0) {
            bookListAdapter.setNewData(sourceArr);
        }
    }

    /**
     * Swaps the chapter adapter's data for a reversed list, so [c1, c2, c3] becomes [c3, c2, c1].
     * For an empty list it changes nothing and returns false, so the order button keeps its label.
     */
    private boolean reorder() {
        List<Map> bookDetailConditionArr = bookDetailListAdapter.getData();
        if (F.len(bookDetailConditionArr) == 0) {
            return false;
        }
        List<Map> tmpArr = new ArrayList();
        for (long i=(bookDetailConditionArr.size() - 1); i>=0; --i){
            tmpArr.add(F.getMap(bookDetailConditionArr ,i));
        }
        bookDetailListAdapter.setNewData(tmpArr);
        return true;
    }


}
