/*
 * Shows an image taken from a local file under src or selfName when one exists, and otherwise from
 * a download, with a default drawable or a spinner while it waits and a retry button after it
 * fails. setWithsrc runs the file check on a background thread and posts the result back through
 * mainHandler. A file found there goes to Glide in getDataFinished; otherwise downloadImg's
 * DataTask callback saves the bytes and posts either getDataFinished or getImageFailed.
 * getImageFailed retries once on its own, then shows the button. cancel clears posts, overlays and
 * the task on each new load, on success and on detach.
 */
package com.telvivia.bizhi1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.guard.D;
import com.example.guard.F;

public class MyImageView extends FrameLayout {
    public String src;
    public String defaultImgName;
    /**
     * Built without a Looper argument, so it posts to the thread that constructed the view. cancel
     * empties its whole queue, so a result posted for an earlier src cannot reach the view.
     */
    Handler mainHandler = new Handler();
    public ProgressBar activity;
    public Button retryBtn;
    public FrameLayout rootScrollView;
    public ImageView imageView;
    /**
     * It is 0 on a fresh load and 1 after the automatic retry. At 1, downloadImg fetches the
     * backup URL, and the next failure shows retryBtn.
     */
    public int retryTimes;
    /**
     * A second local path: checked after src for a cached file, used as the save path when it
     * contains a slash, and deleted on final failure.
     */
    public String selfName;

    /**
     * Called on a touch release over the view and on a tap of the retry button. While it is set,
     * the view consumes every touch event.
     */
    public interface SingleTouchBlock {
        void singleTouch(MyImageView theMyImageView) ;
    }
    /**
     * Receives true when Glide has the image ready, and false once the retry button is shown.
     */
    public interface FinishedBlock {
        void finished(MyImageView cell, boolean finished) ;
    }

    public FinishedBlock finishedBlock;
    public SingleTouchBlock singleTouchBlock;

