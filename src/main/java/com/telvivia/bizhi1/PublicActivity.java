/*
 * Base activity that builds a shared frame in code: a full-screen selfview holding a status strip
 * and a navigation bar with a back control and a centred title. The static activityCount rises in
 * onStart and falls in onStop, which tells App when the app returns to the foreground. onResume
 * records the current activity and places the PublicAd banner according to the class name.
 * Subclasses can inflate their own layout with bindViews, show a spinner, and control the status
 * bar and keyboard. They can also request permissions through the static onRequestPermissions,
 * which onRequestPermissionsResult answers.
 */
package com.telvivia.bizhi1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.ABC;
import com.example.guard.D;
import com.example.guard.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.swipebackfragment.SwipeBackActivity;
import me.yokeyword.swipebackfragment.SwipeBackLayout;

public class PublicActivity extends SwipeBackActivity {
    public FrameLayout selfview;
    public View statusView;
    public FrameLayout naviView;
    View naviLine;
    public Button titleBtn;
    public ProgressBar activityView;
    FrameLayout backBtn;
    Button backImgBtn;
    Button backTitleBtn;
    public Unbinder mUnBinder;

    /**
     * Counts the started but not yet stopped instances across all subclasses; 0 means no screen is
     * in the foreground.
     */
    static int activityCount;

    public interface RequestPermissionsListener{
         void result(boolean success);
    }
    /**
     * Static, so only the latest onRequestPermissions call's listener and missing list are kept. A
     * second request made before the first is answered replaces both.
     */
    private static RequestPermissionsListener requestPermissionListener;
    private static List<String> needPermission;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first activity sets curActivity and D.rootActivity here. onResume updates
        // curActivity again for each screen that comes forward.
        if (App.rootApp.curActivity==null){
            App.rootApp.curActivity=this;
            D.rootActivity=this;
        }

        getSwipeBackLayout().setEdgeOrientation(SwipeBackLayout.EDGE_LEFT);
        setEdgeLevel(SwipeBackLayout.EdgeLevel.MAX);

        setStatusBarBlackTextColor(true);

        System.out.println( "SDK:"+Build.VERSION.SDK_INT);

        selfview=new FrameLayout(this);
        selfview.setBackgroundColor(Color.parseColor("#f7f7f7"));
        selfview.setLayoutParams(D.FRAME(0,0,D.WIDTH_SCREEN(),D.HEIGHT_SCREEN()));
        setContentView(selfview);
        statusView =new View(this);
        statusView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        // The layout is absolute: the status strip sits at the top and the navigation bar under
        // it, with a divider one high at y 43. The back area is 120 wide, and the title spans from
        // x 80 to the width minus 80.
        selfview.addView(statusView,D.FRAME(0,0,D.WIDTH_SCREEN(),D.HEIGHT_STATUSBAR()));
        naviView =new FrameLayout(this);
        naviView.setBackgroundColor(Color.parseColor("#f7f7f7"));
        selfview.addView(naviView,D.FRAME(0,D.HEIGHT_STATUSBAR(),D.WIDTH_SCREEN(),D.HEIGHT_NAVBAR));
        naviLine =new View(this) ;
        naviLine.setBackgroundColor(Color.parseColor("#c1c1c1"));
        naviView.addView(naviLine,D.FRAME(0,43, D.WIDTH_SCREEN(),1));
        backBtn =new FrameLayout(this);
        naviView.addView(backBtn,D.FRAME(0,0,120,D.HEIGHT_NAVBAR));

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        backImgBtn =new Button(this);
        // Both parts of the back control are unclickable, so taps fall through to backBtn's
        // listener.
        backImgBtn.setClickable(false);
        backBtn.addView(backImgBtn,D.FRAME(0,0,50, D.HEIGHT(backBtn)));

