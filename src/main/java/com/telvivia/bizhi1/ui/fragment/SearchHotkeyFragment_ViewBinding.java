/*
 * Connects SearchHotkeyFragment's rv, refresh and btn_clear fields to views found by id when the
 * binding is constructed, and nulls them in unbind. Each binding is meant for one
 * construct-then-unbind cycle.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Binds rv, refresh and btn_clear from the inflated layout, and unbind clears them again.
 */
public class SearchHotkeyFragment_ViewBinding implements Unbinder {
  private SearchHotkeyFragment target;

  @UiThread
  public SearchHotkeyFragment_ViewBinding(SearchHotkeyFragment target, View source) {
    this.target = target;

    // Each lookup throws at once if the id is missing or the view has another type, naming the
    // field in the message, rather than leaving a null.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", RefreshLayout.class);
    target.btn_clear = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'btn_clear'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchHotkeyFragment target = this.target;
    // A second unbind throws instead of passing silently, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.refresh = null;
    target.btn_clear = null;
  }
}
