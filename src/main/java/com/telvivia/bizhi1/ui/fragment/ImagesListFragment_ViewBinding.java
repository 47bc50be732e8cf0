/*
 * Fills the five view fields of an ImagesListFragment from a root view and clears them again on
 * unbind; each binding instance serves one target and can unbind only once.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class ImagesListFragment_ViewBinding implements Unbinder {
    private ImagesListFragment target;

    /**
     * Each lookup uses Utils.findRequiredViewAsType, which throws when the id is missing or the
     * view has another type, so the layout must contain all five ids with matching types.
     */
    @UiThread
    public ImagesListFragment_ViewBinding(ImagesListFragment target, View source) {
        this.target = target;

        target.content_container = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'content_container'", LinearLayout.class);
        target.reload_btn = Utils.findRequiredViewAsType(source, R.id.reload_btn, "field 'reload_btn'", Button.class);
        target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", RefreshLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ImagesListFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content_container = null;
        target.reload_btn = null;
        target.loading_progress = null;
        target.rv = null;
        target.refresh = null;
    }
}
