/*
 * Binds one row per chapter map of a book and handles taps on its download area and continue
 * button. A row is finished when finishedDic maps its chapterID to 1, in progress when
 * XiaoDownloadRequest returns a non-null progress string for it, and idle otherwise. A tap on the
 * download area deletes a finished chapter, stops one in progress or starts a one-chapter
 * download. Both convert and onClick read bookDic and finishedDic, so both setters must run before
 * rows are bound or tapped, and onClick removes entries from the very map the caller passed in.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.XiaoDownloadRequest;
import com.telvivia.bizhi1.model.bean.XiaoBookMark;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.guard.D;
import com.example.guard.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One adapter instance listens for every row; the row's map travels in the view tag, so onClick
 * needs no position lookup.
 */
public class XiaoBookDetailListAdapter extends BaseQuickAdapter<Map, BaseViewHolder> implements View.OnClickListener {
    private XiaoBookDetailListAdapterListener actionListener;
    private Map bookDic;
    private Map finishedDic;
    private int listType;
    private List checkedList;
    /**
     * Null means no row shows the continue button; otherwise only the row whose chapterID equals
     * its chapter ID does.
     */
    private XiaoBookMark historyBookMark = null;

    /**
     * Refreshes every row, because the continue button's visibility in convert depends on this
     * value.
     */
    public void setHistoryBookMark(XiaoBookMark historyBookMark) {
        this.historyBookMark = historyBookMark;
        notifyDataSetChanged();
    }

    public interface XiaoBookDetailListAdapterListener {
        void downloadAction(int index);
        void continueRead(Map chapterDic, XiaoBookMark historyBookMark);
    }

    /**
     * Only ListTypeDisplay is compared in this class; the unset default 0 and any other type,
     * ListTypeDownlaod or ListTypeDelete alike, take the checkbox branch for idle chapters.
     */
    public static int ListTypeDisplay = 1;
    public static int ListTypeDownlaod = 2;
    public static int ListTypeDelete = 3;

    /**
     * Unlike setCheckedList this does not refresh rows, so the caller must notify for a mode
     * change to show.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setBookDic(Map bookDic) {
        this.bookDic = bookDic;
    }

    public void setFinishedDic(Map finishedDic) {
        this.finishedDic = finishedDic;
    }

    /**
     * Entries are matched against each row's chapterID string with contains, so the list must hold
     * chapter IDs, not row maps.
     */
    public void setCheckedList(List checkedList) {
        this.checkedList = checkedList;
        notifyDataSetChanged();
    }

    public void setActionListener(XiaoBookDetailListAdapterListener actionListener) {
        this.actionListener = actionListener;
    }

