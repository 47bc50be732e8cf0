/*
 * Links XiaoMineListFragment's rv field to the view with id rv on construction and clears it on
 * unbind. A second unbind throws.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

/**
 * Binds rv from the inflated layout, and unbind clears it again.
 */
public class XiaoMineListFragment_ViewBinding implements Unbinder {
  private XiaoMineListFragment target;

  @UiThread
  public XiaoMineListFragment_ViewBinding(XiaoMineListFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or that view is not a RecyclerView.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XiaoMineListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so this binding no longer holds the fragment.
    this.target = null;

    target.rv = null;
  }
}
