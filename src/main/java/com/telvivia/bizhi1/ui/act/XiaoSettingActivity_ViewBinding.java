/*
 * Fills the four @BindView fields of XiaoSettingActivity by finding each id in a source view and
 * casting it to TextView or LinearLayout, and clears them in unbind. The one-argument constructor
 * uses the activity window's decor view as that source.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class XiaoSettingActivity_ViewBinding implements Unbinder {
  private XiaoSettingActivity target;

  @UiThread
  public XiaoSettingActivity_ViewBinding(XiaoSettingActivity target) {
    // Lookups therefore only find views already attached to the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XiaoSettingActivity_ViewBinding(XiaoSettingActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'back'", TextView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.tv_save, "field 'save'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'linearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XiaoSettingActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.save = null;
    target.title = null;
    target.linearLayout = null;
  }
}
