/*
 * RecyclerView adapter for a reorderable list of titles, each row showing its string passed
 * through AbStrUtil.l10n. Clicks on a row's title and presses on its image are passed on to the
 * StartDragListener set with setDraglistener. That listener does the actual dragging and click
 * handling, so it must be set before the user touches any row. reloadListData swaps in a new list
 * and redraws every row.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.utils.AbStrUtil;

import java.util.List;

public class CategoryDragSortRecyclerAdapter extends RecyclerView.Adapter<CategoryDragSortRecyclerAdapter.ViewHolder> {
    /**
     * Called with no null check, so setDraglistener must come before any row can be tapped.
     */
    StartDragListener draglistener;
    private Context mContext;
    /**
     * The constructor takes a raw List, so its entries must be Strings or the read in
     * onBindViewHolder fails with a ClassCastException.
     */
    private List<String> mData;

    public CategoryDragSortRecyclerAdapter(List data, Context context) {
        mData = data;
        mContext = context;
    }


    public void setDraglistener(StartDragListener draglistener) {
        this.draglistener = draglistener;
    }

    public void reloadListData(List data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List getData() {
        return mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false lets the row take the parent's layout params while
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_drag_sort_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String title = mData.get(position);
        holder.titleView.setText(AbStrUtil.l10n(title));
        // The position is read when the click happens, so a row dragged since its bind reports
        // where it is now.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draglistener.dragItemClick(holder.getAdapterPosition());
            }
        });
        // New listeners are set on each bind, replacing those left on a recycled holder from its
        // earlier row.
        holder.accessView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The drag starts as soon as the image is pressed, without a long press; returning
                // false lets the touch go on to other handlers.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
                    draglistener.startDragItem(holder);
                }
                return false;
            }
        });
    }

    /**
     * The title and image views are looked up once when the row is created, then reused on every
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView accessView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.txt_item_edit);
            accessView=itemView.findViewById(R.id.img_item_edit);
        }
    }

    /**
     * 监听每个 item 的点击和拖动事件
     */
    public interface StartDragListener {
        /**
         * 按下拖动图标时，开始拖动对应的 Item
         *
         * @param viewHolder 对应要拖动的 ItemViewHolder
         */
        void startDragItem(RecyclerView.ViewHolder viewHolder);


        /**
         * 用户点击了某个 Item
         *
         * @param pos 被点击的 item 的 pos
         */
        void dragItemClick(int pos);
    }
}
