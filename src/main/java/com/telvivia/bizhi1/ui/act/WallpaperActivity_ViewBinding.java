/*
 * Binds vp and rr from the activity's decor view or from a given source view, failing through
 * Utils.findRequiredViewAsType when a view is missing or has the wrong type. unbind nulls both
 * fields and the target.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;

public class WallpaperActivity_ViewBinding implements Unbinder {
  private WallpaperActivity target;

  @UiThread
  public WallpaperActivity_ViewBinding(WallpaperActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WallpaperActivity_ViewBinding(WallpaperActivity target, View source) {
    this.target = target;

    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
    target.rr = Utils.findRequiredViewAsType(source, R.id.rr, "field 'rr'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WallpaperActivity target = this.target;
    // Because target is cleared first, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp = null;
    target.rr = null;
  }
}