        backImgBtn.setBackgroundResource(R.drawable.left_angle_dark_blue);
        backTitleBtn=new Button(this) ;
        backTitleBtn.setClickable(false);
        backBtn.addView(backTitleBtn,D.FRAME(30,0, D.WIDTH(backBtn)-30, D.HEIGHT(backBtn)));
        backTitleBtn.setBackgroundColor(0x00000000);
        backTitleBtn.setText(AbStrUtil.l10n("返回"));
        backTitleBtn.setTextColor(getResources().getColor(R.color.ios7_blue));
        backTitleBtn.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        titleBtn=new Button(this) ;
        naviView.addView(titleBtn,D.FRAME(80,0, D.WIDTH(naviView)-160,D.HEIGHT_NAVBAR));
        titleBtn.setBackgroundColor(0x00000000);
        titleBtn.setTextColor(Color.parseColor("#000000"));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new activity starts before the previous one stops, so moving between screens never
        // drops the count to 0. Only a real return from the background reaches this with 0, and
        // App is told once for each return.
        if (activityCount==0) {
            App.rootApp.applicationDidBecomeActive();
        }
        ++activityCount;
    }
    @Override protected void onResume() {
        super.onResume();
        App.rootApp.curActivity=this;
        String vName=this.getClass().getName();

        // The excluded ID is reset on every resume, then the banner bottom is chosen by class
        // name. Screens matching noAdControllerReg, and unmatched screens, get the height plus 50.
        // TabFragmentActivity sits above the tab bar, and the three listed screens get the full
        // height. With a selfview 600 high and a tab bar 50 high, these give 650, 550 and 600.
        PublicAd.shared().exceptBannerAdID=null;

        if (F.len(ABC.shared().noAdControllerReg)>0 &&  F.len(F.match(ABC.shared().noAdControllerReg, vName))>0) {
            PublicAd.shared().addAdViewWithBottomY(D.HEIGHT(selfview)+50);
        } else if (F.len(F.match("TabFragmentActivity", vName))>0) {
            PublicAd.shared().addAdViewWithBottomY(D.HEIGHT(selfview)- D.HEIGHT_TABBAR);
        } else if (F.len(F.match("SearchResultActivity|BookDetailActivity|XiaoNovelActivity", vName))>0) {
            PublicAd.shared().addAdViewWithBottomY(D.HEIGHT(selfview));
        }  else{
            PublicAd.shared().addAdViewWithBottomY(D.HEIGHT(selfview)+50);
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that the closing animation replaces the default one,
        // mirroring the entry animation set in onCreate.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        --activityCount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUnBinder!=null) mUnBinder.unbind();
    }

    public void goBack(){
        finish();
    }

    public ProgressBar getActivityView(){
        // Created once as a 40 by 40 box centred on the screen.
        if(activityView==null){
            activityView=new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
            activityView.setVisibility(View.VISIBLE);
            activityView.setLayoutParams(D.FRAME((D.WIDTH_SCREEN()-40)/2,(D.HEIGHT_SCREEN()-40)/2,40,40));
        }
        return activityView;
    }
    public void showProgressView(){
        // Removing the spinner first stops repeated calls from adding the same child twice, which
        // addView rejects with an exception.
        selfview.removeView(getActivityView());
        selfview.addView(getActivityView());
    }

    public void dismissProgressView(){
        selfview.removeView(getActivityView());
    }
    /**
    * 显示软键盘
    */
    public void showKeyBoard(View view) {
       InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
       if (inputMethodManager != null) {
           view.requestFocus();//view为输入组件
           inputMethodManager.showSoftInput(view, 0);
       }
    }

    /**
    * 关闭软键盘
    */
    public void hideKeyBoard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
          inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The inflated layout is added to the frame and the code-built navigation bar is removed, so a
     * layout-based screen supplies its own bar. ButterKnife binds only once, keeping the Unbinder
     * that onDestroy releases.
     */
    public void bindViews(int layoutId) {
        View contentView= View.inflate(this,layoutId,null);
        selfview.addView(contentView);
        selfview.removeView(naviView);
        if(mUnBinder==null){
            mUnBinder= ButterKnife.bind(this);
        }
    }
    public void setStatusBarVisible(boolean bool){
        if (bool){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            // Full screen is switched on only when the status bar height is under 30, while
            // showing the status bar always clears the flag.
            if (D.HEIGHT_STATUSBAR()<30) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
    /**
    * 设置黑色文字or白色文字
    * @param isBlack true：黑色文字
    */
    public void setStatusBarBlackTextColor(boolean isBlack) {
        // Below API 23 this does nothing. On later versions, true sets the light-status-bar flag
        // for dark icons, and false resets every system UI flag, not just that one.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (isBlack){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Checks each permission against the current activity and requests, with request code 1, only
     * those not yet granted. When all are already granted, the listener hears true at once and no
     * dialog appears.
     */
    public static void onRequestPermissions(@NonNull String[] permissions,@NonNull RequestPermissionsListener requestPermissionListener) {
        PublicActivity.requestPermissionListener=requestPermissionListener;
        needPermission=new ArrayList<>();
        for(String permission:permissions){
            if (ContextCompat.checkSelfPermission(App.rootApp.curActivity, permission) != PackageManager.PERMISSION_GRANTED){
               needPermission.add(permission);
            }
        }
        if (needPermission.size()>0) {
            ActivityCompat.requestPermissions(App.rootApp.curActivity,
                    needPermission.toArray(new String[needPermission.size()]), 1);
        }else {
            PublicActivity.requestPermissionListener.result(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1:
                // Each requested permission starts as denied, so an interrupted request (empty
                // arrays) reports false. The codes the system actually returns then overwrite
                // these entries.
                Map<String,Integer> permissionResult=new HashMap<>();
                for (String permission:needPermission){
                    permissionResult.put(permission,PackageManager.PERMISSION_DENIED);
                }
                for (int n=0;n<permissions.length;n++){
                    permissionResult.put(permissions[n],grantResults[n]);
                }
                // The first needed permission left ungranted reports false once, shows a toast and
                // stops. The listener hears true only when every permission is granted.
                for (int n=0;n<needPermission.size();n++) {
                    if (permissionResult.get(needPermission.get(n))!=PackageManager.PERMISSION_GRANTED) {
                        requestPermissionListener.result(false);
                        Toast.makeText(PublicActivity.this,AbStrUtil.l10n("权限被禁止，无法正常使用"),Toast.LENGTH_SHORT).show();
                        return ;
                    }
                }
                requestPermissionListener.result(true);
            default:break;
        }
    }
}
