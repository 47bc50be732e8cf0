/*
 * Connects a XiaoMineFragment's widget fields to views under a root view and later releases them.
 * The constructor looks up each id in source and casts it to the field's type, failing if one is
 * missing. unbind, allowed once, nulls the same fields.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class XiaoMineFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment between binding and unbind; null marks the bindings as cleared.
     */
    private XiaoMineFragment target;

    @UiThread
    public XiaoMineFragment_ViewBinding(XiaoMineFragment target, View source) {
        this.target = target;

        // Each lookup is required; the quoted string names the field in the error raised when the
        // view is absent.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.btn_edit = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'btn_edit'", Button.class);
        target.btn_finish = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field 'btn_finish'", Button.class);
        target.btn_move = Utils.findRequiredViewAsType(source, R.id.btn_move, "field 'btn_move'", Button.class);
        target.menu_container = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'menu_container'", LinearLayout.class);
        target.lv_drag_sort = Utils.findRequiredViewAsType(source, R.id.lv_drag_sort, "field 'lv_drag_sort'", RecyclerView.class);
        target.edit_btn = Utils.findRequiredViewAsType(source, R.id.edit_btn, "field 'edit_btn'", ImageView.class);
        target.menu_indicator = Utils.findRequiredViewAsType(source, R.id.menu_indicator, "field 'menu_indicator'", MagicIndicator.class);
        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        XiaoMineFragment target = this.target;
        // A second unbind call throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any repeat call is caught by the check above.
        this.target = null;

        // Nulls exactly the nine fields set in the constructor, so the fragment keeps no reference
        // to the views.
        target.tv_title = null;
        target.btn_edit = null;
        target.btn_finish = null;
        target.btn_move = null;
        target.menu_container = null;
        target.lv_drag_sort = null;
        target.edit_btn = null;
        target.menu_indicator = null;
        target.vp = null;
    }
}