    public XiaoBookDetailListAdapter(@Nullable List<Map> data) {
        super(R.layout.adapter_xiao_book_detail_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map item) {
        String chapterTitle = F.getStr(item, "chapterTitle");
        TextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setText(AbStrUtil.l10n(chapterTitle));
        Button btnContinue = helper.getView(R.id.btn_continue);
        btnContinue.setText(AbStrUtil.l10n("继续阅读"));
        // Hidden by default and shown only by the bookmark checks below; each view is reset here
        // because recycled holders keep their last row's state.
        btnContinue.setVisibility(View.GONE);
        btnContinue.setTag(item);
        btnContinue.setOnClickListener(this);
        String bookString = F.getStr(item, D.kXiaoBookmarkStr);
        XiaoBookMark bookMark = new Gson().fromJson(bookString, new TypeToken<XiaoBookMark>(){}.getType());


        LinearLayout ll_download = helper.getView(R.id.ll_download);
        ImageView iv_checkbox = helper.getView(R.id.iv_checkbox);
        ll_download.setVisibility(View.INVISIBLE);
        iv_checkbox.setVisibility(View.INVISIBLE);
        ll_download.setTag(item);
        ll_download.setOnClickListener(this);


        ImageView iv_download = helper.getView(R.id.iv_download);
        TextView tv_download = helper.getView(R.id.tv_download);
        String bookID = F.getStr(bookDic, "ID");
        String chapterID = F.getStr(item, "chapterID");
        int isFinished = F.getInt(finishedDic, chapterID);
        // Only exactly 1 counts as finished; any other value falls through to the progress check,
        // and finished rows never show a checkbox.
        if (isFinished == 1) {
            ll_download.setVisibility(View.VISIBLE);
            iv_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.public_delete_blue));
            tv_download.setText(AbStrUtil.l10n("已下载"));

            if (listType == ListTypeDisplay) {
                if (historyBookMark != null) {
                    if (historyBookMark.getChapterID() != null) {
                        if (chapterID.equals(historyBookMark.getChapterID())) {
                            btnContinue.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        } else {
            String percent = XiaoDownloadRequest.shared().getChapterProgressWithChapterID(bookID, chapterID);
            // A non-null string marks the chapter as in progress and is shown as the label, with
            // the delete icon as the stop control.
            if (percent != null) {
                ll_download.setVisibility(View.VISIBLE);
                iv_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.delete));
                tv_download.setText(AbStrUtil.l10n(percent));
            } else {
                iv_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download));
                tv_download.setText(AbStrUtil.l10n("下载"));

                // Idle chapters get the download control in display mode and a checkbox in every
                // other mode, checked when checkedList holds the chapterID.
                if (listType == ListTypeDisplay) {
                    ll_download.setVisibility(View.VISIBLE);
    
                    if (historyBookMark != null) {
                        if (historyBookMark.getChapterID() != null) {
                            if (chapterID.equals(historyBookMark.getChapterID())) {
                                btnContinue.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    iv_checkbox.setVisibility(View.VISIBLE);
                    if (checkedList != null && checkedList.contains(chapterID)) {
                        iv_checkbox.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.checked));
                    } else {
                        iv_checkbox.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_download) {
            Map item = F.toMap(v.getTag());
            String bookID = F.getStr(bookDic, "ID");
            String chapterID = F.getStr(item, "chapterID");
            int isFinished = F.getInt(finishedDic, chapterID);
            
            if (isFinished == 1) {

                String finishedDicFileName = String.format(D.FILE_XIAO_finishedDic, bookID);
                // The chapter is removed before the write, so the map passed to F.write already
                // lacks it.
                finishedDic.remove(chapterID);
                F.write(finishedDicFileName, finishedDic);

                // When the book's last finished chapter is gone, its ID is also dropped from the
                // map under D.FILE_XIAO_finishArrDic, which is written back only if it had
                // entries.
                if (finishedDic.size() == 0) {
                    Map finishArrDic = F.toMap(F.read(D.FILE_XIAO_finishArrDic));
                    if (finishArrDic.size() > 0) {
                        finishArrDic.remove(bookID);
                        F.write(D.FILE_XIAO_finishArrDic, finishArrDic);
                    }
                }

                String filePath = String.format(D.FILE_XIAO_chapterDic, bookID, chapterID);
                F.rm(filePath);

                notifyDataSetChanged();
            } else {
                String percent = XiaoDownloadRequest.shared().getChapterProgressWithChapterID(bookID, chapterID);
                if (percent != null) {
                    // The copy adds the book ID under "ID" for the stop call while the row map in
                    // the adapter data stays unchanged.
                    Map item2 = new HashMap();
                    item2.putAll(item);
                    item2.put("ID", bookID);
                    XiaoDownloadRequest.shared().stopChapterWithChapterDic(item2);
                    notifyDataSetChanged();
                } else {
                    // A one-element list holding only this chapter's ID; param copies bookDic so
                    // the KEY_CHECKED_CHAPTER entry never lands in bookDic itself.
                    List downloadList = new ArrayList();
                    downloadList.add(chapterID);

                    Map param = new HashMap();
                    param.putAll(bookDic);
                    param.put(XiaoDownloadRequest.KEY_CHECKED_CHAPTER, downloadList);

                    XiaoDownloadRequest.shared().startBook(param);
                }
            }

            String chapterTitle = F.getStr(item, "chapterTitle");
            System.out.println("title:" + chapterTitle);
            if (actionListener != null) {
                // The listener always gets 0, whichever row was tapped and whichever branch ran.
                actionListener.downloadAction(0);
            }
        } else if (v.getId() == R.id.btn_continue) {
            if (actionListener != null) {
                Map item = F.toMap(v.getTag());
                actionListener.continueRead(item, historyBookMark);
            }
        }
    }
}
