/*
 * Shows a full-width dialog at the bottom of the screen for automatic page turning, with a stop
 * button and a speed seek bar that starts at 50. Its show, dismiss and stop events go to the
 * OnChangeListener. That listener must be set before the dialog is shown or dismissed or the
 * button is tapped, since each callback calls it directly. The dismiss event reaches the listener
 * only while XiaoPageFactory's read status is PAUSE.
 */
package com.telvivia.bizhi1.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telvivia.bizhi1.R;

public class XiaoReadDialog extends Dialog {

    @BindView(R.id.tv_stop_auto)
    TextView stopAuto;
    @BindView(R.id.auto_layout)
    LinearLayout autoLayout;
    @BindView(R.id.sb_auto_speed)
    SeekBar sbAutoSpeed;

    private OnChangeListener listener;

    public XiaoReadDialog(@NonNull Context context) {
        this(context, R.style.setting_dialog);
    }

    private XiaoReadDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        getWindow().setGravity(Gravity.BOTTOM);     //底部弹框
        setContentView(R.layout.layout_xiao_auto_setting);
        // Binding has to follow setContentView, because the annotated views are looked up in that
        // layout.
        ButterKnife.bind(this);
        // 获取窗口属性
        Display d = getWindow().getWindowManager().getDefaultDisplay(); //默认显示（Display）对象
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Widens the window to the full display width, overriding the width from the dialog style.
        p.width = d.getWidth();                          //设置dialog的宽度为当前手机屏幕的宽度
        getWindow().setAttributes(p);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                listener.onShow();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (XiaoPageFactory.getReadStatus() == XiaoPageFactory.AutoReadStatus.PAUSE) {
                    listener.onDismiss();
                }
            }
        });
        stopAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // endAnim is called before dismiss; the dismiss listener then fires as well, but
                // it forwards only when the status is PAUSE.
                listener.endAnim();
                dismiss();
            }
        });
        sbAutoSpeed.setProgress(50);

        stopAuto.setText(AbStrUtil.l10n("退出自动翻页"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The seek bar's current progress, 50 until the user moves it.
     */
    public float getSpeedProgress() {
        return sbAutoSpeed.getProgress();
    }

    @Override
    public void show() {
        // The window is shown while it cannot take focus, and becomes focusable again right after
        // it appears.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        void onShow();

        void onDismiss();

        void endAnim();
    }
}
