/*
 * Fetches data for the app from server endpoints whose host is filled into URL templates, turns
 * the reply into a map, merges it over the request map and hands it to the delegate on the main
 * thread. Entry points store the caller's map in currentRequestDic and then either call
 * postWithUrl or, when the map carries a script field (searchjs, bookjs, chapterjs), call
 * loadWithHref. That path fetches and caches the script, loads the target page in an invisible
 * WebView and polls a getJson() function every 500 ms. Both paths share currentRequestDic,
 * currentResponseDic, loadWebView and webViewTimer, and they finish through delegateCallback.
 */
package com.example.guard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DataRequest{
    public static String PID = "20190601";

    /**
     * Each URL template has one %s that receives the host. Most use ABC.shared().server; the two
     * advise templates below use server_bk.
     */
    private String URL_getJS="http://%s/js/getJS.php";
    
    private String URL_getDiyCategory="http://%s/bizhi/getDIYCategory.php";
    private String URL_getDiyBook="http://%s/bizhi/getDIYBook.php";
    private String URL_getCategory="http://%s/bizhi/getCategory.php";
    private String URL_getHotKey="http://%s/bizhi/getHotKey.php";
    
    private String URL_getHelp="http://%s/bizhi/getHelp.php";
    
    private String URL_search="http://%s/bizhi/search.php";
    private String URL_getTopic="http://%s/bizhi/getTopic.php";
    
    private String URL_advise="http://%s/asdf/advise.php";
    private String URL_adviseList="http://%s/asdf/adviseList.php";
    
    private String URL_getXiaoCategory="http://%s/xiao/getCategory.php";
    private String URL_getXiaoBook="http://%s/xiao/getBook.php";
    private String URL_getXiaoChapter="http://%s/xiao/getCategory.php";
    private String URL_getXiaoSource="http://%s/xiao/getSource.php";
    
    private String URL_getXiaoHotKey="http://%s/xiao/getHotKey.php";
    private String URL_xiaoSearch="http://%s/xiao/search.php";
    
    /**
     * Strips the listed bulky keys from the given map in place and returns that same map, not a
     * copy, so the caller's map is changed too. A null map is returned as null.
     */
    public static Map filterBookDic(Map dic){
        if(dic==null) return dic;
        
        dic.remove("brief");
        dic.remove("partArr");
        
        dic.remove("otherSourceArr");
        dic.remove("sourceArr");
        dic.remove("sourceArr2");
        dic.remove("finishedIDArr");
        dic.remove("bookArr");
        dic.remove("serverArr");
        dic.remove("keyDic");
        dic.remove("key2Dic");
        dic.remove("pageArr");
        dic.remove("chapterContent");

        return dic;
    }
    // MARK: block
    public interface DataRequestDelegate {
        /**
         * Receives the merged result on the main thread, posted there by delegateCallback.
         */
        void finishedBlock(Map json);
    }
    /**
     * The map of the request in flight. Server replies and getJson() results are laid over a copy
     * of it, so request keys survive unless the reply overrides them.
     */
    public Map currentRequestDic;
    /**
     * The result that is delivered. It is not cleared between requests, so a reply that yields no
     * usable value leaves the previous result in place.
     */
    private Map currentResponseDic;
    
    /**
     * Settings parsed from the cached script's jsInfo assignment: style, encoding, isJson,
     * UserAgent, loadReg and noLoadReg.
     */
    private Map jsInfoDic;

    /**
     * The cached script text. Every timer tick evaluates it again in the WebView.
     */
    private String webjs;
    private Call getHtmlData;
    private WebView loadWebView;
    /**
     * Drives the 500 ms polling of the WebView. Setting it to null is how pending ticks and
     * getJson replies learn that the request has finished.
     */
    private Timer webViewTimer;
    /**
     * Grows by 0.5 per 500 ms tick, so it counts elapsed seconds of polling.
     */
    private double getJsonTimes;
    /**
     * The WebView's own user agent, captured before any override. getLocalJS passes it to page
     * scripts as $defaultUA.
     */
    private String defaultUA;
    private boolean isUAChanged;
    private Call getJsonData;
    private Call getJSData;

    public DataRequestDelegate delegate;

    public DataRequest(){

    }

    /**
     * Only the delegate is stored; the two flags are not kept.
     */
    public DataRequest(DataRequestDelegate theDelegate, boolean isCopy, boolean isCurrency) {
        delegate = theDelegate;
    }
    
    /**
     * Sends one POST whose single form field "en" holds the request map after F.toJsonStr and
     * ABC.base64_en. The reply arrives on an OkHttp thread and ends either in delegateCallback or,
     * when it contains searchjs, in redirectRequest.
     */
    private void postWithUrl(String urlStr, Map dic){

        // A null map becomes an empty one, so a call with null still sends the shared public
        // fields.
        if(dic==null) dic = new HashMap();

        FormBody.Builder builder = new FormBody.Builder();
        // The public request fields are merged into the caller's own map, so that map gains them
        // after the call. On a duplicate key the public value wins.
        dic.putAll(ABC.shared().getPubReqDic());
        String base64 = ABC.base64_en(F.toJsonStr(dic));
        builder.add("en",base64);

        // A new client is built for each call, with a 10 s connect timeout and a 20 s read
        // timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        final Request request = new Request.Builder()
                .url(urlStr)
                .post(builder.build())
                .build();

        getJsonData = client.newCall(request);
        getJsonData.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                F.log(e.getLocalizedMessage());
                delegateCallback();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body goes through ABC.decompress and, only when the base64_de response
                    // header reads 1, through ABC.base64_de as well.
                    String responseData = ABC.decompress(response.body().bytes());
                    if (F.toInt(response.header("base64_de"))==1) {
                        responseData = ABC.base64_de(responseData);
                    }
                    Object responseObj = F.toJsonObj(responseData);

                    // A map reply is used as it is, a list is wrapped under "bookArr", and a
                    // non-empty string is wrapped under "title". Any other value, or an empty
                    // string, leaves currentResponseDic as it was.
                    if (Map.class.isInstance(responseObj)) {
                        currentResponseDic = F.toMap(responseObj);
                    } else if (List.class.isInstance(responseObj)) {
                        currentResponseDic = new HashMap();
                        currentResponseDic.put("bookArr",responseObj);
                    } else if (String.class.isInstance(responseObj)) {
                        if (F.len(responseObj)>0) {
                            currentResponseDic = new HashMap();
                            currentResponseDic.put("title",responseObj);
                        }
                    }

                    // The request map is copied first and the reply second, so reply keys win. For
                    // example, request {page:1} and reply {page:2, list:[…]} give {page:2,
                    // list:[…]}.
                    if (currentRequestDic!=null) {
                        Map newMap = new HashMap();
                        F.addAll(newMap, currentRequestDic);
                        F.addAll(newMap, currentResponseDic);
                        currentResponseDic = newMap;
                    }

                    // A reply carrying searchjs is not delivered. It is fed back into search so
                    // that the script-driven WebView path runs with the reply's href.
                    if (F.len(F.getStr(currentResponseDic,"searchjs"))>0) {
                        redirectRequest();
                    } else {
                        delegateCallback();
                    }
                } else {
                    F.log(""+response.code());
                    delegateCallback();
                }
            }
        });
    }

    /**
     * The one place where results are delivered. Delivery is posted to the main looper because the
     * caller may be an OkHttp or Timer thread, while the delegate and the WebView need the UI
     * thread.
     */
    private void delegateCallback(){
        if (isUAChanged) {
            F.len(defaultUA);
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (delegate!=null) {
                    // If nothing was produced, the delegate still gets a map: a copy of the
                    // request map, or an empty map when no request map exists.
                    if (currentResponseDic==null) {
                        currentResponseDic = new HashMap();
                        if (currentRequestDic!=null) {
                            currentResponseDic.putAll(currentRequestDic);
                        }
                    }

                    delegate.finishedBlock(currentResponseDic);
                }
                // The hidden WebView is removed only after delivery, and the field is cleared so
                // that a later cancel does not remove it twice.
                if (loadWebView!=null) {
                    loadWebView.stopLoading();
                    ((ViewGroup)loadWebView.getParent()).removeView(loadWebView);
                    loadWebView = null;
                }
            }
        };
        mainHandler.post(myRunnable);
        
        // The timer is cancelled at once on the calling thread, not inside the posted runnable.
        // The null field makes ticks already queued, and getJson replies already pending, return
        // early instead of delivering a second time.
        if (webViewTimer!=null) {
            webViewTimer.cancel();
            webViewTimer=null;
        }
    }
    
    /**
     * The check and the call to search run on the main thread. At that point currentResponseDic is
     * both the map passed in and the source of href, so search loads the reply's own href with the
     * reply's searchjs.
     */
    private void redirectRequest() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (F.len(F.getStr(currentResponseDic,"searchjs"))>0) {
                    search(currentResponseDic);
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Works in two phases. When no cached script holds the "jsFinished=true" marker, it downloads
     * the script, caches it and calls itself again. The second call finds the marker and loads
     * href using the style from jsInfo.
     */
    private void loadWithHref(String href,String js){

        // The cache file name is built from F.md5 of the script identifier, so each distinct js
        // value has its own cache entry.
        final String jsName = String.format(D.FILE_JS,F.md5(js));
        String filedata = ABC.base64_de(F.toString(F.read(jsName)));

        // The marker check is done on the decoded text. A missing or partial cache entry therefore
        // triggers a download.
        if (!filedata.contains("jsFinished=true")) {
            String urlStr = String.format(URL_getJS, ABC.shared().server);

            // This body carries only the js identifier; unlike postWithUrl, no public request
            // fields are added.
            Map dic = new HashMap();
            dic.put("js", js);

            String base64 = ABC.base64_en(F.toJsonStr(dic));

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("en",base64);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            final Request request = new Request.Builder()
                    .url(urlStr)
                    .post(builder.build())
                    .build();

            getJSData = client.newCall(request);
            getJSData.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    F.log(e.getLocalizedMessage());
                    delegateCallback();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseData = ABC.decompress(response.body().bytes());
                        String decodedData = ABC.base64_de(responseData);
                        // The encoded response is written to the cache only when its decoded form
                        // has the marker. The recursive call then reads it back and takes the
                        // cached branch, so a reply without the marker ends in delegateCallback
                        // and does not loop.
                        if (decodedData.contains("jsFinished=true")) {
                            F.write(jsName,responseData);
                            loadWithHref(href,js);
                            return;
                        }
                    }
                    delegateCallback();
                }
            });
        } else {
            webjs = filedata;
            // The chain keeps the text between the last "jsInfo=" and the next ";". For example,
            // var jsInfo={"style":2};x=1 becomes {"style":2}, which is then parsed into a map.
            jsInfoDic = F.toMap(F.toJsonObj(F.match("jsInfo.*",webjs).replaceAll(".*jsInfo=","").replaceAll(";.*","")));
            // Only an href that starts with "http" is loaded; any other href, including an empty
            // one, finishes with the current result.
            if (href.startsWith("http")) {
                F.log(href);
                int style = F.getInt(jsInfoDic, "style");
                // Style 1 fetches the HTML itself and hands it to the WebView as data. Style 2
                // lets the WebView load the URL directly. Any other style finishes at once.
                if (style==1) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();

                    final Request request = new Request.Builder()
                            .url(href)
                            .get()
                            .build();

                    getHtmlData = client.newCall(request);
                    getHtmlData.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            F.log(e.getLocalizedMessage());
                            delegateCallback();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                // A negative "encoding" value in jsInfo decodes the body as GBK;
                                // any other value decodes it as UTF-8.
                                String charset = F.getDouble(jsInfoDic,"encoding")<0?"GBK":"UTF-8";
                                String html = new String(response.body().bytes(),charset);

                                // With isJson set to 1, the raw body is wrapped in a minimal UTF-8
                                // HTML page inside a p element, so the script can read it from the
                                // DOM.
                                if(F.len(html)>0&&F.getInt(jsInfoDic,"isJson")==1) {
                                    html = String.format("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body><p>%s</p></body></html>",html);
                                }

                                webLoad(html,null);
                                return;
                            }
                            delegateCallback();
                        }
                    });
                } else if (style==2) {
                    webLoad(null,href);
                } else {
                    F.log("style错误");
                    delegateCallback();
                }
            } else {
                delegateCallback();
            }
        }
    }

    /**
     * Exactly one of html or url is expected. When html has content it is used and url is ignored.
     */
    private void webLoad(String html, String url) {
        D.rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = D.FRAME(0,D.HEIGHT_SCREEN(),
                        D.WIDTH_SCREEN(),D.HEIGHT_SCREEN());

                // A new WebView is made for each load, and loadWebView points at it.
                // delegateCallback and cancelInner use that field to remove it.
                loadWebView = new WebView(D.rootActivity);

                // The default user agent is read only once per instance, before any jsInfo
                // override, so it keeps the WebView's original value.
                if (F.len(defaultUA)==0) {
                    defaultUA = loadWebView.getSettings().getUserAgentString();
                }
                String userAgent = F.getStr(jsInfoDic,"UserAgent");
                if(F.len(userAgent)>0) {
                    isUAChanged = true;
                    loadWebView.getSettings().setUserAgentString(userAgent);
                }

                loadWebView.getSettings().setJavaScriptEnabled(true);
                // Alpha 0 keeps the page invisible while it still loads and runs scripts.
                loadWebView.setAlpha(0.0f);

                if (F.len(html)>0) {
                    loadWebView.loadData(html, "text/html;charset=UTF-8", null);
                } else if (F.len(url)>0) {
                    loadWebView.loadUrl(url);
                }

                D.rootActivity.addContentView(loadWebView, layoutParams);

                loadWebView.setWebViewClient(new WebViewClient(){
                    @Nullable
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        String reqURL = request.getUrl().toString();
                        // data: URLs are never filtered, so the page supplied through loadData is
                        // always allowed.
                        if(!reqURL.startsWith("data:")) {
                            String noLoadReg = F.getStr(jsInfoDic,"noLoadReg");
                            // A URL matched by noLoadReg is blocked with an empty text/plain
                            // response. When loadReg is set, any URL that it does not match is
                            // blocked too; noLoadReg is checked first.
                            if (F.len(noLoadReg)>0&&F.len(F.match(noLoadReg,reqURL))>0) {
                                F.log("shouldInterceptRequest:"+reqURL);
                                return new WebResourceResponse("text/plain", "utf-8", null);
                            }
                            String loadReg = F.getStr(jsInfoDic,"loadReg");
                            if (F.len(loadReg)>0&&F.len(F.match(loadReg,reqURL))==0) {
                                F.log("shouldInterceptRequest:"+reqURL);
                                return new WebResourceResponse("text/plain", "utf-8", null);
                            }
                            F.log("Request:"+reqURL);
                        }
                        return super.shouldInterceptRequest(view, request);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // 重定向回调
                        F.log("shouldOverrideUrlLoading:"+url);
                        // Returning true after loadUrl keeps redirects inside this same hidden
                        // view, so the timer keeps polling the final page.
                        view.loadUrl(url);
                        return true;
                    }
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // 页面开始加载
                        super.onPageStarted(view, url, favicon);
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // 页面加载完毕

                        super.onPageFinished(view, url);
                    }
                });

                // The first tick runs after 500 ms and then every 500 ms. It always hops to the UI
                // thread because WebView calls must run there.
                webViewTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity)loadWebView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The timer field is null once delegateCallback or cancel has run,
                                // so a tick that was already queued does nothing.
                                if (webViewTimer==null) return;

                                getJsonTimes += 0.5;
                                // A fully loaded page gets polled until getJsonTimes passes 10
                                // (the 21st tick, about 10.5 s). A page that never reaches 100%
                                // progress gets polled until it passes 20 (about 20.5 s). Then the
                                // current result is delivered.
                                if ((loadWebView.getProgress()==100 && getJsonTimes>10.0) || getJsonTimes>20.0) {
                                    delegateCallback();
                                } else {
                                    // Each tick injects the site script, then the request values
                                    // as $-prefixed variables, and then calls getJson().
                                    loadWebView.evaluateJavascript(webjs, null);

                                    String localJS = getLocalJS(currentRequestDic);
                                    loadWebView.evaluateJavascript(localJS, null);

                                    loadWebView.evaluateJavascript("getJson()", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String ret) {
                                            // A reply can arrive after another path has already
                                            // delivered; the null timer stops a second delivery.
                                            if (webViewTimer==null) return;

                                            F.log(String.format("getJson:%s",ret));
                                            Map retMap = new HashMap();
                                            // The literal "null" means getJson() returned null or
                                            // undefined. Such replies, like empty ones, leave
                                            // retMap empty and polling goes on.
                                            if(F.len(ret)>0&& !"null".equals(ret)) {
                                                // unescape the quoted JSON string returned by getJson()
                                                ret = ret.replace("\\\\\\\"","").replace("\"{","{").replace("}\"","}");
                                                // Traced on the value "{\"a\":\"b\"}" with its outer
                                                // quotes: the previous line drops the outer quotes
                                                // next to the braces, and this line turns \" into ",
                                                // giving {"a":"b"}. After that, literal \n sequences
                                                // are dropped and any remaining backslash becomes a
                                                // newline.
                                                ret = ret.replace("\\\"","\"").replace("\\n","").replace("\\","\n");
                                                retMap = F.toMap(F.toJsonObj(ret));
                                            }


                                            // Only a non-empty result ends polling. Its keys are
                                            // laid over a copy of the request map, so on a
                                            // duplicate key the page's value wins.
                                            if (retMap.keySet().size()>0) {
                                                Map newMap = new HashMap();
                                                newMap.putAll(currentRequestDic);

                                                newMap.putAll(retMap);

                                                currentResponseDic = newMap;
                                                delegateCallback();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                };
                webViewTimer.schedule(timerTask,500,500);
            }
        });
    }
    
    /**
     * Builds JavaScript that declares one var per String-valued request entry. For example,
     * {title:A"B, page:3} gives var $title="A\"B"; and skips page because it is not a String. It
     * then appends $PID, $defaultUA and $scale.
     */
    String getLocalJS(Map dic) {
        StringBuilder localJS = new StringBuilder();
        for (Object key : dic.keySet()) {
            String keyStr = F.toString(key);
            // Any key whose name contains "brief" is left out, whatever its value.
            if (keyStr.contains("brief")) continue;
            Object val = F.get(dic, keyStr);
            if (val instanceof String) {
                localJS.append(String.format("var $%s=\"%s\";", keyStr, F.toString(val).replace("\"", "\\\"")));
            }
        }
        localJS.append(String.format("var $PID=\"%s\";var $defaultUA=\"%s\";var $scale=\"%s\"", D.PID, defaultUA, D.scale));

        // Newlines are replaced with <br/> across the whole script, including inside values, so
        // every string literal stays on one line.
        return localJS.toString().replaceAll("\n", "<br/>");
    }


    // MARK: 获得key
    void getKeysFromMUMUVV(){
        // These six methods each post only the public request fields to a fixed key endpoint. They
        // do not set currentRequestDic, so the reply is merged over whatever request map is still
        // on this instance.
        postWithUrl("http://keys-one.example/asdf/MobKey.php",null);
    }
    void getKeysFromMUMUBB(){
        postWithUrl("http://keys-two.example/asdf/MobKey.php",null);
    }
    void getKeysFromAPP828(){
        postWithUrl("http://keys-three.example/asdf/MobKey.php",null);
    }
    void getKeysFromYOU626(){
        postWithUrl("http://keys-four.example/asdf/MobKey.php",null);
    }
    void getKeysFromSHENG626(){
        postWithUrl("http://keys-five.example/asdf/MobKey.php",null);
    }
    void getKeysFromAPP626(){
        postWithUrl("http://keys-six.example/asdf/MobKey.php",null);
    }

    public void cancel(){
        cancelInner();
    }
    private void cancelInner(){
        // The delegate is cleared first. Cancelled calls report through onFailure and
        // delegateCallback, and the posted runnable then finds no delegate, so nothing is
        // delivered after a cancel.
        delegate = null;
        if (getJsonData!=null) getJsonData.cancel();
        if (getJSData!=null) getJSData.cancel();
        if (getHtmlData!=null) getHtmlData.cancel();

        // The hidden view is detached from its parent and dropped. Clearing the timer also stops
        // any pending getJson reply from delivering.
        if (loadWebView!=null) {
            loadWebView.stopLoading();
            ((ViewGroup)loadWebView.getParent()).removeView(loadWebView);
            loadWebView = null;
        }

        if (webViewTimer!=null) {
            webViewTimer.cancel();
            webViewTimer=null;
        }
    }
    /**
     * Cancelling here also clears the delegate and removes the WebView and timer when the object
     * is reclaimed.
     */
    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        cancelInner();
    }


    // MARK: 首页
    public void getDiyCategory(Map dic){
        getDiyCategoryInner(dic);
    }
    private void getDiyCategoryInner(Map dic){
        // This and the other map-taking entry points record the request map before posting, so the
        // reply is merged over it.
        currentRequestDic = dic;

        String urlStr = String.format(URL_getDiyCategory,ABC.shared().server);
        postWithUrl(urlStr, dic);
    }
    public void getDiyBook(Map dic){
        getDiyBookInner(dic);
    }
    private void getDiyBookInner(Map dic){
        currentRequestDic = dic;

        String urlStr = String.format(URL_getDiyBook,ABC.shared().server);
        postWithUrl(urlStr, dic);
    }
    public void getCategory(Map dic){
        getCategoryInner(dic);
    }
    private void getCategoryInner(Map dic){
        currentRequestDic = dic;

        String urlStr = String.format(URL_getCategory,ABC.shared().server);
        postWithUrl(urlStr, dic);
    }
    public void getHotKey(){
        getHotKeyInner();
    }
    /**
     * getHotKey, getHelp, getTopic and getXiaoHotKey do not set currentRequestDic. Their replies
     * are merged over the request map left by an earlier call on this instance, if there was one.
     */
    private void getHotKeyInner(){
        String urlStr = String.format(URL_getHotKey,ABC.shared().server);
        postWithUrl(urlStr, null);
    }


    // MARK: help
    public void getHelp(Map dic){
        getHelpInner(dic);
    }
    private void getHelpInner(Map dic){
        String urlStr = String.format(URL_getHelp,ABC.shared().server);
        postWithUrl(urlStr, dic);
    }


    // MARK: search
    public void search(Map dic){
        searchInner(dic);
    }
    private void searchInner(Map dic) {
        currentRequestDic = dic;
        String searchjs = F.getStr(dic,"searchjs");
        // With searchjs, the page to load is the href taken from currentResponseDic, not from dic.
        // Through redirectRequest these two maps are the same object.
        if (F.len(searchjs)>0) {
            loadWithHref(F.getStr(currentResponseDic,"href"), searchjs);
        } else {
            String urlStr = String.format(URL_search, ABC.shared().server);
            postWithUrl(urlStr, dic);
        }
    }


    // MARK: 意见箱
    public void advise(Map dic){
        adviseInner(dic);
    }
    private void adviseInner(Map dic){
        Map adviseDic = new HashMap();
        String content = F.getStr(dic,"content");
        String imgBase64Str = F.getStr(dic,"imgBase64Str");
        if (content!=null) adviseDic.put("content", content);
        if (imgBase64Str!=null) adviseDic.put("imgBase64Str", imgBase64Str);
        // The merge base holds only content and imgBase64Str, taken when present. The full map is
        // still what gets posted, so the reply is merged over these two keys alone.
        currentRequestDic = adviseDic;

        String urlStr = String.format(URL_advise,ABC.shared().server_bk);
        postWithUrl(urlStr, dic);
    }
    public void adviseList(Map dic){
        adviseListInner(dic);
    }
    private void adviseListInner(Map dic){
        currentRequestDic = dic;

        String urlStr = String.format(URL_adviseList,ABC.shared().server_bk);
        postWithUrl(urlStr, dic);
    }

    public void getTopic(){
        getTopicInner();
    }
    private void getTopicInner(){
        String urlStr = String.format(URL_getTopic,ABC.shared().server);
        postWithUrl(urlStr, null);
    }


    // MARK: 静读
    public void getXiaoCategory(Map dic){
        getXiaoCategoryInner(dic);
    }
    private void getXiaoCategoryInner(Map dic){
        currentRequestDic = dic;

        String urlStr = String.format(URL_getXiaoCategory,ABC.shared().server);
        postWithUrl(urlStr, dic);
    }

    public void getXiaoBook(Map dic){
        getXiaoBookInner(dic);
    }
    private void getXiaoBookInner(Map dic){
        currentRequestDic = dic;

        String bookjs = F.toString(currentRequestDic.get("bookjs"));
        // With bookjs, the book page is scraped in the WebView from the map's href. Without it,
        // the server is asked instead.
        if (F.len(bookjs)>0) {
            loadWithHref(F.toString(currentRequestDic.get("href")), bookjs);
        } else {
            String urlStr = String.format(URL_getXiaoBook,ABC.shared().server);
            postWithUrl(urlStr, dic);
        }
    }

    public void getXiaoBookBrief(Map dic){
        getXiaoBookBriefInner(dic);
    }
    private void getXiaoBookBriefInner(Map dic){
        currentRequestDic = dic;

        String bookjs = F.toString(currentRequestDic.get("bookjs"));
        if (F.len(bookjs)>0) {
            loadWithHref(F.toString(currentRequestDic.get("briefHref")), bookjs);
        } else {
            // With no bookjs there is nothing to load, so the current result is delivered at once:
            // the previous response, or a copy of this request when none exists.
            delegateCallback();
        }
    }

    public void getXiaoBookSource(Map dic){
        getXiaoBookSourceInner(dic);
    }
    private void getXiaoBookSourceInner(Map dic){
        currentRequestDic = dic;

        String urlStr = String.format(URL_getXiaoSource,ABC.shared().server);
        Map reqDic = new HashMap();
        // filterBookDic removes the bulky keys from dic itself, which is also currentRequestDic,
        // so they are gone from the later merge as well.
        reqDic.putAll(filterBookDic(dic));

        postWithUrl(urlStr, reqDic);
    }

    public void getXiaoChapter(Map currentResponseDic, Map dic){
        getXiaoChapterInner(currentResponseDic,dic);
    }
    /**
     * The parameter named currentResponseDic is a previous book result supplied by the caller; it
     * hides the field of the same name. Only the fields it actually carries are copied into a
     * fresh copy of dic.
     */
    private void getXiaoChapterInner(Map currentResponseDic, Map dic){
        Map requestDic = new HashMap();
        requestDic.putAll(dic);

        if (F.getStr(currentResponseDic,"ID").length()>0) {
            requestDic.put("ID",F.getStr(currentResponseDic,"ID"));
        }
        if (F.getStr(currentResponseDic,"title").length()>0) {
            requestDic.put("title",F.getStr(currentResponseDic,"title"));
        }
        if (F.getList(currentResponseDic,"chapterPathArr").size()>0) {
            requestDic.put("chapterPathArr",F.getList(currentResponseDic,"chapterPathArr"));
        }
        if (F.getStr(currentResponseDic,"encoding").length()>0) {
            requestDic.put("encoding",F.getStr(currentResponseDic,"encoding"));
        }
        if (F.getStr(currentResponseDic,"chapterjs").length()>0) {
            requestDic.put("chapterjs",F.getStr(currentResponseDic,"chapterjs"));
        }

        if (F.getMap(currentResponseDic,"headerDic").size()>0) {
            requestDic.put("headerDic",F.getMap(currentResponseDic,"headerDic"));
        }

        String chapterHref = F.getStr(dic,"chapterHref");
        if (F.getStr(currentResponseDic,"chapterpre").length()>0) {
            chapterHref = F.getStr(currentResponseDic,"chapterpre") + F.getStr(dic,"chapterHref");
        }

        currentRequestDic = requestDic;

        String chapterjs = F.toString(currentRequestDic.get("chapterjs"));
        if (F.len(chapterjs)>0) {
            loadWithHref(chapterHref, chapterjs);
        } else {
            String urlStr = String.format(URL_getXiaoChapter,ABC.shared().server);

            Map reqDic = new HashMap();

            // Bulky chapter fields are removed from the copied map before posting, and the
            // combined chapterHref is sent. Because requestDic is also currentRequestDic, the
            // reply merge lacks these fields too.
            requestDic.remove("chapterSrcArr");
            requestDic.remove("content");
            requestDic.remove("chapterContentArr");
            requestDic.remove("checkedStr");
            reqDic.putAll(requestDic);
            reqDic.put("chapterHref",chapterHref);

            postWithUrl(urlStr, reqDic);
        }
    }

    public void getXiaoHotKey(){
        getXiaoHotKeyInner();
    }
    private void getXiaoHotKeyInner(){
        String urlStr = String.format(URL_getXiaoHotKey,ABC.shared().server);
        postWithUrl(urlStr, null);
    }

    public void xiaoSearch(Map dic){
        xiaoSearchInner(dic);
    }
    /**
     * Same routing as searchInner, but without a script it posts to the xiao search endpoint.
     */
    private void xiaoSearchInner(Map dic) {
        currentRequestDic = dic;
        String searchjs = F.getStr(dic,"searchjs");
        if (F.len(searchjs)>0) {
            loadWithHref(F.getStr(currentResponseDic,"href"), searchjs);
        } else {
            String urlStr = String.format(URL_xiaoSearch, ABC.shared().server);
            postWithUrl(urlStr, dic);
        }
    }
}
