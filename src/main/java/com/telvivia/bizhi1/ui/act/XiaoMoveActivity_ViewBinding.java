/*
 * Binds XiaoMoveActivity's folder list field to the rv_chapter view and sets it back to null on
 * unbind.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class XiaoMoveActivity_ViewBinding implements Unbinder {
  private XiaoMoveActivity target;

  @UiThread
  public XiaoMoveActivity_ViewBinding(XiaoMoveActivity target) {
    // Given only the activity, lookups start from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XiaoMoveActivity_ViewBinding(XiaoMoveActivity target, View source) {
    this.target = target;

    // The required lookup throws if rv_chapter is absent or is not a RecyclerView.
    target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XiaoMoveActivity target = this.target;
    // Unbinding twice throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_chapter = null;
  }
}
