/*
 * Looks up the six views by id in the activity's view tree and stores them into its fields,
 * failing if one is missing or of the wrong type, and nulls them again on unbind.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class XiaoDownloadPatchActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind fails the check there.
   */
  private XiaoDownloadPatchActivity target;

  @UiThread
  public XiaoDownloadPatchActivity_ViewBinding(XiaoDownloadPatchActivity target) {
    // With no source view given, the search covers the whole window's tree from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XiaoDownloadPatchActivity_ViewBinding(XiaoDownloadPatchActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not of the given class; the quoted text names the
    // field in that error.
    target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
    target.btn_select_sequence = Utils.findRequiredViewAsType(source, R.id.btn_select_sequence, "field 'btn_select_sequence'", Button.class);
    target.btn_revert = Utils.findRequiredViewAsType(source, R.id.btn_revert, "field 'btn_revert'", Button.class);
    target.btn_deselect = Utils.findRequiredViewAsType(source, R.id.btn_deselect, "field 'btn_deselect'", Button.class);
    target.btn_select_all = Utils.findRequiredViewAsType(source, R.id.btn_select_all, "field 'btn_select_all'", Button.class);
    target.btn_download_selected = Utils.findRequiredViewAsType(source, R.id.btn_download_selected, "field 'btn_download_selected'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XiaoDownloadPatchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind throws instead of writing again.
    this.target = null;

    target.rv_chapter = null;
    target.btn_select_sequence = null;
    target.btn_revert = null;
    target.btn_deselect = null;
    target.btn_select_all = null;
    target.btn_download_selected = null;
  }
}
