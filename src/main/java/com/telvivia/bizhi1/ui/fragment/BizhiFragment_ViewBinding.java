/*
 * Binds the views of BizhiFragment's layout into its fields and clears them again. The constructor
 * looks up each id in the given root view and assigns the view, cast to its declared widget type,
 * straight into the target's package-visible field. unbind drops the stored target and nulls the
 * same fields. The constructor runs on the UI thread after the layout is inflated, and unbind may
 * be called only once per binding.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BizhiFragment_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the fragment. It becomes null after unbind, which is how a
     * second unbind is detected.
     */
    private BizhiFragment target;

    @UiThread
    public BizhiFragment_ViewBinding(BizhiFragment target, View source) {
        this.target = target;

        // Each lookup uses ButterKnife's findRequiredViewAsType, which throws when the id is not
        // in the view tree or the view is not of the given class. The quoted field name is what
        // the error message reports. A failure aborts the constructor, and the fields already
        // assigned keep their views.
        target.menu_container = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'menu_container'", LinearLayout.class);
        target.lv_drag_sort = Utils.findRequiredViewAsType(source, R.id.lv_drag_sort, "field 'lv_drag_sort'", RecyclerView.class);
        target.edit_btn = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field 'edit_btn'", ImageView.class);
        target.content_container = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'content_container'", FrameLayout.class);
        target.reload_btn = Utils.findRequiredViewAsType(source, R.id.reload_btn, "field 'reload_btn'", Button.class);
        target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
        target.magic_indicator = Utils.findRequiredViewAsType(source, R.id.magic_indicator, "field 'magic_indicator'", MagicIndicator.class);
        target.menu_indicator_1 = Utils.findRequiredViewAsType(source, R.id.menu_indicator_1, "field 'menu_indicator_1'", ImageView.class);
        target.menu_indicator_2 = Utils.findRequiredViewAsType(source, R.id.menu_indicator_2, "field 'menu_indicator_2'", ImageView.class);
        target.subcategory_container = Utils.findRequiredViewAsType(source, R.id.subcategory_container, "field 'subcategory_container'", LinearLayout.class);
        target.subcategory_title_container = Utils.findRequiredViewAsType(source, R.id.subcategory_title_container, "field 'subcategory_title_container'", LinearLayout.class);
        target.server_text = Utils.findRequiredViewAsType(source, R.id.server_text, "field 'server_text'", TextView.class);
        target.category_text = Utils.findRequiredViewAsType(source, R.id.category_text, "field 'category_text'", TextView.class);
        target.color_text = Utils.findRequiredViewAsType(source, R.id.color_text, "field 'color_text'", TextView.class);
        target.server_text_bg = Utils.findRequiredViewAsType(source, R.id.server_text_bg, "field 'server_text_bg'", RelativeLayout.class);
        target.category_text_bg = Utils.findRequiredViewAsType(source, R.id.category_text_bg, "field 'category_text_bg'", RelativeLayout.class);
        target.color_text_bg = Utils.findRequiredViewAsType(source, R.id.color_text_bg, "field 'color_text_bg'", RelativeLayout.class);
        target.list_container = Utils.findRequiredViewAsType(source, R.id.list_container, "field 'list_container'", FrameLayout.class);
        target.server_category_list_container = Utils.findRequiredViewAsType(source, R.id.server_category_list_container, "field 'server_category_list_container'", LinearLayout.class);
        // The binding attaches no adapters or listeners to any of these views; it only assigns
        // references for the fragment to use.
        target.server_list = Utils.findRequiredViewAsType(source, R.id.server_list, "field 'server_list'", ListView.class);
        target.category_list = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'category_list'", ListView.class);
        target.color_list = Utils.findRequiredViewAsType(source, R.id.color_list, "field 'color_list'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the target into a local and clears the field before nulling the views. A repeated
        // unbind therefore hits the null check and throws IllegalStateException instead of
        // silently succeeding.
        BizhiFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field stops the fragment from holding the old view hierarchy once its view
        // is gone. Fragment code that touches these fields after unbind will see null.
        target.menu_container = null;
        target.lv_drag_sort = null;
        target.edit_btn = null;
        target.content_container = null;
        target.reload_btn = null;
        target.loading_progress = null;
        target.vp = null;
        target.magic_indicator = null;
        target.menu_indicator_1 = null;
        target.menu_indicator_2 = null;
        target.subcategory_container = null;
        target.subcategory_title_container = null;
        target.server_text = null;
        target.category_text = null;
        target.color_text = null;
        target.server_text_bg = null;
        target.category_text_bg = null;
        target.color_text_bg = null;
        target.list_container = null;
        target.server_category_list_container = null;
        target.server_list = null;
        target.category_list = null;
        target.color_list = null;
    }
}
