/*
 * Shows the help page. A request titled "常见问题" is sent when the screen opens and each time the
 * reload button is tapped. The reply's "url" decides between loading that address in the WebView
 * and showing only the reload button. A loading view is added in onCreate and removed when a reply
 * arrives. getHelpRequest holds the latest request: a new fetch cancels the old one, and onDestroy
 * cancels the last.
 */
package com.telvivia.bizhi1.ui.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;

import java.util.HashMap;
import java.util.Map;

public class CommonQAActivity extends PublicActivity {
    private String urlStr;

    private static String TAG = "CommonQAActivity";

    private WebView webView;
    DataRequest getHelpRequest;
    private View qa_bg_view;
    private Button reload_btn;

    /**
     * QATypeKey names an int intent extra whose two values are QATypeCommon and
     * QATypeSetLockScreen.
     */
    public static int QATypeCommon = 2;

    public static int QATypeSetLockScreen = 1;
    public static String QATypeKey = "QATYPE";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBtn.setText("常见问题");

        qa_bg_view = View.inflate(this, R.layout.activity_common_qa,null);
        selfview.addView(qa_bg_view, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));

        reload_btn = (Button) qa_bg_view.findViewById(R.id.reload_btn);
        // A reload goes through getData, which first cancels any request still held.
        reload_btn.setOnClickListener(v -> getData());
        webView = (WebView) qa_bg_view.findViewById(R.id.webView);

        //加载提示
        selfview.addView(getActivityView());


        // JavaScript, DOM storage and LOAD_DEFAULT caching let the help page run its scripts. A
        // wide viewport together with overview mode scales a wide page down to the view's width.
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        //设置默认的编码
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        //解决webview无法放大缩小的问题
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        getIntent().getIntExtra(QATypeKey, QATypeCommon);

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(getHelpRequest != null)
        {
            getHelpRequest.cancel();
        }
    }

    private void getData() {
        // Only the newest request is kept in the field, so onDestroy cancels only that one.
        if(getHelpRequest != null)
        {
            getHelpRequest.cancel();
        }
        getHelpRequest = new DataRequest();
        Map params = new HashMap();
        params.put("title", "常见问题");

        getHelpRequest.getHelp(params);
        // The reply is handled through this delegate, which chooses between the page and the
        // reload button.
        getHelpRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map map) {
                // Removes the loading view added in onCreate. getData adds none, so a reload shows
                // no loading view.
                selfview.removeView(getActivityView());

                urlStr = F.getStr(map,"url");
                // An empty url shows the reload button instead of a blank page.
                if (F.len(urlStr) > 0)
                {
                    webView.loadUrl(urlStr);
                    webView.setVisibility(View.VISIBLE);
                    reload_btn.setVisibility(View.GONE);
                } else
                {
                    webView.setVisibility(View.GONE);
                    reload_btn.setVisibility(View.VISIBLE);
                }
            }
        };


    }

}
