/*
 * Builds and runs a single HTTP GET. The constructor fixes the timeout and headers and calls
 * start. start adds the User-Agent and optional Referer, percent-encodes the URL when needed and
 * creates the worker thread. The thread fills data and error before calling finishedBlock. cancel
 * detaches that callback and interrupts the worker.
 */
package com.telvivia.bizhi1;

import android.os.Handler;
import android.os.Looper;

import com.example.guard.F;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A one-shot GET. The constructor has a background thread started next on the main looper.
 * finishedBlock is called on that thread with the body, or with an empty array after any failure.
 */
public class DataTask {

    String url;
    boolean isAppUA;
    /**
     * In seconds, multiplied by 1000 for the connection's millisecond timeouts; stays 30 when the
     * constructor is given zero or less.
     */
    int timeoutInterval = 30;
    byte[] data;
    /**
     * Replaced by the caller's map when one is given, so start() puts User-Agent and Referer into
     * that same map.
     */
    Map headerDic = new HashMap();
    /**
     * Default error; replaced by the HTTP code or the exception message when a request fails.
     */
    Error error = new Error("下载失败");
    public DataTaskFinishedBlock finishedBlock;
    public Thread dataTaskThread;

    public interface DataTaskFinishedBlock{

        public void finished(DataTask dataTask, byte[] data );

    }

    public DataTask(String url)
    {
        this(url,null);
    }

    public DataTask(String url, Map headerDic)
    {
        this(url, false, 30, headerDic);
    }

    public DataTask(String url, boolean isAppUA, int timeoutInterval, Map headerDic )
    {
        this.url = url;
        this.isAppUA = isAppUA;
        if( timeoutInterval >0 )
        {
            this.timeoutInterval = timeoutInterval;
        }
        if( headerDic != null )
        {
            this.headerDic = headerDic;
        }
        start();
    }

