/*
 * ButterKnife binding for SearchFragment. The constructor looks up five views by id under the
 * given root and assigns them to the fragment's fields, failing if any view is missing or of the
 * wrong type. unbind nulls those same fields.
 */
package com.telvivia.bizhi1.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  @UiThread
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view's class does not match.
    target.search_iv = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'search_iv'", ImageView.class);
    target.search_text = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'search_text'", EditText.class);
    target.radiogroup = Utils.findRequiredViewAsType(source, R.id.radiogroup, "field 'radiogroup'", RadioGroup.class);
    target.radioButtonSearchHot = Utils.findRequiredViewAsType(source, R.id.btn_search_hot, "field 'radioButtonSearchHot'", RadioButton.class);
    target.radioButtonSearchHistory = Utils.findRequiredViewAsType(source, R.id.btn_search_history, "field 'radioButtonSearchHistory'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_iv = null;
    target.search_text = null;
    target.radiogroup = null;
    target.radioButtonSearchHot = null;
    target.radioButtonSearchHistory = null;
  }
}
