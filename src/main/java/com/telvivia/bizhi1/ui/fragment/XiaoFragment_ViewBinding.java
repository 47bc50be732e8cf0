/*
 * Connects a XiaoFragment to the views of its inflated layout through ButterKnife. The constructor
 * looks up each of twenty view ids in the source view and stores the cast view in the matching
 * fragment field. unbind later sets every one of those fields back to null. The binding holds the
 * fragment as its target between the two calls, so unbind succeeds only once. An id missing from
 * the layout, or bound to a view of another class, makes the constructor throw instead of leaving
 * a field null.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class XiaoFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields get filled; kept until unbind so that a second unbind call can be
     * detected.
     */
    private XiaoFragment target;

    @UiThread
    public XiaoFragment_ViewBinding(XiaoFragment target, View source) {
        this.target = target;

        // The quoted field name only feeds the exception message raised when the id is absent or
        // its view is of a different class.
        target.content_container = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'content_container'", FrameLayout.class);
        target.reload_btn = Utils.findRequiredViewAsType(source, R.id.reload_btn, "field 'reload_btn'", Button.class);
        target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
        target.subcategory_container = Utils.findRequiredViewAsType(source, R.id.subcategory_container, "field 'subcategory_container'", LinearLayout.class);
        target.subcategory_title_container = Utils.findRequiredViewAsType(source, R.id.subcategory_title_container, "field 'subcategory_title_container'", LinearLayout.class);
        target.server_text = Utils.findRequiredViewAsType(source, R.id.server_text, "field 'server_text'", TextView.class);
        target.category_text = Utils.findRequiredViewAsType(source, R.id.category_text, "field 'category_text'", TextView.class);
        target.color_text = Utils.findRequiredViewAsType(source, R.id.color_text, "field 'color_text'", TextView.class);
        target.server_text_bg = Utils.findRequiredViewAsType(source, R.id.server_text_bg, "field 'server_text_bg'", RelativeLayout.class);
        target.category_text_bg = Utils.findRequiredViewAsType(source, R.id.category_text_bg, "field 'category_text_bg'", RelativeLayout.class);
        target.color_text_bg = Utils.findRequiredViewAsType(source, R.id.color_text_bg, "field 'color_text_bg'", RelativeLayout.class);
        target.category_list_container = Utils.findRequiredViewAsType(source, R.id.category_list_container, "field 'category_list_container'", FrameLayout.class);
        target.server_category_list_container = Utils.findRequiredViewAsType(source, R.id.server_category_list_container, "field 'server_category_list_container'", LinearLayout.class);
        target.server_list = Utils.findRequiredViewAsType(source, R.id.server_list, "field 'server_list'", ListView.class);
        target.category_list = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'category_list'", ListView.class);
        target.color_list = Utils.findRequiredViewAsType(source, R.id.color_list, "field 'color_list'", ListView.class);
        target.book_content_container = Utils.findRequiredViewAsType(source, R.id.book_content_container, "field 'book_content_container'", LinearLayout.class);
        target.reload_list_btn = Utils.findRequiredViewAsType(source, R.id.reload_list_btn, "field 'reload_list_btn'", Button.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
        // refresh is typed by the RefreshLayout interface, so the view under R.id.refresh must
        // implement it or binding fails here.
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", RefreshLayout.class);
    }

    /**
     * CallSuper makes a subclass that overrides unbind still call this one, so these fields are
     * always cleared.
     */
    @CallSuper
    @Override
    public void unbind() {
        XiaoFragment target = this.target;
        // Target is set to null before the fields are cleared, so a second call throws here
        // instead of quietly succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping every view reference lets the views be released while the fragment object
        // itself still exists.
        target.content_container = null;
        target.reload_btn = null;
        target.loading_progress = null;
        target.subcategory_container = null;
        target.subcategory_title_container = null;
        target.server_text = null;
        target.category_text = null;
        target.color_text = null;
        target.server_text_bg = null;
        target.category_text_bg = null;
        target.color_text_bg = null;
        target.category_list_container = null;
        target.server_category_list_container = null;
        target.server_list = null;
        target.category_list = null;
        target.color_list = null;
        target.book_content_container = null;
        target.reload_list_btn = null;
        target.rv = null;
        target.refresh = null;
    }
}
