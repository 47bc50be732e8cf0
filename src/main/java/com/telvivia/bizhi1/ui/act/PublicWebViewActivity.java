/*
 * Shows a web page inside the app's screen. onCreate reads the title from the paramDic JSON extra
 * and the address from the url extra, places a WebView below the status and navigation bars, and
 * loads the page. goBack walks back through the page history before leaving the screen, and
 * onDestroy releases the WebView.
 */
package com.telvivia.bizhi1.ui.act;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.example.guard.D;
import com.example.guard.F;

import java.util.Map;

/**
 * A web page under the navigation bar: the "url" extra, titled with the "title" of the
 * "paramDic" extra (a JSON map).
 */
public class PublicWebViewActivity extends PublicActivity {

    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Map paramDic = F.toMap(F.toJsonObj(F.toString(getIntent().getStringExtra("paramDic"))));
        titleBtn.setText(AbStrUtil.l10n(F.getStr(paramDic, "title")));

        webView = new WebView(this);
        // The frame starts below the status bar plus the navigation bar, and its height is the
        // screen height minus that same offset, so the page fills the rest of the screen.
        selfview.addView(webView, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Links open in this screen rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(F.toString(getIntent().getStringExtra("url")));
    }

    @Override
    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources; webView must not be used after this.
        webView.destroy();
        super.onDestroy();
    }
}
