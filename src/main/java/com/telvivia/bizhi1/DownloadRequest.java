/*
 * Downloads font files listed by the topic data and skips fonts an earlier run already finished.
 * downloadFontArr compares the incoming list with the record file D.FILE_fontArrDic, builds one
 * FileDownloader task per missing font and runs the tasks one after another. Each completed
 * download appends an entry with finish=1 to that record file, which later calls check. One shared
 * instance holds the single listener that receives progress and completion for every task.
 */
package com.telvivia.bizhi1;

import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;
import com.example.guard.F;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadRequest {

    /**
     * Created on the first shared() call and reused; the listener set on it applies to every later
     * queue.
     */
    private static DownloadRequest downloadRequest = null;
    private DownloadListener listener;

    public interface DownloadListener
    {
        /**
         * itemDicM is the font's entry from the list given to downloadFontArr, taken from the task
         * tag; in complete it also carries finish and filePath.
         */
        public void progress(Map itemDicM, int soFarByte, int totalByte);

        public void complete(Map itemDicM);
    }

    public static DownloadRequest shared() {

        if (downloadRequest == null) {

            downloadRequest = new DownloadRequest();
        }

        return downloadRequest;
    }

    private DownloadRequest() {

    }

    public void setDownloadListener(DownloadListener listener)
    {
        this.listener = listener;
    }

    /**
     * The base is the parent of the path F.getFilePath gives for font/font.ttf. Canonical paths
     * resolve '..' and links, and the base ends in a separator, so a name such as '../x', or a
     * sibling folder sharing the prefix, is rejected; an IOException also counts as outside.
     */
    private static boolean isInFontFolder(String filePath)
    {
        try {
            String basePath = new File(F.getFilePath("font/font.ttf")).getParentFile().getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public void downloadFontArr(List<Map> fontArrL)
    {
        if( fontArrL == null || fontArrL.size() == 0 )
        {
            return;
        }

        List<Map> needFontL = new ArrayList<Map>();

        Object fileFontArrDic = F.read(D.FILE_fontArrDic);
        Map localFontArrDicM = F.toMap(fileFontArrDic);
        // With no record file F.toMap gives an empty map, so every font is queued.
        if( localFontArrDicM != null )
        {
            List localFontArrL = F.getList(localFontArrDicM, "fontArr");
            int i = 0;
            for (i = 0; i < fontArrL.size(); i++)
            {
                Map itemM = F.getMap(fontArrL, i);
                String fontName = F.getStr(itemM, "fontName");
                // Entries without a fontName are skipped and never downloaded.
                if( AbStrUtil.isEmpty(fontName) )
                {
                    continue;
                }

                // a font counts as present only if its download finished and the file still exists
                Boolean exist = false;
                int j = 0;
                // Only the first record with the same name decides. It counts as present when its
                // finish is 1 and the .ttf file exists; otherwise the font is queued again, so a
                // recorded font whose file was deleted is downloaded anew.
                for (j = 0; j < localFontArrL.size(); j++)
                {
                    Map localItemDicM = F.getMap(localFontArrL, j);
                    String localFontName = F.getStr(localItemDicM, "fontName");
                    if (localFontName.equals(fontName))
                    {
                        exist = true;
                        int finish = F.getInt(localItemDicM,"finish");
                        String filePath = F.getFilePath("font/"+fontName+".ttf");
                        if( finish == 1 && F.isExist(filePath) == true )
                        {
                            exist = true;
                        }
                        else
                        {
                            exist = false;
                        }

                        break;
                    }
                }

                if( exist == false )
                {
                    needFontL.add(itemM);
                }
            }
        }

        if( needFontL.size() == 0 )
        {
            return;
        }

        // One listener serves every task in the queue, and each task's tag carries its font's map,
        // so each callback knows which font it concerns.
        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                // listener is read when each callback fires, so a setDownloadListener call made
                // after the queue starts still takes effect.
                if(listener != null)
                {
                    listener.progress(F.toMap(task.getTag()),soFarBytes,totalBytes);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                F.log("Download completed:"+task.getPath());

                // The record file is read again on each completion rather than reusing the list
                // read above, so entries written by earlier tasks in the same queue are kept. The
                // new entry is appended, not merged, so a re-downloaded font leaves its older
                // entry in the list.
                Object fileFontArrDic = F.read(D.FILE_fontArrDic);

                Map fontArrDic = F.toMap(fileFontArrDic);

                if( fontArrDic == null )
                {
                    fontArrDic = new HashMap();
                }

                List fontArr = F.getList(fontArrDic, "fontArr");
                if( fontArr == null )
                {
                    fontArr = new ArrayList<Map>();
                }

                Map itemDicM = F.toMap(task.getTag());
                itemDicM.put("finish", 1);
                itemDicM.put("filePath", task.getPath());

                fontArr.add(itemDicM);
                fontArrDic.put("fontArr", fontArr);

                F.write(D.FILE_fontArrDic, fontArrDic);

                if(listener != null)
                {
                    listener.complete(itemDicM);
                }
            }

            // Failures write nothing, so a font that did not finish has no finish=1 entry and is
            // queued again on the next call.
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                super.retry(task, ex, retryingTimes, soFarBytes);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }
        };

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);
        List<BaseDownloadTask> tasks = new ArrayList<>();

        for (int i = 0; i < needFontL.size(); i++)
        {
            Map fontDicM = F.getMap(needFontL, i);

            String fontUrlStr = F.getStr(fontDicM, "fontUrl");
            String fontNameStr = F.getStr(fontDicM, "fontName");

            String filePathStr = F.getFilePath("font/"+fontNameStr+".ttf");
            // Names that would resolve outside the font folder get no task.
            if( !isInFontFolder(filePathStr) )
            {
                continue;
            }

            // false means the path names the target file rather than a folder; progress is
            // reported up to 300 times per download, with speed updated at most every 400 ms.
            BaseDownloadTask task = FileDownloader.getImpl().create(fontUrlStr).setPath(filePathStr, false).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setTag(fontDicM);

            tasks.add(task);
        }

        // Each task gets one automatic retry before it ends in error.
        queueSet.setAutoRetryTimes(1);

        // Tasks run one at a time in list order once start() begins the queue.
        queueSet.downloadSequentially(tasks);
        queueSet.start();
    }
}
