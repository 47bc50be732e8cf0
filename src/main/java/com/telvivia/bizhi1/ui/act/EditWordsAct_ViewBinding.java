/*
 * Binds an EditWordsAct to its layout by filling four of its fields with views found by resource
 * id and typed. It also hooks four clickable views to the activity's single click(View) method
 * through debouncing listeners, so click must tell the buttons apart by the view it receives.
 * unbind undoes the wiring: it clears the fields, removes the listeners and drops every reference,
 * and it can run only once per binding.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.ui.widget.ColorPicker;

public class EditWordsAct_ViewBinding implements Unbinder {
  private EditWordsAct target;

  private View view7f090127;

  private View view7f090128;

  private View view7f09009e;

  private View view7f090216;

  @UiThread
  public EditWordsAct_ViewBinding(EditWordsAct target) {
    // Searches from the window's decor view, so the activity's content view must already be set
    // when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditWordsAct_ViewBinding(final EditWordsAct target, View source) {
    this.target = target;

    View view;
    // The description strings name the target member and show up in the error raised when a
    // required view is missing or has the wrong type.
    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.color, "field 'colorPicker'", ColorPicker.class);
    target.tv_fontsize = Utils.findRequiredViewAsType(source, R.id.tv_font, "field 'tv_fontsize'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.jia, "method 'click'");
    // Each clickable view is kept in its own field only so that unbind can later remove its
    // listener.
    view7f090127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.jian, "method 'click'");
    view7f090128 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'click'");
    view7f09009e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure, "method 'click'");
    view7f090216 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditWordsAct target = this.target;
    // Nulling target below makes a second unbind call fail here instead of clearing the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorPicker = null;
    target.tv_fontsize = null;
    target.content = null;
    target.rv = null;

    view7f090127.setOnClickListener(null);
    view7f090127 = null;
    view7f090128.setOnClickListener(null);
    view7f090128 = null;
    view7f09009e.setOnClickListener(null);
    view7f09009e = null;
    view7f090216.setOnClickListener(null);
    view7f090216 = null;
  }
}
