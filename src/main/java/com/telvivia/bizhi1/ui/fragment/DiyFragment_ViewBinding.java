/*
 * Binds DiyFragment's seven view fields from its inflated layout and clears them on unbind. The
 * constructor assigns each view by id with a type check. unbind nulls the same fields after
 * clearing the stored target, so unbinding twice throws IllegalStateException.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DiyFragment_ViewBinding implements Unbinder {
    private DiyFragment target;

    @UiThread
    public DiyFragment_ViewBinding(DiyFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // class. The layout used by the fragment must therefore contain all seven ids, including
        // discovery_vp and discovery_indicator.
        target.menu_container = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'menu_container'", LinearLayout.class);
        target.lv_drag_sort = Utils.findRequiredViewAsType(source, R.id.lv_drag_sort, "field 'lv_drag_sort'", RecyclerView.class);
        target.edit_btn = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field 'edit_btn'", ImageView.class);
        target.discovery_vp = Utils.findRequiredViewAsType(source, R.id.discovery_vp, "field 'discovery_vp'", ViewPager.class);
        target.discovery_indicator = Utils.findRequiredViewAsType(source, R.id.discovery_indicator, "field 'discovery_indicator'", MagicIndicator.class);
        target.reload_btn = Utils.findRequiredViewAsType(source, R.id.reload_btn, "field 'reload_btn'", Button.class);
        target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DiyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's view fields are null, so its click, drag and adapter code must
        // not run past unbind.
        target.menu_container = null;
        target.lv_drag_sort = null;
        target.edit_btn = null;
        target.discovery_vp = null;
        target.discovery_indicator = null;
        target.reload_btn = null;
        target.loading_progress = null;
    }
}
