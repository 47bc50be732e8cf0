// Stand-in for the jigsaw demo library (com.newtonker.jigsawdemo), which no registry serves: only
// the members this app calls, written from its callers.
package com.newtonker.jigsawdemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.newtonker.jigsawdemo.model.PhotoDirectory;

import java.util.List;

/** The folder list: one row per folder, with its number of pictures. */
public class PopupDirectoryListAdapter extends BaseAdapter {
    private final Context context;
    private final List<PhotoDirectory> directories;

    public PopupDirectoryListAdapter(Context context, List<PhotoDirectory> directories) {
        this.context = context;
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public PhotoDirectory getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(0xffffffff);
        row.setTextColor(0xff000000);
        PhotoDirectory dir = directories.get(position);
        row.setText(dir.getName() + " (" + dir.getPhotos().size() + ")");
        return row;
    }
}
