/*
 * Fills the hotkey fragment's grid and refresh-layout fields with the views that carry those ids
 * in the inflated layout. unbind nulls the fields again, and a second unbind throws.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class XiaoSearchHotkeyFragment_ViewBinding implements Unbinder {
  private XiaoSearchHotkeyFragment target;

  @UiThread
  public XiaoSearchHotkeyFragment_ViewBinding(XiaoSearchHotkeyFragment target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XiaoSearchHotkeyFragment target = this.target;
    // Clearing target first makes any repeated unbind fail here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.refresh = null;
  }
}
