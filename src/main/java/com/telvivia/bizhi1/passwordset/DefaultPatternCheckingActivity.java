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
 * Asks for the stored pattern. Once it is drawn right, TYPE 2 removes it, TYPE 3 goes on to set a
 * new one, and TYPE 4 (the app back in the foreground) lets the user in; a TYPE 4 screen cannot be
 * left by back or a swipe, only by the pattern.
 */
public class DefaultPatternCheckingActivity extends PublicActivity implements PatternView.OnPatternListener {
    public static final int TYPE_CLOSE = 2;
    public static final int TYPE_CHANGE = 3;
    public static final int TYPE_UNLOCK = 4;

    private TextView messageView;
    private PatternView patternView;
    private int type;

    public static void startAction(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DefaultPatternCheckingActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("TYPE", TYPE_UNLOCK);
        titleBtn.setText(AbStrUtil.l10n("验证密码"));
        View view = View.inflate(this, R.layout.activity_pattern, null);
        selfview.addView(view, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        messageView = view.findViewById(R.id.pattern_message);
        patternView = view.findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        setSwipeBackEnable(false);
        messageView.setText(AbStrUtil.l10n("请绘制解锁图案"));
    }

    @Override
    public void onPatternDetected(List<Integer> dots) {
        PatternHelper helper = new PatternHelper();
        if (!PatternHelper.patternToString(dots).equals(helper.getFromStorage())) {
            patternView.setWrong();
            messageView.setText(AbStrUtil.l10n("图案错误，请重试"));
            return;
        }
        if (type == TYPE_CLOSE) {
            helper.clearStorage();
            ToastUtils.showShort(AbStrUtil.l10n("密码已关闭"));
        } else if (type == TYPE_CHANGE) {
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", 1);
            DefaultPatternSettingActivity.startAction(this, bundle);
        }
        finish();
    }

    /** Back, from the bar or the key, leaves the app on the unlock screen instead of revealing it. */
    @Override
    public void goBack() {
        if (type == TYPE_UNLOCK) {
            moveTaskToBack(true);
        } else {
            super.goBack();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
