/*
 * Shows the saved list for one category, given as the "category" argument, in a one-column
 * RecyclerView, and opens a matching screen when a row is tapped. reloadData compares the category
 * with five fixed strings to pick a refresh method, and treats any other value as a custom
 * category; each refresh method builds a list and hands it to the adapter. In batch-edit mode
 * (displayStype 1) taps toggle row selection in the adapter's checkedArr. editFinished then runs
 * the category's delete method, which drops the checked rows and returns the adapter to list mode.
 * For "正在下载" a Timer posts message 1 to refreshViewHandler every second while the download queue
 * has entries.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.XiaoDownloadRequest;
import com.telvivia.bizhi1.base.SimpleFragment;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.model.bean.XiaoBookMark;
import com.telvivia.bizhi1.ui.act.XiaoBookDetailActivity;
import com.telvivia.bizhi1.ui.act.XiaoDeletePatchActivity;
import com.telvivia.bizhi1.ui.act.XiaoDownloadingActivity;
import com.telvivia.bizhi1.ui.act.XiaoNovelActivity;
import com.telvivia.bizhi1.ui.adapter.XiaoBookListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.guard.D;
import com.example.guard.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements XiaoBookListAdapterListener so the adapter can reach cancelDownload; the
 * View.OnClickListener onClick has an empty body.
 */
public class XiaoMineListFragment extends SimpleFragment implements View.OnClickListener, XiaoBookListAdapter.XiaoBookListAdapterListener {
    @BindView(R.id.rv)
    RecyclerView rv;

    /**
     * Set from the arguments in initEventAndData and replaced by each reloadData call; every tap
     * and batch-delete branch is chosen by calling equals on it, so it must be non-null once the
     * view is built.
     */
    private String category;
    private XiaoBookListAdapter adapter;
    /**
     * Only the value 1 changes what a tap does; editFinished puts it back to 0.
     */
    private int displayStype;
    /**
     * Non-null only while the download poll runs; every place that cancels the Timer also sets
     * this to null, which is how timerProgress and refreshDownloadingData tell whether a poll is
     * active.
     */
    private Timer downloadProgressTimer;

    public String getCategory() {
        return category;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xiao_list_mine;
    }

    /**
     * Returns the adapter's own checkedArr object, so callers see and can change the live
     * selection; calling it before initEventAndData has built the adapter throws
     * NullPointerException.
     */
    public List getCheckArr() {
        return adapter.checkedArr;
    }

