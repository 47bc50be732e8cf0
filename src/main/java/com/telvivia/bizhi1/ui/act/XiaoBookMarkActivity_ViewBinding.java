/*
 * Assigns the back label, edit label and bookmark list of XiaoBookMarkActivity from the decor view
 * or a given root, and nulls them on unbind, which may run only once.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class XiaoBookMarkActivity_ViewBinding implements Unbinder {
  private XiaoBookMarkActivity target;

  @UiThread
  public XiaoBookMarkActivity_ViewBinding(XiaoBookMarkActivity target) {
    // Searching the decor view requires the activity to have added its layout before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XiaoBookMarkActivity_ViewBinding(XiaoBookMarkActivity target, View source) {
    this.target = target;

    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tvEdit'", TextView.class);
    target.rvBookMark = Utils.findRequiredViewAsType(source, R.id.rv_book_mark, "field 'rvBookMark'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XiaoBookMarkActivity target = this.target;
    // Clearing the target before the fields makes a repeated unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvEdit = null;
    target.rvBookMark = null;
  }
}
