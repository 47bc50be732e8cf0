/*
 * Sets a new lock pattern in two draws, tracked by firstPattern: while it is null the first draw
 * is awaited, otherwise it holds the pattern to confirm. A first draw of fewer than
 * PatternHelper.MIN_DOTS dots is refused. A matching second draw is saved through PatternHelper
 * and closes the screen, and a mismatch starts over from the first draw.
 */
package com.telvivia.bizhi1.passwordset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.D;

import java.util.List;

/**
 * Sets a new lock pattern: drawn once, then again to confirm; when both match it is stored and
 * the screen closes.
 */
public class DefaultPatternSettingActivity extends PublicActivity implements PatternView.OnPatternListener {

    private TextView messageView;
    private PatternView patternView;
    /**
     * The first draw as its dot string; it is reset to null on a mismatch, so the next draw counts
     * as a new first one.
     */
    private String firstPattern;

    public static void startAction(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DefaultPatternSettingActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBtn.setText(AbStrUtil.l10n("设置密码"));
        View view = View.inflate(this, R.layout.activity_pattern, null);
        selfview.addView(view, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        messageView = view.findViewById(R.id.pattern_message);
        patternView = view.findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        // A pattern is drawn across the screen, so a swipe must not close it.
        setSwipeBackEnable(false);
        messageView.setText(AbStrUtil.l10n("请绘制解锁图案"));
    }

    @Override
    public void onPatternDetected(List<Integer> dots) {
        // Dots [0, 1, 2, 5] become "0125", so equal strings mean the same dots joined in the same
        // order.
        String pattern = PatternHelper.patternToString(dots);
        if (firstPattern == null) {
            // The minimum is checked only on the first draw; a shorter second draw simply fails to
            // match.
            if (dots.size() < PatternHelper.MIN_DOTS) {
                patternView.setWrong();
                messageView.setText(AbStrUtil.l10n("至少连接" + PatternHelper.MIN_DOTS + "个点，请重新绘制"));
                return;
            }
            firstPattern = pattern;
            // Clears the first stroke without marking it red, so the confirming draw starts on a
            // blank grid.
            patternView.clearPattern();
            messageView.setText(AbStrUtil.l10n("请再次绘制图案以确认"));
        } else if (firstPattern.equals(pattern)) {
            new PatternHelper().saveToStorage(pattern);
            ToastUtils.showShort(AbStrUtil.l10n("密码设置成功"));
            finish();
        } else {
            firstPattern = null;
            patternView.setWrong();
            messageView.setText(AbStrUtil.l10n("两次绘制的图案不一致，请重新绘制"));
        }
    }
}
