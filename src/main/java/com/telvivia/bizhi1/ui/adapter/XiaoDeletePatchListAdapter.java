/*
 * Binds chapter rows of one book with the detail list's row layout, in a mode set by listType.
 * Single delete shows a delete control on every row, the downloading mode shows a stop control
 * with a fixed label only for chapters XiaoDownloadRequest reports progress for, and any other
 * mode shows a checkbox checked when checkedList holds the chapterID. A tap on the download area
 * deletes the chapter's records in single delete mode or stops it in the downloading mode, then
 * passes listType to the listener.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.XiaoDownloadRequest;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.guard.D;
import com.example.guard.F;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoDeletePatchListAdapter extends BaseQuickAdapter<Map, BaseViewHolder> implements View.OnClickListener {
    private XiaoDeletePatchListAdapter.XiaoBookDetailListAdapterListener actionListener;
    private Map bookDic;
    private Map finishedDic;
    private int listType;
    private List checkedList;

    /**
     * A separate type from the detail adapter's interface of the same name, with only
     * downloadAction.
     */
    public interface XiaoBookDetailListAdapterListener {
        void downloadAction(int index);
    }

    /**
     * listType starts at 0, which matches none of these, so an unset adapter behaves like
     * ListTypePatchDelete and shows checkboxes.
     */
    public static int ListTypeSingleDelete = 1;
    public static int ListTypePatchDelete = 2;
    public static int ListTypeDownling = 3;

    /**
     * Does not refresh rows; the caller must notify after changing modes.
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

    public void setCheckedList(List checkedList) {
        this.checkedList = checkedList;
        notifyDataSetChanged();
    }

    public void setActionListener(XiaoDeletePatchListAdapter.XiaoBookDetailListAdapterListener actionListener) {
        this.actionListener = actionListener;
    }

    public XiaoDeletePatchListAdapter(@Nullable List<Map> data) {
        super(R.layout.adapter_xiao_book_detail_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map item) {
        String chapterTitle = F.getStr(item, "chapterTitle");
        TextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setText(AbStrUtil.l10n(chapterTitle));

        LinearLayout ll_download = helper.getView(R.id.ll_download);
        ImageView iv_checkbox = helper.getView(R.id.iv_checkbox);
        // Both controls start INVISIBLE on each bind, so recycled rows drop their last mode's
        // state while keeping the space they take.
        ll_download.setVisibility(View.INVISIBLE);
        iv_checkbox.setVisibility(View.INVISIBLE);
        ll_download.setTag(item);
        ll_download.setOnClickListener(this);


        ImageView iv_download = helper.getView(R.id.iv_download);
        TextView tv_download = helper.getView(R.id.tv_download);
        String bookID = F.getStr(bookDic, "ID");
        String chapterID = F.getStr(item, "chapterID");
        if (listType == ListTypeSingleDelete) {
            // Every row gets the delete control here without consulting finishedDic.
            ll_download.setVisibility(View.VISIBLE);
            iv_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.public_delete_blue));
            tv_download.setText(AbStrUtil.l10n("已下载"));
        } else if (listType == ListTypeDownling) {
            String percent = XiaoDownloadRequest.shared().getChapterProgressWithChapterID(bookID, chapterID);
            if (percent != null) {
                ll_download.setVisibility(View.VISIBLE);
                iv_download.setImageDrawable(mContext.getResources().getDrawable(R.drawable.delete));
                // The progress string only decides visibility; the label is a fixed literal, not
                // the percent.
                tv_download.setText(AbStrUtil.l10n("等待下载"));
            } else {
                ll_download.setVisibility(View.INVISIBLE);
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_download) {
            Map item = F.toMap(v.getTag());
            String bookID = F.getStr(bookDic, "ID");
            String chapterID = F.getStr(item, "chapterID");

            if (listType == ListTypeSingleDelete) {
                int isFinished = F.getInt(finishedDic, chapterID);
                String finishedDicFileName = String.format(D.FILE_XIAO_finishedDic, bookID);
                // Removes from the same map the caller passed to setFinishedDic, then passes it to
                // F.write under a name formatted with the book ID.
                finishedDic.remove(chapterID);
                F.write(finishedDicFileName, finishedDic);

                // When no finished chapters remain, the book's ID is also dropped from the map
                // under D.FILE_XIAO_finishArrDic, written back only if it had entries.
                if (finishedDic.size() == 0) {
                    Map finishArrDic = F.toMap(F.read(D.FILE_XIAO_finishArrDic));
                    if (finishArrDic.size() > 0) {
                        finishArrDic.remove(bookID);
                        F.write(D.FILE_XIAO_finishArrDic, finishArrDic);
                    }
                }

                // The chapter's path is formatted from both the book and chapter IDs before going
                // to F.rm.
                String filePath = String.format(D.FILE_XIAO_chapterDic, bookID, chapterID);
                F.rm(filePath);

                notifyDataSetChanged();
    
                String chapterTitle = F.getStr(item, "chapterTitle");
                System.out.println("title:" + chapterTitle);
            } else if (listType == ListTypeDownling) {
                // As in the detail list, a copy with the book ID, so the stop is recorded in this
                // book's status file.
                Map item2 = new HashMap(item);
                item2.put("ID", bookID);
                XiaoDownloadRequest.shared().stopChapterWithChapterDic(item2);
            }

            if (actionListener != null) {
                // The listener gets the mode, not a row index: 1 after a single delete, 3 after a
                // stop, and 2 in patch mode, where the tap does nothing else.
                actionListener.downloadAction(listType);
            }
            
        }
    }
}
