/*
 * Sets up process-wide state when the app starts and tracks whether it is in the foreground.
 * onCreate stores the instance in static fields, restores the cached topic map from file,
 * initialises the chat database and the download library, then hooks activity lifecycle callbacks.
 * applicationDidBecomeActive may open the pattern unlock screen, then requests keys through ABC.
 * When that result arrives it refreshes topics through getTopic, which queues font downloads, and
 * on the first result only it sets up crash reporting. topicDicM and timestampDicM are static and
 * shared with that refresh.
 */
package com.telvivia.bizhi1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvivia.bizhi1.chat.chatdb.ChatDbManager;
import com.telvivia.bizhi1.passwordset.DefaultPatternCheckingActivity;
import com.telvivia.bizhi1.passwordset.PatternHelper;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.commonlib.utils.Utils;
import com.example.guard.ABC;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends Application {

    /**
     * Restored from file in onCreate and replaced by getTopic whenever a fetch returns a non-empty
     * map.
     */
    public static Map topicDicM = null;
    public PublicActivity curActivity;

    public Map nativeAdMapM;
    public Map nativeAdBookDicMapM;

    /**
     * Holds the time of the last successful topic fetch under D.TMP_topicStamp; it is created
     * empty in onCreate and is only kept in memory.
     */
    public static Map timestampDicM = null;
    public Map nativeAdBindViewMapM;

    private DataRequest getTopicRequest;
    /**
     * Set in onCreate; applicationDidBecomeActive reads curActivity through it.
     */
    public static App rootApp;

    public LAUNCHAD_STATUS LaunchAdStatus;

    @Override
    public void onCreate() {
        super.onCreate();

        D.rootApp = this;
        rootApp = this;
        // Installs a VM policy with no checks enabled, replacing the process policy, so VM checks
        // the platform applies by default from API 24 no longer take effect.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        String simpleStr = "我是中国人，我爱香港";
        String fanti = AbStrUtil.changeFont2F(simpleStr);
        System.out.println("fanti:"+fanti);

        timestampDicM = new HashMap();

        // Restores the topic map that getTopic wrote after its last successful fetch.
        Object fileTopic = F.read(D.FILE_topicDic);

        topicDicM = F.toMap(fileTopic);

        Utils.init(this);
        ChatDbManager.initOpenHelper(this);

        // Sets up the download library before DownloadRequest builds any queue, with 15000 ms
        // timeouts on each connection.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                )).commit();

        initBackgroundCallBack();
    }

    /**
     * Runs before onCreate; the handler is bound to the main looper, so the delayed interstitial
     * step in applicationDidBecomeActive runs on the UI thread.
     */
    public App() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.activeTimes = 0;
    }

    /**
     * appCount counts activities started but not yet stopped; isRunInBackground starts true, so
     * the very first onActivityStarted counts as a return to the foreground.
     */
    private int appCount = 0;
    private Boolean isRunInBackground = true;

    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // 判断APP是否处于后台
                appCount++;
                if (isRunInBackground) {
                    back2App(activity);
                    System.out.println("APP:应用从后台回到前台 需要做的操作");
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                appCount--;
                // When switching from A to B, B starts before A stops, so appCount goes 1, 2, 1
                // and never hits 0; it reaches 0 only when the last visible activity stops.
                if (appCount == 0) {
                    leaveApp(activity);
                    System.out.println("APP:应用进入后台 需要做的操作");
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }


        });
    }

    private void back2App(Activity activity) {
        this.isRunInBackground = false;
    }

    private void leaveApp(Activity activity) {
        this.isRunInBackground = true;
    }


    static {
        // Runs once when the class loads, before onCreate, so every SmartRefreshLayout created
        // afterwards gets a classic header and a classic footer with drawable size 20 by default.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new ClassicsHeader(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {

                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });

    }

    public Handler mainHandler;

    private int activeTimes = 0;

    /**
     * Ends the process at once without finishing activities or running further lifecycle
     * callbacks.
     */
    public static void killApp() {
        System.exit(0);
    }

    /**
     * Needs rootApp.curActivity to be set. The unlock screen is skipped when the current
     * activity's name already matches DefaultPatternCheckingActivity, so it is not stacked on
     * itself; otherwise it opens only if a pattern is stored.
     */
    void applicationDidBecomeActive() {

        int matchCnt = F.len(F.match("DefaultPatternCheckingActivity", rootApp.curActivity.getLocalClassName()));
        if (matchCnt == 0) {
            PatternHelper patternHelper = new PatternHelper();
            String passwordPattern = patternHelper.getFromStorage();
            if (!AbStrUtil.isEmpty(passwordPattern)) {
                Bundle bn = new Bundle();
                bn.putInt("TYPE", DefaultPatternCheckingActivity.TYPE_UNLOCK);
                Intent patternIntent = new Intent(getApplicationContext(), DefaultPatternCheckingActivity.class);
                // NEW_TASK is required because the intent is started from the application context
                // rather than from an activity.
                patternIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                patternIntent.putExtras(bn);
                startActivity(patternIntent);
            }
        }

        // 获取 mob 各种key
        ABC.shared().delegate = new ABC.ABCDelegate() {
            @Override
            public void getMobKeyFinished() {
                // Clearing the delegate first means a later getMobKey result with no new delegate
                // set triggers nothing.
                ABC.shared().delegate = null;
                F.log(ABC.shared().publicParamDicM.toString());
                // 更新 api数据
                getTopic();
                // 初始化 bugly
                if (activeTimes == 0) {
                    // activeTimes persists across activations, so crash reporting is set up only
                    // on the first key result, and only when buglyID is non-empty; later results
                    // just refresh topics.
                    activeTimes++;
                    String buglyID = F.getStr(F.getMap(ABC.shared().publicParamDicM, "buglyID"), ABC.shared().identifier);
                    if (F.len(buglyID) > 0) {
                        CrashReport.initCrashReport(getApplicationContext(), buglyID, false);
                    }
                }
            }
        };
        // Called after the delegate is set, so a result delivered during the call is still caught.
        ABC.shared().getMobKey();

        // 增加内嵌广告
        PublicAd.shared().addNative();
        // 1秒后增加插屏
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 1000 ms on the main thread, exceptInterstitialAdID is cleared before
                // addInterstitial runs, following the native ad request made immediately above.
                PublicAd.shared().exceptInterstitialAdID = null;
                PublicAd.shared().addInterstitial();
            }
        }, 1000);
    }

    /**
     * Refetches only when no topics are cached or the stamp lags F.time() by more than 60*60*24*3
     * = 259200, the number of seconds in three days; a lag of 300000 triggers a fetch, 200000 does
     * not.
     */
    public void getTopic()
    {
        if( F.len(topicDicM.keySet()) == 0 || F.time() - F.getDouble(timestampDicM,D.TMP_topicStamp) > 60*60*24*3 )
        {
            // Cancels any earlier request before a new one replaces it in this field.
            if( getTopicRequest != null )
            {
                getTopicRequest.cancel();
            }
            getTopicRequest = new DataRequest(new DataRequest.DataRequestDelegate() {
                @Override
                public void finishedBlock(Map dicM) {
                    // An empty result leaves the cached map and stamp untouched, so the next
                    // getTopic tries again.
                    if( F.len(dicM.keySet()) > 0 )
                    {
                        // The result is copied into a new HashMap, written to file and stamped,
                        // and the fonts under fontArr are then handed to DownloadRequest.
                        topicDicM = new HashMap(dicM);

                        F.write(D.FILE_topicDic,topicDicM);

                        timestampDicM.put(D.TMP_topicStamp,F.time());

                        List fontArrL = F.getList(topicDicM,"fontArr");

                        DownloadRequest.shared().downloadFontArr(fontArrL);
                    }
                }
            },false, false);
            getTopicRequest.getTopic();
        }
    }
}