    /**
     * The first call creates the Timer and schedules a task at once and then every 1000 ms. The
     * ticks themselves only post the refresh message. A task runs on one Timer only, so each new
     * Timer (after the queue emptied) gets a new one.
     */
    private void timerProgress() {

        if (downloadProgressTimer == null) {
            downloadProgressTimer = new Timer();
            // Every tick runs on the Timer's background thread, so it only posts message 1 and
            // never touches the views or the Timer field itself.
            downloadProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshViewHandler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        }
        // Message 1 is also posted directly on every call, so each call asks for a refresh even
        // when the Timer already existed and schedules nothing new.
        Message message = new Message();
        message.what = 1;
        refreshViewHandler.sendMessage(message);
    }


    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the fragment; that is how ticks from the Timer thread end up running
     * refreshData on that thread.
     */
    final Handler refreshViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is acted on; any other message is ignored.
            if (msg.what == 1) {
                refreshData();
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initEventAndData() {
        // getArguments() is filled by newInstance; a fragment created without arguments gets null
        // here and this line throws NullPointerException.
        category = getArguments().getString("category");
        // A one-span vertical staggered grid lays rows out like a plain list; the subclass wraps
        // prefetch position collection in try/catch, so an exception there is printed instead of
        // propagating.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
                try {
                    super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE); //禁止底部特殊列置位
        rv.setLayoutManager(layoutManager);

        // The adapter starts on an empty list; the reloadData call at the end of this method fills
        // it.
        List<Map> arr = new ArrayList<>();
        adapter = new XiaoBookListAdapter(arr);
        // A fully transparent FrameLayout (#00000000) becomes the adapter's footer, so the footer
        // takes space after the last row but draws nothing; its layout params come from D.FRAME.
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setBackgroundColor(Color.parseColor("#00000000"));
        FrameLayout.LayoutParams params = D.FRAME(0, 0, D.WIDTH_SCREEN(), D.HEIGHT_FOOTER);
        frameLayout.setLayoutParams(params);
        adapter.setFooterView(frameLayout);

        // Registers this fragment as the adapter's listener, which is the path by which
        // cancelDownload is called.
        adapter.setXiaoBookListAdapterListener(this);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter ba, View view, int position) {
                // In batch-edit mode a tap only toggles that row's selection and opens nothing,
                // whatever the category.
                if (displayStype == 1) { //批量编辑
                    ((XiaoBookListAdapter) ba).selectIndex(position);
                    return;
                }

                // Both download categories pass only the row's "ID" string to the next activity;
                // the row map is taken from the adapter data at the tapped position.
                if (category.equals("下载完成")) {
                    Intent intent = new Intent(mContext, XiaoDeletePatchActivity.class);
                    Map dic = (Map) ba.getData().get(position);
                    String ID = F.getStr(dic, "ID");
                    intent.putExtra("ID", ID);
                    startActivity(intent);
                } else if (category.equals("正在下载")) {
                    Intent intent = new Intent(mContext, XiaoDownloadingActivity.class);
                    Map dic = (Map) ba.getData().get(position);
                    String ID = F.getStr(dic, "ID");
                    intent.putExtra("ID", ID);
                    startActivity(intent);
                } else if (category.equals("历史记录")) {
                    Map dic = (Map) ba.getData().get(position);
                    String bookmarkStr = F.getStr(dic, D.kXiaoBookmarkStr);
                    Gson gson = new Gson();
                    XiaoBookMark bookMark = gson.fromJson(bookmarkStr
                            , new TypeToken<XiaoBookMark>() {
                            }.getType()
                    );
                    String xBookID = bookMark.getBookID();
                    String xChapterID = bookMark.getChapterID();

                    // The cached book is found by formatting the book ID into D.FILE_XIAO_bookDic.
                    // Chapter chapterIndex is then taken from "chapterArr" of the first entry of
                    // "partArr", so only the first part's chapters are searched.
                    String filePath = String.format(D.FILE_XIAO_bookDic, xBookID);
                    Object cachedBook = F.read(filePath);
                    Map bookDic = F.toMap(cachedBook);

                    List partArr = F.getList(bookDic, "partArr");
                    Map part = F.getMap(partArr, 0);
                    List chapterArr = F.getList(part, "chapterArr");
                    int chapterIndex = bookMark.getChapterIndex();
                    Map bookDetailDic = F.getMap(chapterArr, chapterIndex);
                    // A separately cached chapter for the bookmark's chapter ID replaces that
                    // entry only when F.len of its "chapterContent" is above 0; otherwise the
                    // entry from the book's chapter list is kept.
                    String chapterPath = String.format(D.FILE_XIAO_chapterDic, xBookID, xChapterID);
                    Object cachedChapter = F.read(chapterPath);
                    Map cachedChapterDic = F.toMap(cachedChapter);

                    String chapterContent = F.getStr(cachedChapterDic, "chapterContent");
                    if (F.len(chapterContent) > 0) {
                        bookDetailDic = cachedChapterDic;
                    }

                    // XiaoNovelActivity gets the book and chapter through StaticData, not the
                    // Intent, so both setters must run before startActivity; the Intent carries
                    // only the chapter index and the bookmark's begin value.
                    StaticData.setXiaoBookDic(bookDic);
                    StaticData.setXiaoBookDetailDic(bookDetailDic);

                    Intent intent = new Intent(mContext, XiaoNovelActivity.class);
                    intent.putExtra("chapterIndex", bookMark.getChapterIndex());
                    intent.putExtra("begin", bookMark.getBegin());
                    startActivity(intent);
                } else if (category.equals("我的书签")) {
                    Map dic = (Map) ba.getData().get(position);
                    String bookmarkStr = F.getStr(dic, D.kXiaoBookmarkStr);
                    Gson gson = new Gson();
                    XiaoBookMark bookMark = gson.fromJson(bookmarkStr
                            , new TypeToken<XiaoBookMark>() {
                            }.getType()
                    );
                    String xBookID = bookMark.getBookID();
                    String xChapterID = bookMark.getChapterID();

                    String filePath = String.format(D.FILE_XIAO_bookDic, xBookID);
                    Object cachedBook = F.read(filePath);
                    Map bookDic = F.toMap(cachedBook);

                    List partArr = F.getList(bookDic, "partArr");
                    Map part = F.getMap(partArr, 0);
                    List chapterArr = F.getList(part, "chapterArr");
                    int chapterIndex = bookMark.getChapterIndex();
                    Map bookDetailDic = F.getMap(chapterArr, chapterIndex);
                    String chapterPath = String.format(D.FILE_XIAO_chapterDic, xBookID, xChapterID);
                    Object cachedChapter = F.read(chapterPath);
                    Map cachedChapterDic = F.toMap(cachedChapter);

                    String chapterContent = F.getStr(cachedChapterDic, "chapterContent");
                    if (F.len(chapterContent) > 0) {
                        bookDetailDic = cachedChapterDic;
                    }

                    StaticData.setXiaoBookDic(bookDic);
                    StaticData.setXiaoBookDetailDic(bookDetailDic);

                    Intent intent = new Intent(mContext, XiaoNovelActivity.class);
                    intent.putExtra("chapterIndex", bookMark.getChapterIndex());
                    intent.putExtra("begin", bookMark.getBegin());
                    startActivity(intent);
                } else if (category.equals("我的收藏")) {
                    StaticData.setXiaoBookDic((Map) ba.getData().get(position));
                    Intent intent = new Intent(mContext, XiaoBookDetailActivity.class);
                    startActivity(intent);
                } else {
                    StaticData.setXiaoBookDic((Map) ba.getData().get(position));
                    Intent intent = new Intent(mContext, XiaoBookDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Returning true consumes the long press, so it does nothing and no other long-click
        // handling runs.
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter ba, View view, int position) {
                return true;
            }
        });
        // Fills the list for the starting category; for "正在下载" this also starts the progress poll.
        reloadData(category);
    }

