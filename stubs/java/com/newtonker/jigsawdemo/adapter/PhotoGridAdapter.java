// Stand-in for the jigsaw demo library (com.newtonker.jigsawdemo), which no registry serves: only
// the members this app calls, written from its callers.
package com.newtonker.jigsawdemo.adapter;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.newtonker.jigsawdemo.event.OnItemCheckListener;
import com.newtonker.jigsawdemo.event.OnPhotoCheckedChangeListener;
import com.newtonker.jigsawdemo.model.Photo;
import com.newtonker.jigsawdemo.model.PhotoDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the current folder, each with a check mark (gray when off, blue when on). A tap
 * asks OnItemCheckListener first and honours a refusal, then tells OnPhotoCheckedChangeListener.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.Holder> {
    private final Context context;
    private final List<PhotoDirectory> directories;
    private final List<Photo> selected = new ArrayList<>();
    private int currentDirectoryIndex;
    private OnItemCheckListener onItemCheckListener;
    private OnPhotoCheckedChangeListener onPhotoCheckedChangeListener;

    public PhotoGridAdapter(Context context, List<PhotoDirectory> directories) {
        this.context = context;
        this.directories = directories;
    }

    public void setCurrentDirectoryIndex(int index) {
        currentDirectoryIndex = index;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        onItemCheckListener = listener;
    }

    public void setOnPhotoCheckedChangeListener(OnPhotoCheckedChangeListener listener) {
        onPhotoCheckedChangeListener = listener;
    }

    public List<Photo> getSelectedPhotos() {
        return selected;
    }

    private List<Photo> photos() {
        return currentDirectoryIndex < directories.size()
                ? directories.get(currentDirectoryIndex).getPhotos() : new ArrayList<Photo>();
    }

    @Override
    public int getItemCount() {
        return photos().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View check;

        Holder(FrameLayout cell, ImageView image, View check) {
            super(cell);
            this.image = image;
            this.check = check;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = context.getResources().getDisplayMetrics().widthPixels / 3;
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View check = new View(context);
        int mark = size / 5;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mark, mark, Gravity.TOP | Gravity.END);
        lp.setMargins(mark / 4, mark / 4, mark / 4, mark / 4);
        cell.addView(check, lp);
        return new Holder(cell, image, check);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Photo photo = photos().get(position);
        Glide.with(context).load(new File(photo.getPath())).into(holder.image);
        ShapeDrawable mark = new ShapeDrawable(new OvalShape());
        mark.getPaint().setColor(selected.contains(photo) ? 0xff2f7cf6 : 0x99bbbbbb);
        holder.check.setBackground(mark);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isCheck = selected.contains(photo);
                if (onItemCheckListener != null
                        && !onItemCheckListener.OnItemCheck(holder.getAdapterPosition(), photo, isCheck, selected.size())) {
                    return;
                }
                if (isCheck) selected.remove(photo);
                else selected.add(photo);
                notifyItemChanged(holder.getAdapterPosition());
                if (onPhotoCheckedChangeListener != null) {
                    ArrayList<String> paths = new ArrayList<>();
                    for (Photo p : selected) paths.add(p.getPath());
                    onPhotoCheckedChangeListener.onCheckedChange(paths);
                }
            }
        });
    }
}
