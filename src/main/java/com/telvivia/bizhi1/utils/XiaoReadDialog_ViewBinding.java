/*
 * Butter Knife binding that fills XiaoReadDialog's autoLayout, stopAuto and sbAutoSpeed fields by
 * finding views under a root view. The one-argument constructor uses the dialog window's decor
 * view as that root. unbind nulls those fields and drops the stored target.
 */
package com.telvivia.bizhi1.utils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class XiaoReadDialog_ViewBinding implements Unbinder {
    private XiaoReadDialog target;

    @UiThread
    public XiaoReadDialog_ViewBinding(XiaoReadDialog target) {
        // Passes the decor view so the lookups search the dialog's whole view tree.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public XiaoReadDialog_ViewBinding(XiaoReadDialog target, View source) {
        this.target = target;

        target.autoLayout = Utils.findRequiredViewAsType(source, R.id.auto_layout, "field 'autoLayout'", LinearLayout.class);
        target.stopAuto = Utils.findRequiredViewAsType(source, R.id.tv_stop_auto, "field 'stopAuto'", TextView.class);
        target.sbAutoSpeed = Utils.findRequiredViewAsType(source, R.id.sb_auto_speed, "field 'sbAutoSpeed'", SeekBar.class);


    }

    @Override
    @CallSuper
    public void unbind() {
        XiaoReadDialog target = this.target;
        // The target is nulled just below, so a second unbind fails here instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.autoLayout = null;
        target.stopAuto = null;
        target.sbAutoSpeed = null;

    }
}
