/*
 * Fills the view fields of XiaoBookDetailActivity with views looked up by id, and clears them
 * again on unbind. The one-argument constructor searches the activity window's decor view, and the
 * two-argument one searches any given root, so that root must already contain every listed id.
 * unbind is the counterpart and may run only once per binding, because it empties the stored
 * target before nulling the fields.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.MyImageView;
import com.telvivia.bizhi1.R;

public class XiaoBookDetailActivity_ViewBinding implements Unbinder {
  private XiaoBookDetailActivity target;

  @UiThread
  public XiaoBookDetailActivity_ViewBinding(XiaoBookDetailActivity target) {
    // Delegates to the root-view constructor with the window's decor view, so binding only works
    // once content holding these ids is in the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XiaoBookDetailActivity_ViewBinding(XiaoBookDetailActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class makes ButterKnife throw
    // here, which leaves the fields after it unassigned.
    target.iv_book_cover = Utils.findRequiredViewAsType(source, R.id.iv_book_cover, "field 'iv_book_cover'", MyImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_author = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tv_author'", TextView.class);
    target.tv_category = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tv_category'", TextView.class);
    target.btn_chapter = Utils.findRequiredViewAsType(source, R.id.btn_chapter, "field 'btn_chapter'", Button.class);
    target.btn_brief = Utils.findRequiredViewAsType(source, R.id.btn_brief, "field 'btn_brief'", Button.class);
    target.btn_othersource = Utils.findRequiredViewAsType(source, R.id.btn_othersource, "field 'btn_othersource'", Button.class);
    target.btn_download_all = Utils.findRequiredViewAsType(source, R.id.btn_download_all, "field 'btn_download_all'", Button.class);
    target.btn_favorite = Utils.findRequiredViewAsType(source, R.id.btn_favorite, "field 'btn_favorite'", Button.class);
    target.btn_revert = Utils.findRequiredViewAsType(source, R.id.btn_revert, "field 'btn_revert'", Button.class);
    target.rv_chapter = Utils.findRequiredViewAsType(source, R.id.rv_chapter, "field 'rv_chapter'", RecyclerView.class);
    target.tv_brief = Utils.findRequiredViewAsType(source, R.id.tv_brief, "field 'tv_brief'", TextView.class);
    target.rv_othersource = Utils.findRequiredViewAsType(source, R.id.rv_othersource, "field 'rv_othersource'", RecyclerView.class);
    target.reload_chapter_btn = Utils.findRequiredViewAsType(source, R.id.reload_chapter_btn, "field 'reload_chapter_btn'", Button.class);
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    XiaoBookDetailActivity target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views, so they are not held after
    // the binding is released.
    target.iv_book_cover = null;
    target.tv_title = null;
    target.tv_author = null;
    target.tv_category = null;
    target.btn_chapter = null;
    target.btn_brief = null;
    target.btn_othersource = null;
    target.btn_download_all = null;
    target.btn_favorite = null;
    target.btn_revert = null;
    target.rv_chapter = null;
    target.tv_brief = null;
    target.rv_othersource = null;
    target.reload_chapter_btn = null;
    target.loading_progress = null;
  }
}