    private void start()
    {
        // Unless isAppUA is set, a fixed desktop browser User-Agent is put into the headers,
        // replacing any the caller gave; with isAppUA no User-Agent is added here.
        if( isAppUA == false )
        {
            headerDic.put("User-Agent","Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0)");
        }

        String referer = "";
        // A url of the form r,,u requests u with Referer r; a string that splits into any other
        // number of parts is requested whole.
        final String[] refererAndUrl = F.split(",,",url);
        String specUrl = url;
        if( F.len(refererAndUrl) == 2 )
        {
            referer = refererAndUrl[0];
            specUrl = refererAndUrl[1];
        }

        // percent-encode the URL unless it already contains escapes
        if( specUrl.matches(".*%[a-fA-F0-9][a-fA-F0-9].*") == false )
        {
            try {
                byte[] rawData = specUrl.getBytes("UTF-8");
                final int textLength = rawData.length;
                final StringBuilder hexString = new StringBuilder(textLength);
                int curIdx = 0;
                while (curIdx < textLength) {
                    int value;
                    // Java bytes are signed, so bytes 0x80 to 0xFF read as -128 to -1, and adding
                    // 256 gives 128 to 255.
                    if(rawData[curIdx] < 0)
                        value = rawData[curIdx++] + 256;
                    else
                        value = rawData[curIdx++];

                    // Printable ASCII 33 to 126 is kept, so ':', '/', '?', '&', '=' and '#' keep
                    // the URL's structure. Anything else becomes %XX, including space, quotes,
                    // brackets and every UTF-8 byte of a non-ASCII character; for example a space
                    // becomes %20 and 'é' (C3 A9) becomes %C3%A9.
                    if(value > 32 && value < 127 && value != '"' && value != '%' && value != '<' && value != '>' && value != ' ' && value != '[' && value != '\\' && value != ']' && value != '^' && value != '`' && value != '{' && value != '|' && value != '}')
                    {
                        hexString.append((char)value);
                    }else{
                        hexString.append(String.format("%%%02X", value));
                    }

                }
                // Reached only when every byte was handled; if getBytes throws, specUrl keeps its
                // unencoded value.
                specUrl = hexString.toString();
            } catch (Exception exception){
                F.log(exception.getMessage());
            }
        }

        if( F.len(referer) > 0 )
        {
            headerDic.put("Referer",referer);
        }

        final String requestUrl = specUrl;
        dataTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpURLConnection con = null;
                int code = 0;

                try {
                    URL url = new URL(requestUrl);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.setDoInput(true);
                    con.setReadTimeout(timeoutInterval * 1000);
                    con.setConnectTimeout(timeoutInterval * 1000);

                    if( headerDic != null )
                    {
                        Set keySet = headerDic.keySet();
                        for (Object key : keySet)
                        {
                            String keyStr = F.toString(key);
                            String val = F.getStr(headerDic, key);
                            con.setRequestProperty(keyStr, val );
                        }
                    }

                    code = con.getResponseCode();

                    // HttpURLConnection's own redirect handling does not cross between http and
                    // https, so a 301, 302 or 303 that reaches here is followed once by hand with
                    // the same headers; a further redirect is not followed and ends as a non-200
                    // error.
                    if( code == 302 || code == 301 || code == 303 )
                    {
                        String location = con.getHeaderField("Location");
                        con.getHeaderField("Set-Cookie");

                        url = new URL(location);
                        con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("GET");
                        con.setDoInput(true);
                        con.setReadTimeout(timeoutInterval * 1000);
                        con.setConnectTimeout(timeoutInterval * 1000);

                        if( headerDic != null )
                        {
                            Set keySet = headerDic.keySet();
                            for (Object key : keySet)
                            {
                                String keyStr = F.toString(key);
                                String val = F.getStr(headerDic, key);
                                con.setRequestProperty(keyStr, val );
                            }
                        }
                    }

                    // For a direct response this returns the code already read; after a redirect
                    // it sends the request to the new location.
                    code = con.getResponseCode();

                    if( code == HttpURLConnection.HTTP_OK ){

                        int len;
                        // The body is copied in 1024-byte chunks until read returns -1, then kept
                        // whole in data.
                        byte[] buf = new byte[1024];
                        InputStream is = con.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        while ((len = is.read(buf)) != -1){
                            bos.write(buf, 0 , len );
                        }
                        is.close();
                        data = bos.toByteArray();
                    }
                    else
                    {
                        error = new Error("HttpURLConnection:code is not 200,but "+code);
                        F.log(error.getMessage());
                        // Both a non-200 code and any exception give an empty array rather than
                        // null, so the callback sees failure as length zero, the same as a 200
                        // with an empty body.
                        data = new byte[0];
                    }
                } catch (Exception e) {
                    error = new Error("HttpURLConnection:"+e.getMessage());
                    F.log(error.getMessage());
                    data = new byte[0];
                } finally {
                    if (con != null){
                        con.disconnect();
                    }
                }

                // The field is read at this point, so a cancel made before the request ends
                // suppresses the callback.
                if( finishedBlock != null )
                {
                    finishedBlock.finished(DataTask.this, data);
                }
            }
        });
        // Started from the main looper once the caller's current step is done, so the
        // finishedBlock it sets after the constructor is seen.
        new Handler(Looper.getMainLooper()).post(dataTaskThread::start);
    }

    /**
     * interrupt only flags the thread, so a connect or read already under way runs until it
     * completes or times out. The posted start captured the Thread object itself, so nulling
     * dataTaskThread does not stop a pending start either. In both cases, clearing finishedBlock
     * is what stops the callback.
     */
    public void cancel()
    {
        if( finishedBlock != null )
        {
            finishedBlock = null;
        }

        if( dataTaskThread != null )
        {
            dataTaskThread.interrupt();
            dataTaskThread = null;
        }
    }

    /**
     * The worker's Runnable holds DataTask.this, so the task cannot be collected, and this cancel
     * cannot run, while the worker is alive.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        this.cancel();
    }
}