    public MyImageView(@NonNull Context context) {
        this(context,null,0);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr,0);
    }
    /**
     * The three shorter constructors all chain here, so the tree is built once: rootScrollView
     * inside this view, and imageView inside rootScrollView, cropped to fill.
     */
    public MyImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        rootScrollView = new FrameLayout(getContext());
        F.addView(rootScrollView,this);
        imageView=new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        F.addView(imageView,rootScrollView);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent touchEvent) {
                int x = D.PX2DP(touchEvent.getX());
                int y = D.PX2DP(touchEvent.getY());
                Point pt = new Point(x, y);

                // Touches are consumed only while a callback is set; otherwise returning false
                // leaves them for other handlers. performClick runs on every action, but the
                // callback fires only on ACTION_UP, so one tap gives one callback.
                if (singleTouchBlock != null) {
                    if (touchEvent.getAction() == MotionEvent.ACTION_UP) {
                        singleTouchBlock.singleTouch(MyImageView.this);
                    }
                    performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The null token removes every queued post. The spinner and retry button are taken down and
     * the current DataTask is cancelled, so nothing from the previous request can update the view.
     */
    public void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
        F.delView(activity);
        F.delView(retryBtn);
        if (getImgData != null) {
            getImgData.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only on a size change, fitting the container and image to the view. If D.WIDTH and
        // D.HEIGHT of rootScrollView give 200 and 120, the 30 by 30 spinner box starts at (85,
        // 45).
        if(changed){
            int width=D.PX2DP(getWidth());
            int height=D.PX2DP(getHeight());
            rootScrollView.setLayoutParams(D.FRAME(0,0,width,height));
            imageView.setLayoutParams(D.FRAME(0,0, D.WIDTH(rootScrollView),D.HEIGHT(rootScrollView)));
            if(activity!=null){
                activity.setLayoutParams(D.FRAME((D.WIDTH(rootScrollView)-30)/2,(D.HEIGHT(rootScrollView)-30)/2,30,30));
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setWithsrc(String src, String defaultImgName) {
        // An empty src only shows the default resource, parsed with F.toInt. The previous src and
        // retry count stay as they were.
        if (F.len(src)==0) {
            F.log("setWithsrc:src不能为空");
            if (F.len(defaultImgName)>0) {
                Glide.with(getContext()).load(F.toInt(defaultImgName)).into(imageView);
            }
            return;
        }
        retryTimes = 0;
        this.src = src;
        this.defaultImgName = defaultImgName;
        cancel();



        Thread	thread = new Thread(new Runnable(){
            @Override
            public void run() {
                // A file at src is preferred, then one at selfName; with neither, F.getFilePath
                // receives null.
                String imgPath = F.getFilePath(F.isExist( src) ? src : F.isExist(selfName)?selfName:null);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a later setWithsrc on this cell has replaced src while the check ran
                        if (!src.equals(MyImageView.this.src)) return;
                        // A file that was found goes straight to Glide. Otherwise the default
                        // image, or a spinner over a cleared image, shows while downloadImg
                        // fetches src.
                        if (F.len(imgPath)>0) {
                            getDataFinished(imgPath);
                        } else {
                            if (F.len(defaultImgName)>0) {
                                Glide.with(getContext()).load(F.toInt(defaultImgName)).into(imageView);
                            } else {
                                // The spinner is built once and reused. Gravity centres it until
                                // onLayout repositions it.
                                if(activity==null) {
                                    activity = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(D.DP2PX(30), D.DP2PX(30), Gravity.CENTER);
                                    activity.setLayoutParams(params);
                                }
                                F.addView(activity,rootScrollView);
                                imageView.setImageBitmap(null);
                            }

                            downloadImg(src);
                        }
                    }
                });
            }
        });
        thread.start();

    }
    /**
     * Restarts the load for the stored src. The callback fires only for a real button tap, because
     * the automatic retry passes null.
     */
    public void touchretryBtn(Button theRetryBtn) {
        setWithsrc(this.src, this.defaultImgName);
        if (theRetryBtn != null) {
            if(singleTouchBlock!=null) singleTouchBlock.singleTouch(MyImageView.this);
        }
    }
    /**
     * The single DataTask in flight. downloadImg cancels and replaces it, and cancel cancels it.
     */
    private DataTask getImgData;
    void downloadImg(final String src) {
        String url = src;
        // On the retry pass, src is split on ",," and entry 1 of the result is fetched instead of
        // src itself.
        if (retryTimes > 0) {

            String[]		ary =  F.split(",,",src);
            url = F.getStr(ary,1);
        }

        if (getImgData != null) {
            getImgData.cancel();
        }
        getImgData=new DataTask(url);
        getImgData.finishedBlock=new DataTask.DataTaskFinishedBlock() {
            @Override
            public void finished(DataTask theDataTask, byte[] resultData) {
                // Non-empty bytes are saved under selfName when it contains a slash, otherwise
                // under src, unless a file already exists at that path. Both outcomes are posted
                // to mainHandler, so the view work runs on its thread.
                if(F.len(resultData)>0) {
                    String savePath;
                    if (F.getIdx(MyImageView.this.selfName,"/")>=0) {
                        savePath  = MyImageView.this.selfName;
                    } else {
                        savePath  = MyImageView.this.src;
                    }

                    if (!F.isExist( savePath)) {
                        F.write(savePath,resultData);
                    }
                    final String imgPath = F.getFilePath(savePath);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getDataFinished(imgPath);
                        }
                    });
                } else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getImageFailed(theDataTask.error);
                        }
                    });
                }
            }
        };
    }
    /**
     * A Glide exception becomes an Error for getImageFailed, with a fixed message when Glide
     * supplies none. Success calls cancel to remove the overlays and then reports true. Returning
     * false leaves Glide's default handling in place.
     */
    void getDataFinished(final String imgPath) {
        Glide.with(getContext()).load(imgPath).listener(new RequestListener<String, GlideDrawable>() {
            @Override public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (e == null) {
                    getImageFailed(new Error("未知错误"));
                } else {
                    getImageFailed(new Error(e.getMessage()));
                }
                return false;
            }
            @Override public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                cancel();
                if (finishedBlock!=null) finishedBlock.finished(MyImageView.this, true);
                return false;
            }
        }).into(imageView);
    }
    void getImageFailed(Error error) {
        // The button is created lazily once, and a click re-runs the load.
        if(retryBtn == null) {
            retryBtn = new Button(getContext());
            retryBtn.setBackgroundColor(Color.WHITE);
            retryBtn.setTextColor(Color.GRAY);
            retryBtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    touchretryBtn(retryBtn);
                }
            });
        }
        // On the first failure the load re-runs silently, and retryTimes becomes 1 afterwards,
        // because setWithsrc resets it to 0 before the background check posts back. On the second
        // failure the files at selfName and src are deleted, so a bad file is not reused; the
        // button then covers the view and false is reported.
        if (retryTimes == 0) {
            touchretryBtn(null);
            retryTimes++;
        } else {
            F.log(error.getMessage() + ",src为" + src);
            F.rm(selfName);
            F.rm(src);
            cancel();

            retryBtn.setLayoutParams(D.FRAME(0,0, D.WIDTH(rootScrollView),D.HEIGHT(rootScrollView)));
            F.addView(retryBtn,rootScrollView);
            retryBtn.setText("加载失败，点击重试");
            if (finishedBlock!=null) finishedBlock.finished(MyImageView.this, false);
        }
    }
}
