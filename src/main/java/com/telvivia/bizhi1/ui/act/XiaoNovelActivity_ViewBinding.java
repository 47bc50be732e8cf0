/*
 * Binds the reading screen's views to fields of a XiaoNovelActivity and routes clicks from
 * thirteen of them to the activity's single onClick method. The constructor looks up each view
 * under the given root, casts it to the field's type and stores it on the activity. For each
 * clickable view it also keeps the view in a private field so that unbind can detach the listener
 * later. unbind reverses all of this and may run only once; after it, the activity's bound fields
 * are null and no bound view keeps a listener.
 */
package com.telvivia.bizhi1.ui.act;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.view.XiaoPageView;
import com.google.android.material.appbar.AppBarLayout;

public class XiaoNovelActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views. unbind sets it to null, and that is how a second
   * unbind call is detected.
   */
  private XiaoNovelActivity target;

  /**
   * Each View field like this one keeps one clickable view for unbind. It is needed because unbind
   * nulls the activity's own field before it removes the listeners.
   */
  private View view7f090249;

  private View view7f090254;

  private View view7f090255;

  private View view7f090243;

  private View view7f090264;

  private View view7f090245;

  private View view7f090256;

  private View view7f090253;

  private View view7f09025b;

  private View view7f090241;

  private View view7f0901b2;

  private View view7f0901b0;

  private View view7f090050;

  /**
   * Uses the window's decor view as the root, so every id is searched across the whole activity
   * window. The activity's content view must already be set, or the required lookups throw.
   */
  @UiThread
  public XiaoNovelActivity_ViewBinding(XiaoNovelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against an explicit root view. Every lookup is required, so a layout that lacks any of
   * these ids fails here rather than later with a null field.
   */
  @UiThread
  public XiaoNovelActivity_ViewBinding(final XiaoNovelActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or if the view is not of the given class.
    // The quoted text only names the field in that error message.
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.read_container, "field 'relativeLayout'", FrameLayout.class);
    target.pageView = Utils.findRequiredViewAsType(source, R.id.book_page, "field 'pageView'", XiaoPageView.class);
    target.autoTag = Utils.findRequiredViewAsType(source, R.id.auto_tag, "field 'autoTag'", ImageView.class);
    // For clickable views, lookup and cast are separate steps so the same View can be stored on
    // the activity and also kept for unbind. The description names both the field and the handler
    // for error messages.
    view = Utils.findRequiredView(source, R.id.tv_directory, "field 'directory' and method 'onClick'");
    target.directory = Utils.castView(view, R.id.tv_directory, "field 'directory'", TextView.class);
    view7f090249 = view;
    // DebouncingOnClickListener suppresses repeat clicks that arrive before the main thread has
    // finished with the current one. Every listener here forwards to the same target.onClick,
    // which has to tell the views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mark, "field 'mark' and method 'onClick'");
    target.mark = Utils.castView(view, R.id.tv_mark, "field 'mark'", TextView.class);
    view7f090254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mark_list, "field 'markList' and method 'onClick'");
    target.markList = Utils.castView(view, R.id.tv_mark_list, "field 'markList'", TextView.class);
    view7f090255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_background, "field 'background' and method 'onClick'");
    target.background = Utils.castView(view, R.id.tv_background, "field 'background'", TextView.class);
    view7f090243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_text, "field 'text' and method 'onClick'");
    target.text = Utils.castView(view, R.id.tv_text, "field 'text'", TextView.class);
    view7f090264 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_brightness, "field 'bright' and method 'onClick'");
    target.bright = Utils.castView(view, R.id.tv_brightness, "field 'bright'", TextView.class);
    view7f090245 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_night, "field 'night' and method 'onClick'");
    target.night = Utils.castView(view, R.id.tv_night, "field 'night'", TextView.class);
    view7f090256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_listen, "field 'listen' and method 'onClick'");
    target.listen = Utils.castView(view, R.id.tv_listen, "field 'listen'", TextView.class);
    view7f090253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_progress, "field 'tvProgress' and method 'onClick'");
    target.tvProgress = Utils.castView(view, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    view7f09025b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_auto, "field 'auto' and method 'onClick'");
    target.auto = Utils.castView(view, R.id.tv_auto, "field 'auto'", TextView.class);
    view7f090241 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The views from here down to appbar get a field but no click listener, so unbind has nothing
    // to detach for them.
    target.sbContainer = Utils.findRequiredViewAsType(source, R.id.sb_container, "field 'sbContainer'", LinearLayout.class);
    target.sbBrightness = Utils.findRequiredViewAsType(source, R.id.sb_brightness, "field 'sbBrightness'", SeekBar.class);
    target.sbProgress = Utils.findRequiredViewAsType(source, R.id.sb_progress, "field 'sbProgress'", SeekBar.class);
    target.tvPreChap = Utils.findRequiredViewAsType(source, R.id.tv_left2sb, "field 'tvPreChap'", TextView.class);
    target.tvNextChap = Utils.findRequiredViewAsType(source, R.id.tv_right2sb, "field 'tvNextChap'", TextView.class);
    target.tvSbNum = Utils.findRequiredViewAsType(source, R.id.tv_sb_num, "field 'tvSbNum'", TextView.class);
    // settingsView and speakSettingsView are bound as plain View, so no type check is applied to
    // them.
    target.settingsView = Utils.findRequiredView(source, R.id.read_settings, "field 'settingsView'");
    target.speakSettingsView = Utils.findRequiredView(source, R.id.speak_settings, "field 'speakSettingsView'");
    target.sbSpeakSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speak_speed, "field 'sbSpeakSpeed'", SeekBar.class);
    target.sbSpeakVolume = Utils.findRequiredViewAsType(source, R.id.sb_speak_volume, "field 'sbSpeakVolume'", SeekBar.class);
    target.sbSpeakTone = Utils.findRequiredViewAsType(source, R.id.sb_speak_tone, "field 'sbSpeakTone'", SeekBar.class);
    target.btSpeakPause = Utils.findRequiredViewAsType(source, R.id.btn_speak_pause, "field 'btSpeakPause'", Button.class);
    target.btSpeakStop = Utils.findRequiredViewAsType(source, R.id.btn_speak_stop, "field 'btSpeakStop'", Button.class);
    target.rgOfflineVoice = Utils.findRequiredViewAsType(source, R.id.rg_offline_voice, "field 'rgOfflineVoice'", RadioGroup.class);
    target.rgOnlineVoice = Utils.findRequiredViewAsType(source, R.id.rg_online_voice, "field 'rgOnlineVoice'", RadioGroup.class);
    target.chptName = Utils.findRequiredViewAsType(source, R.id.tv_chapter_title, "field 'chptName'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    // The last three clickable views follow the same pattern as the menu items above, with one
    // listener each kept for unbind.
    view = Utils.findRequiredView(source, R.id.reload_btn, "field 'reload_btn' and method 'onClick'");
    target.reload_btn = Utils.castView(view, R.id.reload_btn, "field 'reload_btn'", Button.class);
    view7f0901b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loading_progress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loading_progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.refresh_btn, "field 'refresh_btn' and method 'onClick'");
    target.refresh_btn = Utils.castView(view, R.id.refresh_btn, "field 'refresh_btn'", ImageView.class);
    view7f0901b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'back_btn' and method 'onClick'");
    target.back_btn = Utils.castView(view, R.id.back_btn, "field 'back_btn'", TextView.class);
    view7f090050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears every view field on the activity and removes each click listener this binding
   * installed. A second call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    XiaoNovelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else makes any later call fail at the check above.
    this.target = null;

    target.relativeLayout = null;
    target.pageView = null;
    target.autoTag = null;
    target.directory = null;
    target.mark = null;
    target.markList = null;
    target.background = null;
    target.text = null;
    target.bright = null;
    target.night = null;
    target.listen = null;
    target.tvProgress = null;
    target.auto = null;
    target.sbContainer = null;
    target.sbBrightness = null;
    target.sbProgress = null;
    target.tvPreChap = null;
    target.tvNextChap = null;
    target.tvSbNum = null;
    target.settingsView = null;
    target.speakSettingsView = null;
    target.sbSpeakSpeed = null;
    target.sbSpeakVolume = null;
    target.sbSpeakTone = null;
    target.btSpeakPause = null;
    target.btSpeakStop = null;
    target.rgOfflineVoice = null;
    target.rgOnlineVoice = null;
    target.chptName = null;
    target.toolbar = null;
    target.appbar = null;
    target.reload_btn = null;
    target.loading_progress = null;
    target.refresh_btn = null;
    target.back_btn = null;

    // Listeners are removed through the saved View fields because the activity's fields were
    // nulled just above. Each listener also holds the activity, so clearing them drops those
    // references.
    view7f090249.setOnClickListener(null);
    view7f090249 = null;
    view7f090254.setOnClickListener(null);
    view7f090254 = null;
    view7f090255.setOnClickListener(null);
    view7f090255 = null;
    view7f090243.setOnClickListener(null);
    view7f090243 = null;
    view7f090264.setOnClickListener(null);
    view7f090264 = null;
    view7f090245.setOnClickListener(null);
    view7f090245 = null;
    view7f090256.setOnClickListener(null);
    view7f090256 = null;
    view7f090253.setOnClickListener(null);
    view7f090253 = null;
    view7f09025b.setOnClickListener(null);
    view7f09025b = null;
    view7f090241.setOnClickListener(null);
    view7f090241 = null;
    view7f0901b2.setOnClickListener(null);
    view7f0901b2 = null;
    view7f0901b0.setOnClickListener(null);
    view7f0901b0 = null;
    view7f090050.setOnClickListener(null);
    view7f090050 = null;
  }
}
