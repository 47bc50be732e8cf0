/*
 * Looks up the one RecyclerView by id into the activity's field, throwing if it is missing or not
 * a RecyclerView, and nulls it on unbind; a second unbind throws.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class XiaoDownloadingActivity_ViewBinding implements Unbinder {
  private XiaoDownloadingActivity target;

  @UiThread
  public XiaoDownloadingActivity_ViewBinding(XiaoDownloadingActivity target) {
    // With no source view given, the search starts at the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XiaoDownloadingActivity_ViewBinding(XiaoDownloadingActivity target, View source) {
    this.target = target;

    target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XiaoDownloadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_chapter = null;
  }
}
