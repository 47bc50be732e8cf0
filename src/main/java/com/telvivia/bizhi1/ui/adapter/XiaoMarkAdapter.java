/*
 * Lists bookmarks, each row showing the book name, chapter name and description passed through
 * AbStrUtil.l10n, plus one cover image shared by all rows. setEditMode shows or hides every row's
 * check mark. The check mark's drawable follows the bookmark's isCheck flag, and row taps are
 * forwarded with their position to an OnItemClickListener.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivia.bizhi1.MyImageView;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.model.bean.XiaoBookMark;
import com.telvivia.bizhi1.utils.AbStrUtil;

import java.util.List;

public class XiaoMarkAdapter extends RecyclerView.Adapter<XiaoMarkAdapter.Viewholder> {
    private Context context;
    private List<XiaoBookMark> markList;
    /**
     * Single image source drawn in every row's book image, whatever the bookmark.
     */
    private String imgSrc;
    /**
     * When true, rows show their check mark; only setEditMode changes it.
     */
    private boolean mEditMode=false;


    public XiaoMarkAdapter(Context context, List<XiaoBookMark> markList,String imgSrc) {
        this.context = context;
        this.markList = markList;
        this.imgSrc=imgSrc;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adpter_xiao_bookmark, viewGroup, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder viewholder, final int i) {
        XiaoBookMark xiaoMark = markList.get(i);
        viewholder.bookName.setText(AbStrUtil.l10n(xiaoMark.getBookName()));
        viewholder.chapterName.setText(AbStrUtil.l10n(xiaoMark.getChapterName()));
        viewholder.markDesc.setText(AbStrUtil.l10n(xiaoMark.getDesc()));
        // Both branches set a drawable because holders are recycled and must not keep a previous
        // bookmark's check state.
        if (xiaoMark.isCheck()){
            viewholder.markCheck.setBackground(context.getDrawable(R.drawable.xiao_check));
        }else {
            viewholder.markCheck.setBackground(context.getDrawable(R.drawable.xiao_uncheck));
        }
        viewholder.bookImg.setWithsrc(imgSrc,null);
        // Visibility is set on every bind, so a recycled row follows the current mode.
        if (mEditMode){
            viewholder.markCheck.setVisibility(View.VISIBLE);
        }else{
            viewholder.markCheck.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return markList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView markCheck;
        MyImageView bookImg;
        TextView bookName;
        TextView chapterName;
        TextView markDesc;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            bookImg= itemView.findViewById(R.id.book_image);
            bookName= itemView.findViewById(R.id.book_name);
            chapterName= itemView.findViewById(R.id.chapter_name);
            markDesc= itemView.findViewById(R.id.mark_desc);
            markCheck= itemView.findViewById(R.id.bookmark_checkbox);
            // The listener is read when the holder is created, so setOnItemClickListener must be
            // called before the RecyclerView creates holders; holders made earlier get no click
            // handler.
            if (mOnItemClickListener!=null){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getLayoutPosition gives the row's current place in the list at the time
                        // of the tap.
                        mOnItemClickListener.onItemClick(view,getLayoutPosition());
                    }
                });
            }
        }
    }
    public void setEditMode(boolean editMode) {
        this.mEditMode = editMode;
        // A full rebind is needed because every visible row's check mark visibility depends on the
        // mode.
        notifyDataSetChanged();
    }

    private OnItemClickListener mOnItemClickListener;

    //设置接口回调
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
