/*
 * Binds XiaoFontSettingActivity's font list field to the rv_font view and clears it again on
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

public class XiaoFontSettingActivity_ViewBinding implements Unbinder {
  private XiaoFontSettingActivity target;

  @UiThread
  public XiaoFontSettingActivity_ViewBinding(XiaoFontSettingActivity target) {
    // With only the activity given, lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XiaoFontSettingActivity_ViewBinding(XiaoFontSettingActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup throws if rv_font is missing or is not a RecyclerView.
    target.rvFont = Utils.findRequiredViewAsType(source, R.id.rv_font, "field 'rvFont'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XiaoFontSettingActivity target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFont = null;
  }
}
