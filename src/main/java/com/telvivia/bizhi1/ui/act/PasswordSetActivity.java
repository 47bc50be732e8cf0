/*
 * Shows two buttons for a stored unlock pattern, whose presence is read through
 * PatternHelper.getFromStorage. With no pattern stored, the first button starts the setting
 * activity with TYPE 1 and the second is greyed out and unclickable. With a pattern stored, the
 * first button starts the checking activity with TYPE 2 and the second starts it with TYPE 3.
 * onResume repeats the state check because those activities can change what is stored.
 */
package com.telvivia.bizhi1.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.passwordset.DefaultPatternCheckingActivity;
import com.telvivia.bizhi1.passwordset.DefaultPatternSettingActivity;
import com.telvivia.bizhi1.passwordset.PatternHelper;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;

public class PasswordSetActivity extends PublicActivity implements View.OnClickListener {

    public static final String TAG = "PasswordSetActivity";
    private View passwordset_view;

    private Button btn_open_password,btn_change_password;

    private PatternHelper patternHelper;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        patternHelper = new PatternHelper();
        titleBtn.setText(AbStrUtil.l10n("密码设置"));

        passwordset_view = View.inflate(this,  R.layout.activity_passwordset, null);
        selfview.addView(passwordset_view,D.FRAME(0,D.HEIGHT_STATUSBAR()+D.HEIGHT_NAVBAR,D.WIDTH_SCREEN(),D.HEIGHT_SCREEN()-(D.HEIGHT_STATUSBAR()+D.HEIGHT_NAVBAR)));



        btn_open_password =  (Button) passwordset_view.findViewById(R.id.btn_open_password);
        btn_open_password.setOnClickListener(this);

        btn_change_password =  (Button) passwordset_view.findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(this);

        // setClickable(false) must come after setOnClickListener, because setting a listener makes
        // a view clickable again.
        if(AbStrUtil.isEmpty(patternHelper.getFromStorage())){
            btn_open_password.setText(AbStrUtil.l10n("打开密码设置"));
            btn_change_password.setTextColor(getResources().getColor(R.color.ios7_gray));
            btn_change_password.setClickable(false);
        }else {
            btn_open_password.setText(AbStrUtil.l10n("关闭密码设置"));
            btn_change_password.setTextColor(getResources().getColor(R.color.black));
            btn_change_password.setClickable(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AbStrUtil.isEmpty(patternHelper.getFromStorage())){
            btn_open_password.setText(AbStrUtil.l10n("打开密码设置"));
            btn_change_password.setTextColor(getResources().getColor(R.color.ios7_gray));
            btn_change_password.setClickable(false);
        }else {
            btn_open_password.setText(AbStrUtil.l10n("关闭密码设置"));
            btn_change_password.setTextColor(getResources().getColor(R.color.black));
            btn_change_password.setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Storage is read again at click time rather than trusting the label, so the chosen
        // activity follows the stored state even if the screen has not been refreshed.
        if(view.getId()==R.id.btn_open_password){
            if(AbStrUtil.isEmpty(patternHelper.getFromStorage())){
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 1);
                DefaultPatternSettingActivity.startAction(this, bundle);
            }else {
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE", 2);
                DefaultPatternCheckingActivity.startAction(this, bundle);
            }
        }else if(view.getId()==R.id.btn_change_password){
            // With no pattern stored this button is unclickable, so this branch normally runs only
            // while a pattern exists.
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", 3);
            DefaultPatternCheckingActivity.startAction(this, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
