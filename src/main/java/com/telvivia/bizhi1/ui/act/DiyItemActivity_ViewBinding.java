/*
 * Butterknife binding for DiyItemActivity. The constructors look up ll, back and progressbar by id
 * in a source view, which is the window's decor view by default, and store them in the activity's
 * fields. unbind clears those fields and the stored target.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class DiyItemActivity_ViewBinding implements Unbinder {
  private DiyItemActivity target;

  @UiThread
  public DiyItemActivity_ViewBinding(DiyItemActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiyItemActivity_ViewBinding(DiyItemActivity target, View source) {
    this.target = target;

    target.ll = Utils.findRequiredViewAsType(source, R.id.ll, "field 'll'", RelativeLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", RelativeLayout.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiyItemActivity target = this.target;
    // target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll = null;
    target.back = null;
    target.progressbar = null;
  }
}
