/*
 * Binds the seven annotated views of XiaoDeletePatchActivity by id and clears them again. The
 * one-argument constructor searches the window's decor view, so the layout must already be
 * attached there. Each lookup fails with an error naming the field when the view is missing or of
 * the wrong type. unbind nulls the target first and every view field after.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class XiaoDeletePatchActivity_ViewBinding implements Unbinder {
    private XiaoDeletePatchActivity target;

    @UiThread
    public XiaoDeletePatchActivity_ViewBinding(XiaoDeletePatchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public XiaoDeletePatchActivity_ViewBinding(XiaoDeletePatchActivity target, View source) {
        this.target = target;

        // The quoted field name only feeds the error message.
        target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
        target.ll_toolbar = Utils.findRequiredViewAsType(source, R.id.ll_toolbar, "field 'll_toolbar'", LinearLayout.class);
        target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
        target.btn_revert = Utils.findRequiredViewAsType(source, R.id.btn_revert, "field 'btn_revert'", Button.class);
        target.btn_deselect = Utils.findRequiredViewAsType(source, R.id.btn_deselect, "field 'btn_deselect'", Button.class);
        target.btn_select_all = Utils.findRequiredViewAsType(source, R.id.btn_select_all, "field 'btn_select_all'", Button.class);
        target.btn_download_selected = Utils.findRequiredViewAsType(source, R.id.btn_download_selected, "field 'btn_download_selected'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        XiaoDeletePatchActivity target = this.target;
        // target is the bound flag: null means unbind already ran, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rv_chapter = null;
        target.ll_toolbar = null;
        target.btn_cancel = null;
        target.btn_revert = null;
        target.btn_deselect = null;
        target.btn_select_all = null;
        target.btn_download_selected = null;
    }
}
