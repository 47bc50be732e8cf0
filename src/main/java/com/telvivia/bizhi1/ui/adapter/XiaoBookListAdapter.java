/*
 * Binds one row per book map and reports taps on a row's download icon to the listener by book ID.
 * The secondary text depends on mineCategory: four literal category names select downloaded
 * chapter titles, download progress with time, or a bookmark's chapter and description; any other
 * non-null category shows the time; and a null category hides the server category line. When
 * mineDisplayStype is 1 each row shows a checkbox reflecting checkedArr, which selectIndex
 * toggles.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.MyImageView;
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
import java.util.List;
import java.util.Map;

public class XiaoBookListAdapter extends BaseQuickAdapter<Map, BaseViewHolder> implements View.OnClickListener {
    private XiaoBookListAdapter.XiaoBookListAdapterListener xiaoBookListAdapterListener;

    public void setXiaoBookListAdapterListener(XiaoBookListAdapter.XiaoBookListAdapterListener xiaoBookListAdapterListener) {
        this.xiaoBookListAdapterListener = xiaoBookListAdapterListener;
    }
    private String mineCategory = null;
    private int mineDisplayStype = 0;
    /**
     * Holds whole row maps, not IDs; contains and remove use Map.equals, so two rows with equal
     * contents count as one selection.
     */
    public List checkedArr = new ArrayList();

    public interface XiaoBookListAdapterListener {
        void cancelDownload(String bookID);
    }
    public XiaoBookListAdapter(@Nullable List<Map> data) {
        super(R.layout.adapter_xiao_book_list_item, data);
    }

    /**
     * Only 0 clears the selection, so leaving select mode and coming back starts empty; any value
     * other than 1 hides the checkboxes in convert.
     */
    public void setMineDisplayStype(int mineDisplayStype) {
        this.mineDisplayStype = mineDisplayStype;
        if (this.mineDisplayStype == 0) {
            checkedArr.clear();
        }
        notifyDataSetChanged();
    }
    /**
     * Does not refresh rows; the caller must notify for the new category to show.
     */
    public void setMineCategory(String mineCategory) {
        this.mineCategory = mineCategory;
    }

    /**
     * Toggles the row at index: a first call adds its map, a second removes it. The index must be
     * within getData(), or List.get throws.
     */
    public void selectIndex(int index) {
        Map item = this.getData().get(index);
        if (checkedArr.contains(item)) {
            checkedArr.remove(item);
        } else {
            checkedArr.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Map item) {
        ImageView iv_checkbox = helper.getView(R.id.iv_checkbox);
        // The checkbox and the download area are reset to GONE on each bind, since recycled
        // holders keep the last row's state.
        iv_checkbox.setVisibility(View.GONE);

        MyImageView iv_book_cover = helper.getView(R.id.iv_book_cover);
        TextView tv_title = helper.getView(R.id.tv_title);
        TextView tv_server_category = helper.getView(R.id.tv_server_category);
        TextView tv_times = helper.getView(R.id.tv_times);

        LinearLayout ll_download = helper.getView(R.id.ll_download);
        ll_download.setVisibility(View.GONE);
        ImageView iv_download = helper.getView(R.id.iv_download);
        TextView tv_download = helper.getView(R.id.tv_download);
        // The listener sits on the icon, not the whole download area, and the icon's tag, set
        // below, is the book ID onClick reads.
        iv_download.setOnClickListener(this);

        String bookID = F.getStr(item, "ID");
        String src = F.getStr(item, "src");

        iv_book_cover.finishedBlock = new MyImageView.FinishedBlock() {
            @Override
            public void finished(MyImageView view, boolean isSuccess) {

            }
        };
        // The default cover is set on every bind before setWithsrc, so a recycled row starts from
        // it rather than from the previous book's image.
        iv_book_cover.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.xiao_book_cover));
        iv_book_cover.setWithsrc(src, null);


        iv_download.setTag(bookID);

        // Author name and category joined by one space, e.g. name "A" and category "B" give "A B".
        String authorDes = F.getStr(item, "name") + " " + F.getStr(item, "category");
        tv_server_category.setText(AbStrUtil.l10n(authorDes));

        String titleDes = F.getStr(item, "title");
        tv_title.setText(AbStrUtil.l10n(titleDes));

        if (this.mineDisplayStype == 1) {
            iv_checkbox.setVisibility(View.VISIBLE);
            if (checkedArr.contains(item)) {
                iv_checkbox.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.checked));
            } else {
                iv_checkbox.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.check));
            }
        }


        if (mineCategory != null && mineCategory.equals("下载完成")) {
            String dStr = F.getStr(item, D.kXiaoDownloadedChapterTitles);
            tv_times.setText(AbStrUtil.l10n(dStr));
        } else if (mineCategory != null && mineCategory.equals("正在下载")) {
            ll_download.setVisibility(View.VISIBLE);
            // Progress comes from the shared XiaoDownloadRequest per book ID and is shown as
            // returned.
            String progress = XiaoDownloadRequest.shared().getProgressWithID(bookID);
            tv_download.setText(AbStrUtil.l10n(progress));

            String dateString = F.getStr(item, "time");
            // Strips one leading newline only: "\nabc" becomes "abc" and "\n\nabc" becomes
            // "\nabc"; the length check keeps charAt off an empty string.
            if (dateString.length() > 0 && dateString.charAt(0) == '\n') {
                dateString = dateString.substring(1);
            }
            tv_times.setText(AbStrUtil.l10n(dateString));
        } else if (mineCategory != null && mineCategory.equals("我的书签")) {
            String bookmarkStr = F.getStr(item, D.kXiaoBookmarkStr);

            // The bookmark replaces the row's title with its book name, and the second line is the
            // chapter name, a newline, then the description.
            XiaoBookMark bookMark = new Gson().fromJson(bookmarkStr, new TypeToken<XiaoBookMark>(){}.getType());

            tv_title.setText(AbStrUtil.l10n(bookMark.getBookName()));
            String dText = bookMark.getChapterName() + "\n" + bookMark.getDesc();
            tv_times.setText(AbStrUtil.l10n(dText));
        } else if (mineCategory != null && mineCategory.equals("历史记录")) {
            String bookmarkStr = F.getStr(item, D.kXiaoBookmarkStr);

            XiaoBookMark bookMark = new Gson().fromJson(bookmarkStr, new TypeToken<XiaoBookMark>(){}.getType());

            tv_title.setText(AbStrUtil.l10n(bookMark.getBookName()));
            String dText = bookMark.getChapterName() + "\n" + bookMark.getDesc();
            tv_times.setText(AbStrUtil.l10n(dText));
        } else if (mineCategory != null) {
            String dateString = F.getStr(item, "time");
            if (dateString.length() > 0 && dateString.charAt(0) == '\n') {
                dateString = dateString.substring(1);
            }
            tv_times.setText(AbStrUtil.l10n(dateString));
        } else {
            tv_server_category.setVisibility(View.GONE);

            String dateString = F.getStr(item, "time");
            if (dateString.length() > 0 && dateString.charAt(0) == '\n') {
                dateString = dateString.substring(1);
            }
            tv_times.setText(AbStrUtil.l10n(dateString));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_download) {

            if (this.xiaoBookListAdapterListener != null) {
                // The tag is the book ID string set in convert, so the cast holds.
                String bookID = (String)v.getTag();
                this.xiaoBookListAdapterListener.cancelDownload(bookID);
            }
        }
    }
}