    /**
     * Stores the category in the arguments Bundle, where initEventAndData reads it back and
     * requires it to be present.
     */
    public static XiaoMineListFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("category", category);
        XiaoMineListFragment fragment = new XiaoMineListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cancels the Timer together with the view so no tick refreshes an adapter whose RecyclerView
     * is gone; setting the field to null is what lets refreshDownloadingData start a new Timer
     * later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // polling starts again through reloadData when the view is made again
        if (downloadProgressTimer != null) {
            downloadProgressTimer.cancel();
            downloadProgressTimer = null;
        }
    }

    /**
     * Called by the adapter through its listener interface. It passes the ID to stopBookWithID on
     * the shared XiaoDownloadRequest, then reloads the current category from its source.
     */
    @Override
    public void cancelDownload(String ID) {
        XiaoDownloadRequest.shared().stopBookWithID(ID);
        reloadData(category);
    }

    /* 多选编辑 */

    public void setDisplayStype(int displayStype) {
        // Stores the mode in every case, but passes it to the adapter only when the adapter has
        // already been built.
        this.displayStype = displayStype;
        /* 0、列表模式.默认 1、批量可编辑 */
        if (adapter != null) {
            adapter.setMineDisplayStype(this.displayStype);
        }
    }

    /**
     * Leaves batch mode, then runs the delete step for the current category. The bookmark,
     * finished-download and downloading deletes do not load new adapter data, so a refresh follows
     * each of them. The other delete methods set the adapter data themselves. Every delete method
     * returns the adapter to mode 0 on each of its paths.
     */
    public void editFinished() {
        this.displayStype = 0;
        if (category.equals("我的收藏")) {
            deleteFavoritePatch();
        } else if (category.equals("历史记录")) {
            deleteHistoryPatch();
        } else if (category.equals("我的书签")) {
            deleteBookMarkPatch();
            refreshBookMarkData();
        } else if (category.equals("下载完成")) {
            deleteDownloadedDataPatch();
            refreshDownloadedData();
        } else if (category.equals("正在下载")) {
            deleteDownloadingPatch();
            refreshDownloadingData();
        } else {
            deleteCostomCategoryPatch(category);
        }
    }

    public int getDisplayStype() {
        return displayStype;
    }

    /* 分类逻辑 */

    public void refreshData() {
        // Target of message 1 from refreshViewHandler; it reloads whichever category is current.
        reloadData(category);
    }

    /**
     * Stores the category and passes it to the adapter before choosing a refresh method, so rows
     * are built for the right category; any string other than the five fixed ones is treated as a
     * custom category.
     */
    public void reloadData(String category) {
        this.category = category;
        adapter.setMineCategory(this.category);

        if (this.category.equals("我的收藏")) {
            refreshFavoriteData();
        } else if (this.category.equals("下载完成")) {
            refreshDownloadedData();
        } else if (this.category.equals("正在下载")) {
            refreshDownloadingData();
        } else if (this.category.equals("我的书签")) {
            refreshBookMarkData();
        } else if (this.category.equals("历史记录")) {
            refreshHistoryData();
        } else {
            refreshCostomCategory(this.category);
        }
    }

    private void refreshCostomCategory(String category) {
        // The category name is put into D.FILE_XIAO_MINE_CATEGORY_ARR_FMT with String.format to
        // locate that category's saved list.
        String customPath = String.format(D.FILE_XIAO_MINE_CATEGORY_ARR_FMT, category);
        Object arrStr = F.read(customPath);
        List arr = F.toList(arrStr);
        adapter.setNewData(arr);
    }

    private void deleteCostomCategoryPatch(String category) {
        String customPath = String.format(D.FILE_XIAO_MINE_CATEGORY_ARR_FMT, category);
        Object arrStr = F.read(customPath);
        List arr = F.toList(arrStr);
        // When nothing is saved or nothing is checked, only batch mode is left and nothing is
        // written.
        if (arr.size() == 0 || adapter.checkedArr.size() == 0) {
            adapter.setMineDisplayStype(0);
            return;
        }

        // Works on a copy of the loaded list. Each row is compared by "ID" with every checked row;
        // on a match it is removed and i steps back, so the row that moved into slot i is checked
        // next. Example: rows A, B, C with A and B checked. At i=0 A is removed and i goes to -1
        // and then back to 0. B, now at 0, is removed the same way. C, at 0, stays, and the loop
        // ends with size 1.
        List newArr = new ArrayList();
        newArr.addAll(arr);
        for (int i = 0; i < newArr.size(); i++) {
            Map map = F.getMap(newArr, i);
            for (int j = 0; j < adapter.checkedArr.size(); j++) {
                Map d = F.getMap(adapter.checkedArr, j);
                if (F.getStr(map, "ID").equals(F.getStr(d, "ID"))) {
                    newArr.remove(i);
                    i--;
                    break;
                }
            }
        }

        // The filtered list is written back to the same path and shown, then the adapter leaves
        // batch mode.
        F.write(customPath, newArr);
        adapter.setNewData(newArr);
        adapter.setMineDisplayStype(0);
    }

    private void refreshFavoriteData() {
        // Favorites are shown from D.FILE_XIAO_favoriteArr in stored order, with no filtering.
        String favoritePath = D.FILE_XIAO_favoriteArr;
        Object arrStr = F.read(favoritePath);
        List arr = F.toList(arrStr);
        adapter.setNewData(arr);
    }

    private void deleteFavoritePatch() {
        String favoritePath = D.FILE_XIAO_favoriteArr;
        Object arrStr = F.read(favoritePath);
        List arr = F.toList(arrStr);

        if (arr.size() == 0 || adapter.checkedArr.size() == 0) {
            adapter.setMineDisplayStype(0);
            return;
        }

        // Removes checked rows by "ID" with the same step-back loop as deleteCostomCategoryPatch,
        // applied to the favorites list.
        List newArr = new ArrayList();
        newArr.addAll(arr);
        for (int i = 0; i < newArr.size(); i++) {
            Map map = F.getMap(newArr, i);
            for (int j = 0; j < adapter.checkedArr.size(); j++) {
                Map d = F.getMap(adapter.checkedArr, j);
                if (F.getStr(map, "ID").equals(F.getStr(d, "ID"))) {
                    newArr.remove(i);
                    i--;
                    break;
                }
            }
        }
        F.write(favoritePath, newArr);
        adapter.setNewData(newArr);
        adapter.setMineDisplayStype(0);
    }

    private void deleteHistoryIndex(int index) {
        // Removes the entry at index from "bookArr" and saves the map; an index not below F.len of
        // the list leaves storage and adapter unchanged. The adapter then shows the same list
        // object that was saved.
        Map readedBookDic = F.toMap(F.read(D.FILE_XIAO_readedArrDic));
        if (readedBookDic != null) {
            List bookArr = F.getList(readedBookDic, "bookArr");
            if (F.len(bookArr) > index) {
                bookArr.remove(index);
                readedBookDic.put("bookArr", bookArr);
                F.write(D.FILE_XIAO_readedArrDic, readedBookDic);
                adapter.setNewData(bookArr);
            }
        }
    }

    private void refreshHistoryData() {
        // History rows come from "bookArr" in the map at D.FILE_XIAO_readedArrDic; when that map
        // is empty the adapter is not given new data and keeps showing its previous rows.
        Map data = F.toMap(F.read(D.FILE_XIAO_readedArrDic));
        if (data.size() > 0) {
            List bookArr = F.getList(data, "bookArr");
            adapter.setNewData(bookArr);
        }
    }

    private void deleteHistoryPatch() {
        Map readedBookDic = F.toMap(F.read(D.FILE_XIAO_readedArrDic));
        List arr = F.getList(readedBookDic, "bookArr");

        if (arr.size() == 0 || adapter.checkedArr.size() == 0) {
            adapter.setMineDisplayStype(0);
            return;
        }

        // Removes checked rows by "ID" as in the other batch deletes, then puts the shorter list
        // back under "bookArr", so any other keys of the stored map are kept.
        List newArr = new ArrayList();
        newArr.addAll(arr);
        for (int i = 0; i < newArr.size(); i++) {
            Map map = F.getMap(newArr, i);
            for (int j = 0; j < adapter.checkedArr.size(); j++) {
                Map d = F.getMap(adapter.checkedArr, j);
                if (F.getStr(map, "ID").equals(F.getStr(d, "ID"))) {
                    newArr.remove(i);
                    i--;
                    break;
                }
            }
        }
        readedBookDic.put("bookArr", newArr);
        F.write(D.FILE_XIAO_readedArrDic, readedBookDic);
        adapter.setNewData(newArr);
        adapter.setMineDisplayStype(0);
    }

    /* 书签逻辑 */

    private void deleteBookMarkIndex(int index) {
        // Deletes the bookmark at a list position. Bookmarks live in two stores: the map at
        // D.FILE_XIAO_markArrDic lists books under "bookArr" with a "title", and the
        // SharedPreferences D.kXiaoSPBookMark keep each title's bookmarks as a JSON list of
        // XiaoBookMark. A bookmark matches when its chapter name, Desc and Begin all equal the
        // row's.
        if (adapter.getData().size() > index) {
            Map bookmarkDic = (Map) adapter.getData().get(index);
            String kBookName = F.getStr(bookmarkDic, "BookName");
            String kChapterName = F.getStr(bookmarkDic, "ChapterName");
            String desc = F.getStr(bookmarkDic, "Desc");
            int begin = F.getInt(bookmarkDic, "Begin");

            String markPath = D.FILE_XIAO_markArrDic;
            Object markDicStr = F.read(markPath);
            Map markDic = F.toMap(markDicStr);
            List bookArr = F.getList(markDic, "bookArr");
            if (F.len(bookArr) > 0) {
                SharedPreferences preference = mContext.getSharedPreferences(D.kXiaoSPBookMark, Context.MODE_PRIVATE);
                for (int i = 0; i < bookArr.size(); i++) {
                    Map map = F.getMap(bookArr, i);
                    String title = F.getStr(map, "title");
                    // Only books whose "title" equals the row's "BookName" are touched.
                    if (title.equals(kBookName)) {
                        String bookMarksStr = preference.getString(title, null);
                        if (bookMarksStr != null) {
                            Gson gson = new Gson();
                            List<XiaoBookMark> arr = gson.fromJson(bookMarksStr
                                    , new TypeToken<List<XiaoBookMark>>() {
                                    }.getType()
                            );
                            for (int j = 0; j < arr.size(); j++) {
                                XiaoBookMark bookMark = arr.get(j);

                                // Removing by object and stepping j back lets every matching
                                // bookmark in the list go, not just the first one.
                                if (kChapterName.equals(bookMark.getChapterName()) &&
                                        desc.equals(bookMark.getDesc()) &&
                                        begin == bookMark.getBegin()
                                ) {
                                    arr.remove(bookMark);
                                    j--;
                                }
                            }

                            // When a title has no bookmarks left, its preference key and its book
                            // entry are removed, and "bookArr" itself is dropped once empty;
                            // otherwise only the shorter list is saved back as JSON and the mark
                            // file is not rewritten.
                            if (F.len(arr) == 0) {
                                preference.edit().remove(title).apply();

                                bookArr.remove(map);
                                // Stepping i back keeps the next book from being skipped after the
                                // removal shifts the list.
                                i--;
                                if (bookArr.size() > 0) {
                                    markDic.put("bookArr", bookArr);
                                } else {
                                    markDic.remove("bookArr");
                                }
                                F.write(markPath, markDic);
                            } else {
                                preference.edit().putString(title, new Gson().toJson(arr)).apply();
                            }
                        }
                    }
                }

                // The list is rebuilt from both stores once the scan is done.
                refreshBookMarkData();
            }
        }
    }

    private void deleteBookMarkPatch() {
        // Batch version for bookmarks: each book title's stored list is filtered against the
        // checked rows, whose D.kXiaoBookmarkStr JSON is parsed back into XiaoBookMark.
        String markPath = D.FILE_XIAO_markArrDic;
        Map markDic = F.toMap(F.read(markPath));
        List arr = F.getList(markDic, "bookArr");

        if (arr.size() == 0 || adapter.checkedArr.size() == 0) {
            adapter.setMineDisplayStype(0);
            return;
        }

        SharedPreferences preference = mContext.getSharedPreferences(D.kXiaoSPBookMark, Context.MODE_PRIVATE);
        for (int i = 0; i < arr.size(); i++) {
            Map map = F.getMap(arr, i);

            String title = F.getStr(map, "title");
            String bookMarksStr = preference.getString(title, null);
            if (bookMarksStr != null) {
                Gson gson = new Gson();
                List<XiaoBookMark> bookMarkArr = gson.fromJson(bookMarksStr
                        , new TypeToken<List<XiaoBookMark>>() {
                        }.getType()
                );
                if (F.len(bookMarkArr) > 0) {
                    for (int j = 0; j < bookMarkArr.size(); j++) {
                        // XiaoBookMark.equals decides the match. Each stored bookmark is removed
                        // at most once, on the first checked row it equals, and j steps back so
                        // the following bookmark is not skipped.
                        XiaoBookMark bookMark = (XiaoBookMark) F.get(bookMarkArr, j);
                        for (int k = 0; k < adapter.checkedArr.size(); k++) {
                            String bookMarkStr = F.getStr(F.getMap(adapter.checkedArr, k), D.kXiaoBookmarkStr);
                            XiaoBookMark item = gson.fromJson(bookMarkStr
                                    , new TypeToken<XiaoBookMark>() {
                                    }.getType()
                            );
                            if (bookMark.equals(item)) {
                                bookMarkArr.remove(j);
                                j--;
                                break;
                            }
                        }
                    }
                }

                // A title with bookmarks left has the shorter list saved. A title with none loses
                // its preference key and its book entry, and i steps back for the shift.
                if (F.len(bookMarkArr) > 0) {
                    preference.edit().putString(title, new Gson().toJson(bookMarkArr)).apply();
                } else {
                    preference.edit().remove(title).apply();
                    arr.remove(i);
                    i--;
                }
            }
        }

        // "bookArr" is stored even when it is now empty, and the adapter data is not reloaded
        // here; editFinished calls refreshBookMarkData right after.
        markDic.put("bookArr", arr);
        F.write(markPath, markDic);
        adapter.setMineDisplayStype(0);
    }

    private void refreshBookMarkData() {
        String markPath = D.FILE_XIAO_markArrDic;
        Map markDic = F.toMap(F.read(markPath));
        List bookArr = F.getList(markDic, "bookArr");
        // Flattens books into one row per bookmark: each row is a copy of the book's map plus that
        // bookmark as JSON under D.kXiaoBookmarkStr, which the tap handler and deleteBookMarkPatch
        // parse back. Example: a title with three saved bookmarks yields three rows sharing its
        // other keys, while a title with no preference entry yields none.
        List arr = new ArrayList<Map>();
        if (F.len(bookArr) > 0) {
            SharedPreferences preference = mContext.getSharedPreferences(D.kXiaoSPBookMark, Context.MODE_PRIVATE);

            for (int i = 0; i < bookArr.size(); i++) {
                Map map = F.getMap(bookArr, i);
                String title = F.getStr(map, "title");
                String bookMarksStr = preference.getString(title, null);
                if (bookMarksStr != null) {
                    Gson gson = new Gson();
                    List<XiaoBookMark> bookMarkArr = gson.fromJson(bookMarksStr
                            , new TypeToken<List<XiaoBookMark>>() {
                            }.getType()
                    );

                    if (F.len(bookMarkArr) > 0) {
                        for (int j = 0; j < bookMarkArr.size(); j++) {
                            XiaoBookMark bookMark = bookMarkArr.get(j);

                            Map bookmarkRow = new HashMap();
                            bookmarkRow.putAll(map);
                            String jsonstr = gson.toJson(bookMark);
                            bookmarkRow.put(D.kXiaoBookmarkStr, jsonstr);

                            arr.add(bookmarkRow);
                        }
                    }
                }
            }
        }
        adapter.setNewData(arr);
    }

    private void deleteDownloadingPatch() {
        // The shared queue willLoadBookMArr is copied here only to check that something is queued.
        List arr = new ArrayList();
        if (XiaoDownloadRequest.shared().willLoadBookMArr.size() > 0) {
            arr.addAll(XiaoDownloadRequest.shared().willLoadBookMArr);
        }
        if (F.len(arr) == 0 || F.len(adapter.checkedArr) == 0) {
            adapter.setMineDisplayStype(0);
            return;
        }

        // The poll is stopped before the downloads are, so no tick reloads the list part-way;
        // refreshDownloadingData, which editFinished calls next, starts it again if the queue
        // still has entries.
        if (downloadProgressTimer != null) {
            downloadProgressTimer.cancel();
            downloadProgressTimer = null;
        }

        // Each checked row's "ID" is handed to stopBookWithID, one call per checked row.
        for (int i = 0; i < adapter.checkedArr.size(); i++) {
            String ID = F.getStr(F.getMap(adapter.checkedArr, i), "ID");
            XiaoDownloadRequest.shared().stopBookWithID(ID);
        }

        adapter.setMineDisplayStype(0);
    }

    private void refreshDownloadingData() {
        // The adapter gets a copy of willLoadBookMArr, so later changes to the queue reach the
        // list only on the next reload.
        List arr = new ArrayList();
        if (XiaoDownloadRequest.shared().willLoadBookMArr.size() > 0) {
            arr.addAll(XiaoDownloadRequest.shared().willLoadBookMArr);
        }

        adapter.setNewData(arr);
        // This ties the poll to the queue. A queue with entries starts the one-second Timer if
        // none runs, and an empty queue cancels it, so the first tick that finds the queue empty
        // ends the polling.
        if (arr.size() > 0) {
            if (downloadProgressTimer == null) {
                timerProgress();
            }
        } else {
            if (downloadProgressTimer != null) {
                downloadProgressTimer.cancel();
                downloadProgressTimer = null;
            }
        }
    }

    private void deleteDownloadedDataPatch() {
        // The map at D.FILE_XIAO_finishArrDic holds one entry per finished book keyed by its ID;
        // each book also has a chapter map at D.FILE_XIAO_finishedDic keyed by chapter ID with an
        // int status.
        Map dic = F.toMap(F.read(D.FILE_XIAO_finishArrDic));
        if (dic.size() == 0 || adapter.checkedArr.size() == 0) {
            adapter.setMineDisplayStype(0);
            return;
        }
        for (int i = 0; i < adapter.checkedArr.size(); i++) {
            String ID = F.getStr(F.getMap(adapter.checkedArr, i), "ID");
            // Checked IDs whose entry in the book map is empty are skipped. For the rest, the
            // chapter file path of every chapter with status 1 is passed to F.rm, then the book's
            // chapter-map path is too, and the ID is removed from the book map.
            if (F.getMap(dic, ID).size() > 0) {
                String writeFinishPath = String.format(D.FILE_XIAO_finishedDic, ID);
                Map finishedDic = F.toMap(F.read(writeFinishPath));
                if (finishedDic.size() > 0) {
                    if (finishedDic.size() > 0) {
                        for (Map.Entry<String, Object> chapterEntry : (Set<Map.Entry<String, Object>>) finishedDic.entrySet()) {
                            String xChapterID = chapterEntry.getKey();
                            int status = F.getInt(finishedDic, xChapterID);
                            if (status == 1) {
                                String chapterPath = String.format(D.FILE_XIAO_chapterDic, ID, xChapterID);
                                F.rm(chapterPath);
                            }
                        }
                    }
                }

                F.rm(writeFinishPath);
                dic.remove(ID);
            }
        }

        // The book map is written once, after all checked IDs are handled; the list itself is
        // rebuilt by the refreshDownloadedData call in editFinished.
        F.write(D.FILE_XIAO_finishArrDic, dic);
        adapter.setMineDisplayStype(0);
    }

    private void refreshDownloadedData() {
        Map dic = F.toMap(F.read(D.FILE_XIAO_finishArrDic));
        // Builds one row per finished book: the book's stored map plus a short text of its chapter
        // titles under D.kXiaoDownloadedChapterTitles.
        List arr = new ArrayList<Map>();
        if (dic.size() > 0) {
            for (Map.Entry<String, Object> bookEntry : (Set<Map.Entry<String, Object>>) dic.entrySet()) {
                String ID = bookEntry.getKey();
                Map bookInfo = F.toMap(bookEntry.getValue());
                String chapterTitles = "";
                String writeFinishPath = String.format(D.FILE_XIAO_finishedDic, ID);
                Map finishedDic = F.toMap(F.read(writeFinishPath));
                if (finishedDic.size() > 0) {
                    if (finishedDic.size() > 0) {
                        for (Map.Entry<String, Object> chapterEntry : (Set<Map.Entry<String, Object>>) finishedDic.entrySet()) {
                            String xChapterID = chapterEntry.getKey();
                            int status = F.getInt(finishedDic, xChapterID);

                            String chapterPath = String.format(D.FILE_XIAO_chapterDic, ID, xChapterID);
                            Map chapterDic = F.toMap(F.read(chapterPath));

                            // A chapter counts when its cached chapter map is non-empty and its
                            // status is 1. Titles are added, each after a space, until the text is
                            // over 20 characters. The length check runs before each append, so the
                            // text can end past 20. Example: after titles of 12 and 10 characters
                            // the text is 24 long, and the next counted chapter stops the loop.
                            if (chapterDic.size() > 0 && status == 1) {
                                if (chapterTitles.length() > 20) break;
                                String chapterTitle = F.getStr(chapterDic, "chapterTitle");
                                chapterTitles += " " + chapterTitle;
                            } else {
                                //注意 纠错处理
                                Map remainingChapters = new HashMap();
                                // Removals are written through copies (remainingChapters, remainingBooks) because the
                                // maps being iterated cannot be changed inside their own entrySet
                                // loop.
                                remainingChapters.putAll(finishedDic);
                                remainingChapters.remove(xChapterID);
                                F.write(writeFinishPath, remainingChapters);

                                // When this chapter was the only one in the copy, the book is also
                                // removed from a copy of the book map, and that copy is written in
                                // its place.
                                if (remainingChapters.size() == 0) {
                                    Map remainingBooks = new HashMap();
                                    remainingBooks.putAll(dic);
                                    remainingBooks.remove(ID);
                                    F.write(D.FILE_XIAO_finishArrDic, remainingBooks);
                                }
                            }
                        }
                    }
                } else {
                    // A book whose chapter map is empty is dropped from the stored book map the
                    // same way, while the loop keeps going over the unchanged in-memory dic.
                    Map remainingBooks = new HashMap();
                    remainingBooks.putAll(dic);
                    remainingBooks.remove(ID);
                    F.write(D.FILE_XIAO_finishArrDic, remainingBooks);
                }

                // Only books with at least one counted chapter title reach the adapter; the others
                // are left out of arr even when they remain in storage.
                if (chapterTitles.length() > 0) {
                    bookInfo.put(D.kXiaoDownloadedChapterTitles, chapterTitles);
                    arr.add(bookInfo);
                }
            }
        }

        adapter.setNewData(arr);
    }
}
