/*
 * Fills the cells of a two-column image list from maps. Each cell's width is half of
 * D.WIDTH_SCREEN() and its height keeps the ratio of D.HEIGHT_SCREEN() minus 44 to that width;
 * with 1080 and 1920, wd is 540 and the height is 540*1876/1080 = 938. Glide loads the image into
 * a center-cropped view while the progress bar shows. When the image is ready, the bar is hidden
 * and the edit control is shown. Clicks on that control go to the adapter's child-click listener.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.guard.D;
import com.example.guard.F;

import java.util.List;
import java.util.Map;

public class CategoryListAdapter extends BaseQuickAdapter<Map, BaseViewHolder> {
    public CategoryListAdapter(@Nullable List<Map> data) {
        super(R.layout.adapter_category_list, data);
    }

    @Override
    protected void convert(final BaseViewHolder holder, Map item) {
        final FrameLayout frameLayoutContainer=(FrameLayout)holder.getView(R.id.frame_container);
        float wd= D.WIDTH_SCREEN()/2;
        frameLayoutContainer.setLayoutParams(D.FRAME(0,0,wd,wd*(D.HEIGHT_SCREEN()-44)/D.WIDTH_SCREEN()));

        final ImageView imgView = (ImageView) holder.getView(R.id.img_list);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The progress bar is shown and the edit control hidden on every bind, so a reused cell
        // never shows the previous image's controls.
        holder.setVisible(R.id.progressbar, true);
        holder.setVisible(R.id.edit, false);
        // "src0" may hold two addresses joined by ",,"; the second is loaded then, otherwise the
        // whole string is: "a,,b" loads "b", and "a" loads "a".
        String str=F.getStr(item,"src0");
        String[] arr=str.split(",,");
        String temp=str;
        if(arr.length>1)
            temp= arr[1];

        final String url=temp;
        Glide.with(mContext)
                .load(url)
                .listener(new RequestListener< String, GlideDrawable >() {
                    @Override
                    public boolean onResourceReady( GlideDrawable resource, String model, Target< GlideDrawable > target, boolean isFirstResource, boolean isFromMemoryCache) {
                        holder.setVisible(R.id.progressbar, false);
                        holder.setVisible(R.id.edit, true);
                        return false;
                    }
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(imgView);
        holder.addOnClickListener(R.id.edit);

    }
}
