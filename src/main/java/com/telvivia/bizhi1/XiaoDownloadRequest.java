/*
 * Queues books for chapter caching and fetches each book's checked chapters in batches on a
 * one-second timer. startBook merges a book's checked chapter IDs into willLoadBookMArr, then
 * restarts the timer. Each tick copies the head book into loadingBookMDic and, when no requests
 * are outstanding, sends up to the book's thread count of chapter requests. Every reply passes
 * through getChapterFinished into resetCurrentChapterForXiao, which writes status and content
 * files and shrinks the head book's pending list until the book leaves the queue. The synchronized
 * methods and the timer task lock the same instance.
 */
package com.telvivia.bizhi1;

import com.example.guard.DataRequest;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class XiaoDownloadRequest {
    /**
     * KEY_CHECKED_CHAPTER maps to the chapter IDs still pending for a book, and KEY_allCheckedCnts
     * to how many were checked in all; progress is the difference between the two.
     */
    public static String KEY_CHECKED_CHAPTER = "KEY_CHECKED_CHAPTER";
    public static String KEY_allCheckedCnts = "allCheckedCnts";

    /**
     * Index 0 is the book being loaded: both resetCurrentChapterForXiao and timerLoadChapterDic
     * read or remove the head on that basis.
     */
    public List willLoadBookMArr; //将要加载的书数组
    private List curGetChapterRequestMArr; //当前正在下载的章节请求数组
    /**
     * Copy of the head book while its chapters are fetched; null tells the next tick to take the
     * head of willLoadBookMArr.
     */
    private Map loadingBookMDic;//正在下载中的书字典

    private List willLoadChapterIDArr;//将要加载的章节数组
    /**
     * Book ID to the last finished chapter dictionary of that book, persisted whole to
     * FILE_XIAO_finishArrDic after each finished chapter.
     */
    private Map finishBookMArrDic;//完成缓存信息字典

    private static XiaoDownloadRequest downloadRequest = null;

    /**
     * Built on first call, and the constructor restores finishBookMArrDic from disk, so records
     * from earlier runs are kept.
     */
    public static XiaoDownloadRequest shared() {
        if (downloadRequest == null) {
            downloadRequest = new XiaoDownloadRequest();
        }
        return downloadRequest;
    }

    private XiaoDownloadRequest() {
        willLoadBookMArr = new ArrayList<>();
        curGetChapterRequestMArr = new ArrayList<>();
        willLoadChapterIDArr = new ArrayList<>();
        finishBookMArrDic = new HashMap<>();

        Map tmpFinishArrDic = F.toMap(F.read(D.FILE_XIAO_finishArrDic));
        if (tmpFinishArrDic.size() > 0) {
            finishBookMArrDic.putAll(tmpFinishArrDic);
        }
    }

    ////////
    public static int FinishedStatus_cancelled = 0;
    /**
     * Unfinished and cancelled both record 0 in the book's finished map; only finished records 1
     * and saves the chapter content.
     */
    public static int FinishedStatus_unfinished = -1;
    public static int FinishedStatus_finished = 1;

    private DataRequest.DataRequestDelegate getChapterFinished = new DataRequest.DataRequestDelegate() {
        @Override
        public void finishedBlock(Map chapterDic) {
            // A reply with empty or missing chapterContent counts as cancelled, so the chapter is
            // marked 0 and dropped from the pending list, not retried.
            if (F.len(F.getStr(chapterDic, "chapterContent")) > 0) {
                //加载完成
                resetCurrentChapterForXiao(FinishedStatus_finished, chapterDic);
            } else {
                //忽略
                resetCurrentChapterForXiao(FinishedStatus_cancelled, chapterDic);
            }
        }



    };

    /**
     * Cancels every in-flight request for this chapter ID, records the chapter's status, and drops
     * the chapter from the loading book's pending list when it is that book's. This assumes the
     * loading book is still at index 0 of willLoadBookMArr.
     */
    private synchronized void resetCurrentChapterForXiao(int finishedStatus, Map chapterDic) {
        //chapterDic是请求返回的章节字典,不是完整的书字典
        String curBookID = F.getStr(chapterDic, "ID");
        String curChapterID = F.getStr(chapterDic, "chapterID");
        String fileName = String.format(D.FILE_XIAO_finishedDic, curBookID);

        // Per-book map of chapter ID to 0 or 1, read, changed for one chapter and written back
        // whole on every call.
        Map finishedDic = F.toMap(F.read(fileName));
        Map tmpFinishedDic = new HashMap<>();
        if (finishedDic.size() > 0) {
            tmpFinishedDic.putAll(finishedDic);
        }

        //取消同一章节的所有请求
        for (int i = 0; i < curGetChapterRequestMArr.size(); i++) {
            DataRequest tmpRequest = (DataRequest)F.get(curGetChapterRequestMArr, i);
            if (tmpRequest != null) {
                if (curChapterID.equals(F.getStr(tmpRequest.currentRequestDic, "chapterID"))) {
                    //同一章节
                    tmpRequest.cancel();

                    // Stepping i back makes the request that shifted into slot i get checked too.
                    curGetChapterRequestMArr.remove(i);
                    i--;
                }
            }
        }

        if (finishedStatus == FinishedStatus_unfinished) {
            tmpFinishedDic.put(curChapterID, 0);
        } else if (finishedStatus == FinishedStatus_cancelled) {
            tmpFinishedDic.put(curChapterID, 0);
        } else if (finishedStatus == FinishedStatus_finished) {
            String newFileName = String.format(D.FILE_XIAO_chapterDic, curBookID, curChapterID);
            F.write(newFileName, chapterDic);

            tmpFinishedDic.put(curChapterID, 1);

            // Only the latest finished chapter of each book is kept here, replacing any earlier
            // one.
            finishBookMArrDic.put(curBookID, chapterDic);

            fileName = D.FILE_XIAO_finishArrDic;
            F.write(fileName, finishBookMArrDic);

        }
        fileName = String.format(D.FILE_XIAO_finishedDic, curBookID);
        F.write(fileName, tmpFinishedDic);

        // a reply or stop for a book that is no longer loading leaves the queue alone
        if (!curBookID.equals(F.getStr(loadingBookMDic, "ID"))) return;
        // 获取最外层缓存书记录
        List chapterIDArr = F.getList(loadingBookMDic, KEY_CHECKED_CHAPTER);
        // With pending [a, b, c], a reply for a leaves [b, c]; the same list is stored into the
        // head queue entry, so progress for that book reads 1/3.
        chapterIDArr.remove(curChapterID);
        if (chapterIDArr.size() > 0) {
            loadingBookMDic.put(KEY_CHECKED_CHAPTER,chapterIDArr);

            // 最外层书字典也要更新缓存章节数据
            F.getMap(willLoadBookMArr, 0).put(KEY_CHECKED_CHAPTER, chapterIDArr);

            willLoadChapterIDArr = chapterIDArr;
        } else {
            // Clearing loadingBookMDic and dropping the head lets the next tick start the next
            // queued book.
            loadingBookMDic = null;
            willLoadChapterIDArr = null;

            if (willLoadBookMArr.size() > 0) {
                willLoadBookMArr.remove(0);
            }
        }
    }

    private void add2Favorite(Map tmpBookMDic) {
        List favoriteMArr = F.toList(F.read(D.FILE_XIAO_favoriteArr));
        Boolean hasInFavorite = false;
        String bookID = F.getStr(tmpBookMDic, "ID");

        for (int i = 0; i < favoriteMArr.size(); i++) {
            Map curFVbookDic = F.getMap(favoriteMArr, i);
            if (F.getStr(curFVbookDic, "ID").equals(bookID)) {
                hasInFavorite = true;
                favoriteMArr.remove(i);
                break;
            }
        }

        // Only a book not yet in favorites is prepended and saved; an ID already present leaves
        // the stored list as it was.
        if (hasInFavorite == false) {
            favoriteMArr.add(0, tmpBookMDic);
            F.write(D.FILE_XIAO_favoriteArr, favoriteMArr);
        }
    }

    public synchronized void startBook(Map tmpBookMDic) {
        //下载指定章节的书, 可以多次下载相应章节
        List curAllCheckedChapArr = F.getList(tmpBookMDic, KEY_CHECKED_CHAPTER);
        // A book with no checked chapters is neither favorited nor queued, and the timer is left
        // as it was.
        if (F.len(curAllCheckedChapArr) == 0) {
            return;
        }

        add2Favorite(tmpBookMDic);


        Boolean hasInWillDArr = false;
        String bookID = F.getStr(tmpBookMDic, "ID");
        // Merges into an existing entry: queued [a, b] plus new [b, c] becomes [a, b, c] and the
        // total count becomes 3.
        for (int i = 0; i < willLoadBookMArr.size(); i++) {
            Map queuedBookMDic = F.getMap(willLoadBookMArr, i);
            if (F.getStr(queuedBookMDic, "ID").equals(bookID)) {
                List queuedChapArr = F.getList(queuedBookMDic, KEY_CHECKED_CHAPTER);//正在准备缓存的行
                //添加新的行
                for (int j = 0; j < curAllCheckedChapArr.size(); j++) {
                    String tmpChapID = F.getStr(curAllCheckedChapArr, j);
                    if (!queuedChapArr.contains(tmpChapID)) {
                        queuedChapArr.add(tmpChapID);
                    }
                }

                queuedBookMDic.put(KEY_allCheckedCnts, F.len(queuedChapArr));
                hasInWillDArr = true;
                break;
            }
        }

        if (hasInWillDArr == false) {
            // putAll copies only the top level, so the chapter list object is still the caller's.
            Map tmpMDic = new HashMap();
            tmpMDic.putAll(tmpBookMDic);
            tmpMDic.put(KEY_allCheckedCnts, F.len(curAllCheckedChapArr));
            willLoadBookMArr.add(tmpMDic);
        }





        // Restarting here makes the first tick run at once instead of waiting out the old timer's
        // period.
        restartLoadChapterTask();
    }

    public String getProgressWithID(String bookID) {
        Map tmpBookMDic = new HashMap();
        for (int i = 0; i < willLoadBookMArr.size(); i++) {
            Map curBookMDic = F.getMap(willLoadBookMArr, i);
            if (F.getStr(curBookMDic, "ID").equals(bookID)) {
                tmpBookMDic.putAll(curBookMDic);
                break;
            }
        }
        // With 3 checked and 3 pending, lessCnt is 0 and the book shows as waiting; with 3 checked
        // and 2 pending it reads 1/3.
        int allChapterCnts = F.getInt(tmpBookMDic, KEY_allCheckedCnts);//allCheckedCnts
        int lessCnt = allChapterCnts - F.getList(tmpBookMDic, KEY_CHECKED_CHAPTER).size();
        if (lessCnt == 0) {
            return "等待下载";
        } else {
            return String.format("正在下载:%d/%d", lessCnt, allChapterCnts);
        }
    }

    public String getChapterProgressWithChapterID(String bookID, String chapterID) {
        String tmpState = null;

        // Returns the waiting text only while the chapter is pending in a queue entry for that
        // book; finished, cancelled or unqueued chapters give null.
        for (int i = 0; i < willLoadBookMArr.size(); i++) {
            Map tmpBookMDic = F.getMap(willLoadBookMArr, i);//当前缓存的书
            if (!F.getStr(tmpBookMDic, "ID").equals(bookID)) {
                continue;
            }

            List curChapArr = F.getList(tmpBookMDic, KEY_CHECKED_CHAPTER);//当前正在缓存的行
            if (curChapArr.contains(chapterID)) {
                tmpState = "等待下载";
            }
        }

        return tmpState;
    }

    public synchronized void stopBookWithID(String bookID) {
        // Removes every queue entry with this ID but cancels no request; later replies still write
        // their files, then return early because the book is no longer loading.
        for (int i = 0; i < willLoadBookMArr.size(); i++) {
            Map curBookMDic = F.getMap(willLoadBookMArr, i);

            if (F.getStr(curBookMDic, "ID").equals(bookID)) {
                willLoadBookMArr.remove(i);
                i--;
            }
        }

        if (F.getStr(loadingBookMDic, "ID").equals(bookID)) {
            loadingBookMDic = null;
            willLoadChapterIDArr = null;
        }
    }

    public synchronized void stopChapterWithChapterDic(Map chapterDic) {


        // Stopping one chapter is recorded exactly like an empty reply: status 0, same-chapter
        // requests cancelled, chapter dropped from pending.
        resetCurrentChapterForXiao(FinishedStatus_cancelled, chapterDic);


    }

    //////////
    private Timer loadChapterDicTimer;
    private TimerTask loadChapterDicTimerTask;

    /**
     * Cancels any previous timer and task first, so only one timer drives the queue; the new one
     * fires at once and then every 1000 ms.
     */
    private void restartLoadChapterTask() {
        if (loadChapterDicTimer != null) {
            loadChapterDicTimer.cancel();
            loadChapterDicTimer = null;

            loadChapterDicTimerTask.cancel();
            loadChapterDicTimerTask = null;
        }

        loadChapterDicTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The queue's lock, so a batch is sent whole between the main thread's changes.
                synchronized (XiaoDownloadRequest.this) {
                    timerLoadChapterDic();
                }
            }
        };

        loadChapterDicTimer = new Timer();
        loadChapterDicTimer.schedule(loadChapterDicTimerTask,0, 1000);
    }

    private long waitingTimes;
    private void timerLoadChapterDic() {
        // A new head book is taken only after the previous one was cleared by its last chapter or
        // by stopBookWithID.
        if (loadingBookMDic == null) {
            if (willLoadBookMArr.size() > 0) {
                Map bookDic = F.getMap(willLoadBookMArr, 0);
                List willTmpDArr = F.getList(bookDic, KEY_CHECKED_CHAPTER);//正在准备缓存的行

                // A head book with no pending chapters is dropped and this tick ends; the next
                // tick looks at the new head.
                if (F.len(willTmpDArr) == 0) {//将要加载的章节数组为0
                    willLoadBookMArr.remove(0);
                    return;
                }

                loadingBookMDic = new HashMap();
                loadingBookMDic.putAll(bookDic);
            }
        }

        // A new batch starts only after every request of the previous batch has been removed by
        // its reply or a stop.
        if (curGetChapterRequestMArr.size() == 0) {
            willLoadChapterIDArr = F.getList(loadingBookMDic, KEY_CHECKED_CHAPTER);

            int maxThread = F.getInt(loadingBookMDic, "thread");
            // A book without a thread value gets batches of 5: with 12 pending chapters the first
            // batch sends the first 5.
            if (maxThread == 0) {
                maxThread = 5;
            }

            for (int index = 0; willLoadChapterIDArr != null && index < willLoadChapterIDArr.size() && index < maxThread; index++) {
                Map curChapterDic = new HashMap();
                String curChapterID = F.getStr(willLoadChapterIDArr, index);

                // Chapter details are looked up only in the first part's chapterArr.
                List chapterArr = F.getList(F.getMap(F.getList(loadingBookMDic, "partArr"), 0), "chapterArr");
                for (int j = 0; j < chapterArr.size(); j++) {
                    Map tmpMDic = F.getMap(chapterArr, j);
                    if (F.getStr(tmpMDic, "chapterID").equals(curChapterID)) {
                        curChapterDic.putAll(tmpMDic);
                        curChapterDic.putAll(loadingBookMDic);//  放书字典的其它数据
                        // The chapter entry is merged with the book's data and filtered, and the
                        // checked list is removed so it is not sent with the request.
                        curChapterDic = DataRequest.filterBookDic(curChapterDic);
                        curChapterDic.remove(KEY_CHECKED_CHAPTER);
                    }
                }

                DataRequest tmpRequest = new DataRequest();
                tmpRequest.delegate = getChapterFinished;
                // The request is tracked in curGetChapterRequestMArr so a reply or stop for the
                // same chapter can cancel it.
                tmpRequest.getXiaoChapter(loadingBookMDic, curChapterDic);

                //正在请求的
                curGetChapterRequestMArr.add(tmpRequest);

            }
        }
    }
}
