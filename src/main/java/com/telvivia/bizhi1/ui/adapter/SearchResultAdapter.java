/*
 * Binds Category.BookArrBean items to adapter_bizhi_category_list cells, loading getSrc0() with
 * Glide into img_list. The progress bar is shown at each bind and hidden only when the image is
 * ready, so after a failed load it stays visible.
 */
package com.telvivia.bizhi1.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.model.bean.Category;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SearchResultAdapter extends BaseQuickAdapter<Category.BookArrBean, BaseViewHolder> {
    public SearchResultAdapter(@Nullable List<Category.BookArrBean> data) {
        super(R.layout.adapter_bizhi_category_list, data);
    }

    @Override
    protected void convert(final BaseViewHolder holder, Category.BookArrBean item) {
        holder.setVisible(R.id.progressbar, true);

            Glide.with(mContext)
                    .load(item.getSrc0())
                    .into(new GlideDrawableImageViewTarget((ImageView) holder.getView(R.id.img_list)) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            // The super call sets the drawable on the ImageView; the bar is hidden
                            // only after that.
                            super.onResourceReady(resource, animation);
                            holder.setVisible(R.id.progressbar, false);
                        }
                    });

    }
}
