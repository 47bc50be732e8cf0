/*
 * Lists titles for a drag-sort screen, with one inflated category_drag_sort_item row per entry of
 * mData, its text taken from F.toString on that entry. Rows are reused through a ViewHolder kept
 * as the view's tag. reloadListData replaces the list and notifies, so the list redraws with the
 * new entries.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivia.bizhi1.R;
import com.example.guard.F;

import java.util.List;

public class CategoryDragSortListAdapter extends BaseAdapter {
    private Context mContext;
    private List mData;

    public CategoryDragSortListAdapter(List data, Context context) {
        mData = data;
        mContext = context;
    }

    public void reloadListData(List data) {
        mData = data;
        notifyDataSetChanged();
    }

    public List getData() {
        return mData;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list instead of failing.
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        // An index past the end gives null instead of throwing.
        if (mData != null && mData.size() > i) {
            return mData.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // The title and image views are looked up only once per new row; reused rows take them
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.category_drag_sort_item, null);
            holder.titleView = convertView.findViewById(R.id.txt_item_edit);
            holder.accessView=convertView.findViewById(R.id.img_item_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title is set on every call because a reused view still shows the text of the row it
        // last held.
        String title = F.toString(mData.get(i));
        holder.titleView.setText(title);
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        ImageView accessView;
    }
}
