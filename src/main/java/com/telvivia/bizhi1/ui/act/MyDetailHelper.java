/*
 * Builds an editable wallpaper template inside a RelativeLayout frame. The constructor sizes the
 * frame and creates the two popups; handleDetail then loads the background into `back` and adds
 * one TextView or ImageView per template element, scaling template sizes and centres by the frame
 * size over 320 by 568. Taps on an image or the background select it, pulse its alpha through one
 * shared ObjectAnimator and open the change popup, while the bottom popup offers finish, enhance,
 * preview, set-wallpaper, favourite and save actions. The selection state written by those taps
 * (touchMode, touchImgview, elementsBean, touchText, touchTextDetailBean) is read later by
 * onActivityResult, which the hosting activity must forward so edited text, replaced images and
 * clipped photos land on the right view. The wallpaper and download paths cast the context to
 * DiyItemActivity, so the helper must be built with one.
 */
package com.telvivia.bizhi1.ui.act;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.telvivia.bizhi1.App;
import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.base.StaticData;
import com.telvivia.bizhi1.model.bean.ImgDetail;
import com.telvivia.bizhi1.utils.ImageUtils;
import com.telvivia.bizhi1.utils.UriToPathUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.example.commonlib.utils.RxPhotoTool;
import com.example.commonlib.utils.SizeUtils;
import com.example.commonlib.utils.StringUtils;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.D;
import com.example.guard.F;
import com.githang.clipimage.ClipImageActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MyDetailHelper {

    /**
     * Values of touchMode. TOUCH_IMG is also passed as handleMode to handleImgElements to mean
     * "create a new view and add it", and TOUCH_BACK to mean "reuse touchImgview".
     */
    private static final int TOUCH_IMG = 0;// 点击图片
    private static final int TOUCH_BACK = 1;// 点击背景
    /**
     * Host activity. It launches the editors with startActivityForResult and receives their
     * results, which it must pass on to onActivityResult. The wallpaper and download code casts it
     * to DiyItemActivity.
     */
    Activity context;
    /**
     * The image view that is currently selected, or null before any image tap. onActivityResult
     * reloads a replaced picture into this view, and its alpha is reset to 1 whenever the
     * selection moves away from it.
     */
    private ImageView touchImgview;
    /**
     * Frame size after the constructor's conversion. Full-size elements use these values directly,
     * and the getReal* methods use them as the base when scaling template units.
     */
    private float screenWidth, screenHeight;
    private TextView touchText;
    private ImgDetail imgDetailInfo;
    /**
     * Detail bean of the last tapped text element. A result for request code 1 writes the new
     * size, colour, font and text back into it so the template data matches the TextView.
     */
    private ImgDetail.ElementsBean.DetailBean touchTextDetailBean;
    /**
     * Popup shown at the tap point for a selected image or the background. Its two buttons either
     * pick a replacement picture or send a snapshot to MeituActivity.
     */
    PopupWindow changePop;
    /**
     * Bottom action bar. handleDetail shows it after a delay, and it is shown again when a preview
     * ends.
     */
    PopupWindow bottomPop;
    /**
     * Holds TOUCH_IMG or TOUCH_BACK. It says whether the last selection was an image or the
     * background, and so decides where enhance and clip results are applied and which size
     * getClipWidth and getClipHeight report.
     */
    int touchMode = 0;

    /**
     * The single pulse animator shared by every selectable view. Anything that starts a new pulse,
     * snapshots the frame or opens a preview cancels it first, so only one view pulses at a time.
     */
    ObjectAnimator objectAnimator;
    /**
     * True while a desk or lock preview overlay is shown. The next background tap then closes the
     * preview instead of selecting the background.
     */
    boolean isInPreviewState;
    View deskView;
    View lockview;
    /**
     * 1 for the desk preview overlay (deskView), 2 for the lock preview overlay (lockview), 0 when
     * the dialog was cancelled. The background tap uses it to pick which overlay to pass to
     * F.delView.
     */
    int previewType;
    private final ProgressBar progressbar;
    /**
     * Record that is added to or removed from the favourites list under "bookArr", matched by its
     * "ID" entry.
     */
    private Map likeBean;
    /**
     * Element of the image last touched. Every touch event on an image sets it, and getClipWidth,
     * getClipHeight and the replace-image results read it.
     */
    private ImgDetail.ElementsBean elementsBean;
    RelativeLayout back;

    /**
     * The frame keeps a 750:1334 shape and covers the screen: a screen taller than that ratio gets
     * the full height and a wider frame centred with a negative x, and a flatter screen gets the
     * full width and a taller frame centred with a negative y. For example, w 360 and h 780 give a
     * ratio of about 2.17, which is above about 1.78, so lay_w = 750·780/1334 ≈ 438.5 and x ≈ (360
     * − 438.5)/2 ≈ −39.2.
     */
    public MyDetailHelper(Activity activity, RelativeLayout ll, RelativeLayout back, ProgressBar pb) {
        context = activity;
        float w = D.WIDTH_SCREEN();
        float h = D.HEIGHT_SCREEN();
        float radio = h / w;
        float lay_w = w;
        float lay_h = h;
        float x = 0;
        float y = 0;
        if (radio > 1334f / 750f) {//适配高的形状
            lay_w = (750 * h / 1334);
            x = (D.WIDTH_SCREEN() - lay_w) / 2;
        } else {//适配扁的形状
            lay_h = (1334 * w / 750);
            y = (D.HEIGHT_SCREEN() - lay_h) / 2;
        }
        ll.setLayoutParams(D.FRAME(x, y, lay_w, lay_h));
        // Kept as fields so the popups, touch handlers and snapshot code can reach the frame and
        // the background view after construction.
        this.ll = ll;
        this.back = back;
        screenWidth = D.DP2PX(lay_w);
        screenHeight = D.DP2PX(lay_h);
        progressbar = pb;
        // Both popups must exist before handleDetail runs, because handleDetail shows bottomPop
        // and the touch listeners it installs test changePop.isShowing().
        initChangePop();
        initBottomPop();
    }

    RelativeLayout ll;
    /**
     * Request code given to ClipImageActivity and matched in onActivityResult once a picked photo
     * has been cropped.
     */
    public static final int REQUEST_CLIP_IMAGE = 2028;
    private ImgDetail.ElementsBean touchTextBean;

    /**
     * Sets the home-screen wallpaper off the main thread with a snapshot of the frame.
     * onPostExecute runs on the main thread, calls F.delView on the activity view added before
     * execute, and shows a success or failure toast.
     */
    class SetDeskWallPaperTask extends AsyncTask<Bitmap, Void, Boolean> {
        protected Boolean doInBackground(Bitmap... params) {
            Bitmap homeWallPaper = params[0];
            return MyHelper.setHomeWallPaper(homeWallPaper, context);

        }

        protected void onPostExecute(Boolean isTrue) {
            F.delView(((DiyItemActivity) context).getActivityView());
            if (isTrue) {
                Toast.makeText(context, "桌面壁纸设置成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "桌面壁纸设置失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as SetDeskWallPaperTask, but for the lock screen. On failure it opens
     * CommonQAActivity with the lock-screen question type instead of showing a failure toast.
     */
    class SetLockWallPaperTask extends AsyncTask<Bitmap, Void, Boolean> {
        protected Boolean doInBackground(Bitmap... params) {
            Bitmap homeWallPaper = params[0];
            return MyHelper.setLockWallPaper(homeWallPaper, context);

        }

        protected void onPostExecute(Boolean isTrue) {
            F.delView(((DiyItemActivity) context).getActivityView());
            if (isTrue) {
                Toast.makeText(context, "锁屏壁纸设置成功", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(context, CommonQAActivity.class);
                intent.putExtra(CommonQAActivity.QATypeKey, CommonQAActivity.QATypeSetLockScreen);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Output file for ClipImageActivity. It is created in the external cache dir and named after
     * the current time in milliseconds, so each crop gets a new file.
     */
    private String mOutputPath;

    /**
     * Shows the bottom popup, marks the heart when the template is already saved as a favourite,
     * loads the background, installs the background tap handler and then builds each element view.
     * The 400 ms delay is posted to the main looper, so showBottomPop runs after this method
     * returns. If the template has no element list, the method toasts and returns before the
     * background is loaded or made tappable.
     */
    public void handleDetail(ImgDetail detail, Map likeBean) {
        //延迟显示底部弹窗
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showBottomPop(ll);
            }
        }, 400);
        //开始设置参数
        imgDetailInfo = detail;
        this.likeBean = likeBean;
        // The heart starts filled when this template is already among the favourites.
        for (Object item : F.getList(F.read(String.format(D.FILE_BIZHI_categoryDic, "模版收藏")), "bookArr")) {
            if (F.getStr(item, "ID").equals(F.getStr(likeBean, "ID"))) {
                bottomPop.getContentView().findViewById(R.id.love_imgae).setBackgroundResource(R.mipmap.tbloved);
            }
        }

        // Captured by the background touch listener: a null or blank URL makes every background
        // tap show the "cannot replace" toast and do nothing else.
        String bg_imgUrl = detail.getBackground_Image();
        if (detail.getElements() == null) {
            ToastUtils.showShort("加载失败");
            return;
        }

        // The ViewTarget only anchors the request to `back`. The callback hides the progress bar
        // and sets the loaded drawable as the background.
        Glide.with(context).load(bg_imgUrl).into(new ViewTarget<View, GlideDrawable>(back) {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onResourceReady(GlideDrawable picture, GlideAnimation<? super GlideDrawable> animation) {
                progressbar.setVisibility(View.GONE);
                back.setBackground(picture.getCurrent());
            }
        });

        // The view has to be clickable to consume ACTION_DOWN when the listener returns false.
        // Otherwise the ACTION_UP this handler acts on would never arrive.
        back.setClickable(true);
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (bg_imgUrl == null || StringUtils.isTrimEmpty(bg_imgUrl)) {
                            ToastUtils.showShort("该背景无法替换主题");
                            return false;
                        }

                        // Coordinates relative to `back`. They become the change popup's position.
                        int touch_self_x = (int) event.getX();
                        int touch_self_y = (int) event.getY();
                        // Moving the selection from an image to the background: close its popup,
                        // stop the pulse and put the image back to full alpha, because cancelling
                        // the animator leaves alpha wherever it stopped.
                        if (touchMode == TOUCH_IMG) {
                            if (changePop.isShowing()) {
                                hideChangePop();
                            }
                            removeTouchEffect();
                            if (touchImgview != null) {
                                touchImgview.setAlpha(1.0f);
                                touchImgview = null;
                            }
                        }
                        touchMode = TOUCH_BACK;

                        // While a preview overlay is up, a background tap only ends the preview:
                        // it brings back the bottom popup, passes the overlay for previewType to
                        // F.delView and stops any pulse.
                        if (isInPreviewState) {
                            showBottomPop(ll);
                            if (previewType == 0) {
                            } else if (previewType == 1) {
                                F.delView(deskView);
                            } else {
                                F.delView(lockview);
                            }
                            if (objectAnimator != null) {
                                objectAnimator.cancel();
                            }
                            isInPreviewState = false;
                        } else {
                            // Tapping the background again toggles it: a second tap hides the
                            // popup and restores alpha, and the first tap starts the pulse and
                            // opens the popup at the tap point.
                            if (changePop.isShowing()) {
                                hideChangePop();
                                removeTouchEffect();
                                back.setAlpha(1.0f);
                            } else {
                                addTouchEffectToView(back);
                                showChangePop(back, touch_self_x, touch_self_y);
                            }
                        }
                        break;
                    }
                    default:
                }
                return false;
            }
        });

        // Elements are added in list order, so later elements are drawn above earlier ones in the
        // frame. Class "UILabel" becomes a TextView and every other class becomes an ImageView.
        for (int j = 0; j < detail.getElements().size(); j++) {
            //获取Element元素
            ImgDetail.ElementsBean elementsBean = detail.getElements().get(j);
            String classStr = elementsBean.getclass();
            if ("UILabel".equals(classStr)) {//若其切片资源为文字
                //进行文字的合成操作
                handleTextElements(elementsBean, ll);
            } else {//若切片为图片，进行操作合成操作
                handleImgElements(elementsBean, ll, TOUCH_IMG);
            }
        }
    }

    private void applyBlur(ImageView imageView) {
        // Set drawing cache
        imageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        imageView.buildDrawingCache();
                        Bitmap bitmap = imageView.getDrawingCache();
                        blur(bitmap, imageView);
                        return true;
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        float radius = 20;

        // Overlay layers
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth()),
                (int) (view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);


        RenderScript rs = RenderScript.create(context);

        // Create an Intrinsic Blur Script using the Renderscript
        Allocation tmpIn = Allocation.createFromBitmap(rs, overlay);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, tmpIn.getElement());
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(tmpIn);
        tmpIn.copyTo(overlay);
        view.setBackground(new BitmapDrawable(context.getResources(), overlay));

        // Recycle Scripts
        rs.destroy();
    }

    /**
     * Adds one TextView for a "UILabel" element. Center and Size are "x,y" strings in template
     * units, Text_Color is "r,g,b" integers and Rotation is a comma list whose third value is in
     * radians. A tap opens EditWordsAct with request code 1 and remembers the view and its detail
     * bean, so onActivityResult can apply the edit to them.
     */
    public void handleTextElements(ImgDetail.ElementsBean elementsBean,
                                   RelativeLayout ll) {
        //处理文字的代码段,获取center、size、detail
        String center_str = elementsBean.getCenter();
        String size_str = elementsBean.getSize();
        ImgDetail.ElementsBean.DetailBean detailBean = elementsBean.getDetail();
        String font_Size = detailBean.getFont_Size();
        String str = detailBean.getDefault_Text();
        String text_Color = detailBean.getText_Color();
        String rotation = elementsBean.getRotation();
        String max_Length = detailBean.getMax_Length();
        String text_Alingment = detailBean.getText_Alingment();
        String number_Of_Lines = detailBean.getNumber_Of_Lines();
        String font_Name = detailBean.getFont_Name();
        Typeface typeface = null;
        if (font_Name != null) {
            typeface = MyHelper.getTypefaceForfontName(font_Name);
        }

        //获取字符色值
        String[] colors_str_arr = text_Color.split(",");
        //获取center的数值
        String[] center_arr = center_str.split(",");
        String[] size_arr = size_str.split(",");
        float originalWidth = Float.parseFloat(size_arr[0]);
        float originalHeight = Float.parseFloat(size_arr[1]);

        float width, height, center_x, center_y;
        // A template width above 320 or a height above 568 means full frame. For example, size
        // "160,40" on a 1080 by 1920 frame gives about 540 by 135 px through getRealWidth and
        // getRealHeight.
        if (originalWidth > 320f) {//说明是全屏
            width = screenWidth;
        } else {//说明不是全屏
            width = getRealWidth(Float.parseFloat(size_arr[0]));
        }
        if (originalHeight > 568f) {
            height = screenHeight;
        } else {
            height = getRealHeight(Float.parseFloat(size_arr[1]));
        }

        final String adjustFontSizeToFitWidth = elementsBean.getDetail().getAdjustFontSizeToFitWidth();


        center_x = getRealCenterX(Float.parseFloat(center_arr[0]));
        center_y = getRealCenterY(Float.parseFloat(center_arr[1]));
        final TextView myWidget = new TextView(context);//创建一个TextView实例

        //设置文字颜色
        myWidget.setTextColor(Color.rgb(
                Integer.parseInt(colors_str_arr[0]),
                Integer.parseInt(colors_str_arr[1]),
                Integer.parseInt(colors_str_arr[2])));
        //配置字号参数
        myWidget.setTextSize(Float.parseFloat(font_Size));
        //配置字符内容
        myWidget.setText(str);
        //配置字符字体
        myWidget.setTypeface(typeface);
        int baseline = myWidget.getBaseline();
        Paint.FontMetrics fontMetrics = myWidget.getPaint().getFontMetrics();
        float realHeight = getRealHeight(fontMetrics.top - fontMetrics.bottom);

        if (text_Alingment != null) {
            // Alignment 0 is left, 1 is centred, and any other value is right-aligned.
            if (Integer.parseInt(text_Alingment) == 0) {
                myWidget.setGravity(Gravity.LEFT);
            } else if (Integer.parseInt(text_Alingment) == 1) {
                myWidget.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                myWidget.setGravity(Gravity.CENTER);
            } else {
                myWidget.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                myWidget.setGravity(Gravity.RIGHT);
            }
        }
        myWidget.setGravity(Gravity.CENTER_VERTICAL);
        //配置旋转角度
        if (rotation != null && !StringUtils.isTrimEmpty(rotation)) {
            String[] rots = rotation.split(",");
            // Radians are turned into the degrees setRotation expects, e.g. a third value of
            // 1.5708 gives about 90°.
            myWidget.setRotation((float) (Float.parseFloat(rots[2]) * 180f / Math.PI));
        }
        // Passes the current font position (0 when there is no font name), size, colour string and
        // text to the editor. touchText and touchTextDetailBean are set here because the result
        // for request code 1 is applied to them.
        myWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchText = (TextView) v;
                touchTextBean = elementsBean;
                Intent intent = new Intent(context, EditWordsAct.class);
                if (touchTextDetailBean == detailBean) {
                    if (touchTextDetailBean.getFont_Name() == null) {
                        intent.putExtra("font", 0);
                    } else {
                        intent.putExtra("font",
                                MyHelper.getPosForfontName(touchTextDetailBean.getFont_Name()));
                    }

                    intent.putExtra("fontSize", touchTextDetailBean.getFont_Size());
                    intent.putExtra("fontColor", touchTextDetailBean.getText_Color());
                    intent.putExtra("text", touchTextDetailBean.getDefault_Text());
                } else {
                    if (detailBean.getFont_Name() == null) {
                        intent.putExtra("font", 0);
                    } else {
                        intent.putExtra("font",
                                MyHelper.getPosForfontName(detailBean.getFont_Name()));
                    }
                    intent.putExtra("fontSize", detailBean.getFont_Size());
                    intent.putExtra("fontColor", detailBean.getText_Color());
                    intent.putExtra("text", detailBean.getDefault_Text());
                }

                touchTextDetailBean = detailBean;
                context.startActivityForResult(intent, 1);
            }
        });
        if ("1".equals(adjustFontSizeToFitWidth)) {

        }


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        myWidget.setLayoutParams(lp);
        myWidget.setX(center_x - width / (float) 2);
        // The view is placed by its centre: x and y are the scaled centre minus half the size. y
        // is then raised by the gap between the font's top and ascent so the glyphs sit where the
        // template centre puts them.
        myWidget.setY((center_y - height / (float) 2) - (Math.abs(fontMetrics.top) - Math.abs(fontMetrics.ascent)));

        ll.addView(myWidget);

    }

    /**
     * Builds or refreshes the view for an image element. With handleMode TOUCH_IMG it creates a
     * new ImageView and adds it to ll; with any other mode it reuses touchImgview, reapplying its
     * settings and reloading its picture without adding it again. onActivityResult relies on the
     * second mode after an image has been replaced.
     */
    public void handleImgElements(ImgDetail.ElementsBean elementsBean,
                                  final RelativeLayout ll,
                                  int handleMode) {
        //处理图片的代码段
        //获取各个对象 elementsBean
        //获取 default_Image、disable_UserInteraction
        final ImgDetail.ElementsBean finalElementsBean = elementsBean;

        String default_Image = elementsBean.getDetail().getDefault_Image();
        String disable_UserInteraction = elementsBean.getDisable_UserInteraction();
        String center_str = elementsBean.getCenter();
        String size_str = elementsBean.getSize();
        String blur = elementsBean.getDetail().getBlur();
        final String layer_cornerRadius = elementsBean.getLayer_CornerRadius();
        String background_Color = elementsBean.getBackground_Color();
        String rotation = elementsBean.getRotation();

        final ImageView myImageView;
        //获取center
        String[] center_arr = center_str.split(",");
        String[] size_arr = size_str.split(",");
        float originalWidth = Float.parseFloat(size_arr[0]);
        float originalHeight = Float.parseFloat(size_arr[1]);
        int chuandai = (int) originalHeight;
        float width, height, center_x, center_y;
        // A template size of 0, or above 320 wide or 568 high, stretches that side over the whole
        // frame.
        if (originalWidth > 320f || ((int) originalWidth == 0)) {//说明是全屏
            width = screenWidth;
        } else {//说明不是全屏
            width = getRealWidth(Float.parseFloat(size_arr[0]));
        }
        if (originalHeight > 568f || (chuandai == 0)) {
            height = screenHeight;
        } else {
            height = getRealHeight(Float.parseFloat(size_arr[1]));
        }

        center_x = getRealCenterX(Float.parseFloat(center_arr[0]));
        center_y = getRealCenterY(Float.parseFloat(center_arr[1]));

        //处理单个imgview
        //设置显示图片
        //通过ImageView进行实例化
        if (handleMode == TOUCH_IMG) {
            myImageView = new ImageView(context);
        } else {
            myImageView = touchImgview;
        }
        //配置旋转角度
        if (rotation != null && !StringUtils.isTrimEmpty(rotation)) {
            String[] rots = rotation.split(",");
            myImageView.setRotation((float) (Float.parseFloat(rots[2]) * 180f / Math.PI));
        }
        //背景颜色
        if (background_Color != null && !StringUtils.isTrimEmpty(background_Color)) {
            String[] split = background_Color.split(",");
            if (((int) Float.parseFloat(split[0]) != 255) || ((int) Float.parseFloat(split[1]) != 255)
                    || ((int) Float.parseFloat(split[2]) != 255)) {
                int color = 0;
                if (split.length == 4) {
                    color = Color.argb(
                            (int) Float.parseFloat(split[3]),
                            (int) Float.parseFloat(split[0]),
                            (int) Float.parseFloat(split[1]),
                            (int) Float.parseFloat(split[2]));
                } else {
                    color = Color.rgb(
                            (int) Float.parseFloat(split[0]),
                            (int) Float.parseFloat(split[1]),
                            (int) Float.parseFloat(split[2]));
                }
                myImageView.setBackgroundColor(color);
            }
        }


        // The Glide callback also hides the progress bar, so the first image or background to
        // arrive removes it. Blur, when present, is applied with ImageUtils.stackBlur using the
        // integer part as the radius before any rounding.
        Glide.with(context).load(default_Image).asBitmap().into(new ViewTarget<View, Bitmap>(myImageView) {
            @Override
            public void onResourceReady(Bitmap bitmapRes, GlideAnimation<? super Bitmap> glideAnimation) {
                progressbar.setVisibility(View.GONE);
                Bitmap bitmap = bitmapRes;
                if (blur != null && !StringUtils.isTrimEmpty(blur)) {
                    bitmap = ImageUtils.stackBlur(bitmap, (int) Float.parseFloat(blur));
                }
                if (layer_cornerRadius != null && !StringUtils.isTrimEmpty(layer_cornerRadius)) {
                    // The corner radius is scaled by the frame width in dp over 320, like sizes
                    // are. A radius exactly half of both template sides, e.g. 30 with size
                    // "60,60", makes the drawable a circle.
                    float cornerRadius = Float.parseFloat(layer_cornerRadius) * SizeUtils.px2dp(screenWidth) / 320f;
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    roundedBitmapDrawable.setCornerRadius(cornerRadius);
                    if ((int) (Float.parseFloat(layer_cornerRadius) * 2) == (int) Float.parseFloat(size_arr[0])
                            && (int) (Float.parseFloat(layer_cornerRadius) * 2) == (int) Float.parseFloat(size_arr[1])) {
                        roundedBitmapDrawable.setCircular(true);
                    }
                    myImageView.setImageDrawable(roundedBitmapDrawable);
                } else {
                    myImageView.setImageBitmap(bitmap);
                }
            }
        });


        // Disable_UserInteraction "1" makes the image non-clickable and gives it no touch
        // listener. Any other value, including null, makes it selectable.
        if (!"1".equals(disable_UserInteraction)) {
            myImageView.setClickable(true);
            myImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    // Set on every touch event, not only on ACTION_UP, so elementsBean always
                    // names the element last touched.
                    MyDetailHelper.this.elementsBean = finalElementsBean;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // Raw screen coordinates, which become the change popup's position.
                            int touch_screen_x = (int) event.getRawX();
                            int touch_screen_y = (int) event.getRawY();
                            // Coming from a background selection: close its popup and restore the
                            // background's alpha before selecting this image.
                            if (touchMode == TOUCH_BACK) {
                                if (changePop.isShowing()) {
                                    //移除效果
                                    hideChangePop();
                                    back.setAlpha(1.0f);

                                }
                            }
                            touchMode = TOUCH_IMG;
                            // Tapping the selected image again toggles its popup and pulse.
                            // Tapping another image moves the selection, restores the old image's
                            // alpha and opens the popup for the new one.
                            if (touchImgview == v) {
                                if (changePop.isShowing()) {
                                    hideChangePop();
                                    removeTouchEffect();
                                    touchImgview.setAlpha(1.0f);
                                } else {
                                    addTouchEffectToView(touchImgview);
                                    showChangePop(touchImgview, touch_screen_x, touch_screen_y);
                                }
                            } else {
                                removeTouchEffect();
                                if (touchImgview != null) {
                                    touchImgview.setAlpha(1.0f);
                                }
                                touchImgview = (ImageView) v;
                                addTouchEffectToView(touchImgview);
                                showChangePop(touchImgview, touch_screen_x, touch_screen_y);
                            }

                            break;
                        }
                        default:

                    }
                    return false;
                }
            });
        } else {
            myImageView.setClickable(false);
        }


        //添加到ll里去
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        myImageView.setLayoutParams(lp);
        myImageView.setX(center_x - width / (float) 2);
        myImageView.setY(center_y - height / (float) 2);
        if (handleMode == TOUCH_IMG) {
            ll.addView(myImageView);
        }


    }

    // 生成圆角图片
    public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
        // Draws an opaque rounded rectangle and then the bitmap with SRC_IN, so only pixels inside
        // the rectangle survive and the corners stay transparent. pixels is the corner radius in
        // bitmap pixels, and the result has the same size as the input.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect1);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;

    }

    /**
     * Pick asks for storage permissions through PublicActivity and, when granted, opens the local
     * image picker from the current activity. Enhance puts a snapshot of the selected image, or of
     * the background when touchMode is TOUCH_BACK, into StaticData and starts MeituActivity with
     * request code 3, whose result replaces that same target.
     */
    public void initChangePop() {
        View view = View.inflate(context, R.layout.pop_detail_change, null);
        view.findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PublicActivity curActivity = App.rootApp.curActivity;
                PublicActivity.onRequestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PublicActivity.RequestPermissionsListener() {
                    @Override
                    public void result(boolean b) {
                        if (b) {
                            RxPhotoTool.openLocalImage(curActivity);
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.enhance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objectAnimator != null) {
                    objectAnimator.cancel();
                }
                Intent intent = new Intent(context, MeituActivity.class);
                if (touchMode == TOUCH_IMG) {
                    StaticData.setBitmap(MyHelper.getViewBitmap(touchImgview));
                } else {
                    StaticData.setBitmap(MyHelper.getViewBitmap(back));
                }
                context.startActivityForResult(intent, 3);
            }
        });
        changePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        changePop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_change_bac));
    }

    /**
     * Wires the bottom bar. The local `back` is the popup's back button, which finishes the
     * activity, not the field holding the background. Enhance snapshots the whole frame for
     * MeituActivity with request code 2. Preview adds a desk or lock overlay to ll's parent. The
     * wallpaper and download buttons snapshot ll and run their tasks, and the love button toggles
     * this template in the favourites file.
     */
    public void initBottomPop() {
        View view = View.inflate(context, R.layout.pop_detail_bottom, null);
        final View back = view.findViewById(R.id.back);
        final View lay_enhance = view.findViewById(R.id.enhance);
        final View lay_prelook = view.findViewById(R.id.prelook);
        final View lay_wallpaper = view.findViewById(R.id.SetWallPaper);
        final View lay_love = view.findViewById(R.id.love);
        final View lay_download = view.findViewById(R.id.download);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        lay_enhance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changePop != null && changePop.isShowing()) {
                    changePop.dismiss();
                }
                if (objectAnimator != null) {
                    objectAnimator.cancel();
                }

                Intent intent = new Intent(context, MeituActivity.class);
                StaticData.setBitmap(MyHelper.getViewBitmap(ll));
                context.startActivityForResult(intent, 2);
            }
        });
        lay_prelook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = {"主屏幕预览", "锁屏预览", "取消"};
                // Item 0 shows the desk overlay and item 1 the lock overlay. Either one hides both
                // popups, stops the pulse and sets isInPreviewState, so a tap on the overlay or on
                // the background ends the preview. Item 2 only resets previewType to 0.
                AlertDialog dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            previewType = 1;
                            deskView = View.inflate(context, R.layout.desk_preview, null);
                            deskView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showBottomPop(ll);
                                    F.delView(v);
                                }
                            });
                            ViewGroup rootView = (ViewGroup) ll.getParent();
                            rootView.addView(deskView);
                            dialog.dismiss();
                            if (changePop != null && changePop.isShowing()) {
                                changePop.dismiss();
                            }
                            if (bottomPop != null && bottomPop.isShowing()) {
                                bottomPop.dismiss();
                            }
                            isInPreviewState = true;
                            if (objectAnimator != null) {
                                objectAnimator.cancel();
                            }
                        } else if (which == 1) {
                            previewType = 2;
                            lockview = View.inflate(context, R.layout.lock_preview, null);
                            lockview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showBottomPop(ll);

                                    F.delView(v);
                                }
                            });
                            ViewGroup rootView = (ViewGroup) ll.getParent();
                            rootView.addView(lockview);
                            dialog.dismiss();
                            if (changePop != null && changePop.isShowing()) {
                                changePop.dismiss();
                            }
                            if (bottomPop != null && bottomPop.isShowing()) {
                                bottomPop.dismiss();
                            }
                            isInPreviewState = true;
                            if (objectAnimator != null) {
                                objectAnimator.cancel();
                            }
                        } else {
                            previewType = 0;
                            dialog.dismiss();
                        }
                    }
                }).show();
            }
        });
        lay_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = {"设置为主屏幕", "设置为锁屏", "取消"};
                AlertDialog dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The frame is captured as soon as a dialog item is chosen, even for
                        // "cancel". The chosen task receives this bitmap after F.addView is called
                        // on the activity view, and the task's onPostExecute undoes that with
                        // F.delView.
                        Bitmap viewBitmap = MyHelper.getViewBitmap(ll);
                        if (which == 0) {
                            DiyItemActivity diyContext = ((DiyItemActivity) context);
                            F.addView(diyContext.getActivityView(), diyContext.selfview);
                            new SetDeskWallPaperTask().execute(viewBitmap);
                            dialog.dismiss();
                        } else if (which == 1) {
                            DiyItemActivity diyContext = ((DiyItemActivity) context);
                            F.addView(diyContext.getActivityView(), diyContext.selfview);
                            new SetLockWallPaperTask().execute(viewBitmap);
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();

            }
        });
        lay_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ID = F.getStr(likeBean, "ID");
                String pathLoved = String.format(D.FILE_BIZHI_categoryDic, "模版收藏");
                Object readjson = F.read(pathLoved);
                Map contentMap = F.toMap(readjson);
                List bookArr = F.getList(contentMap, "bookArr");
                boolean isExist = false;
                // Removes every entry with the same ID. The i-- keeps the index on the element
                // that slid into the removed slot, e.g. IDs [a, b, a] toggled for a become [b]. If
                // nothing matched, the record is appended. Either way the whole map is written
                // back and the heart icon is switched.
                for (int i = 0; i < bookArr.size(); i++) {
                    Map bookMap = F.getMap(bookArr, i);
                    String ID_val = F.getStr(bookMap, "ID");
                    if (ID_val.equals(ID)) {
                        bookArr.remove(i);
                        i--;
                        isExist = true;
                    }
                }
                View love_image = lay_love.findViewById(R.id.love_imgae);
                if (isExist) {
                    ToastUtils.showShort("已取消收藏");
                    love_image.setBackgroundResource(R.mipmap.tblove);
                } else {
                    bookArr.add(likeBean);
                    ToastUtils.showShort("收藏成功");
                    love_image.setBackgroundResource(R.mipmap.tbloved);
                }
                contentMap.put("bookArr", bookArr);
                F.write(pathLoved, contentMap);
            }
        });
        // The frame is captured before permission is requested. If permission is denied, the
        // activity view added just before is removed from selfview again; if granted,
        // MyDownloadTask saves the bitmap and removes it when done.
        lay_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiyItemActivity diyContext = (DiyItemActivity) context;
                F.addView(diyContext.getActivityView(), diyContext.selfview);
                if (objectAnimator != null) {
                    objectAnimator.cancel();
                }

                Bitmap viewBitmap = MyHelper.getViewBitmap(ll);
                final PublicActivity curActivity = App.rootApp.curActivity;
                PublicActivity.onRequestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PublicActivity.RequestPermissionsListener() {
                    @Override
                    public void result(boolean b) {
                        if (b) {
                            new MyDownloadTask().execute(viewBitmap);
                        } else {
                            //申请权限失败
                            diyContext.selfview.removeView(diyContext.getActivityView());
                        }
                    }
                });

            }
        });
        bottomPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomPop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_change_bac));

    }


    /**
     * Shows the bar only when it is not already showing. It is anchored at 5/6 of the screen
     * height, e.g. 2400 px gives a top of 2000. The local screenHeight shadows the field and is
     * the whole screen, not the frame.
     */
    public void showBottomPop(View v) {
        if (bottomPop == null || !bottomPop.isShowing()) {
            int screenHeight = D.DP2PX(D.HEIGHT_SCREEN());
            int y = screenHeight - screenHeight / 6;
            bottomPop.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);

        }
    }

    /**
     * Dismisses first so a popup that is already open moves to the new tap point instead of
     * staying where it was.
     */
    public void showChangePop(View v, int x, int y) {

        if (changePop != null && changePop.isShowing()) {
            changePop.dismiss();
        }
        changePop.showAtLocation(v, Gravity.LEFT | Gravity.TOP, x, y);
    }

    public void hideChangePop() {
        if (changePop != null && changePop.isShowing()) {
            changePop.dismiss();
        }
    }

    /**
     * Pulses alpha 1 → 0.4 → 1 every 2500 ms and repeats without end, since a repeat count of -1
     * is ValueAnimator.INFINITE. Cancel leaves alpha at its current value, which is why callers
     * set alpha back to 1 after removing the effect.
     */
    public void addTouchEffectToView(View v) {
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        objectAnimator = ObjectAnimator.ofFloat(v,
                "alpha", 1.0f, 0.4f, 1.0f).setDuration(2500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.setRepeatCount(-1);
        objectAnimator.start();
    }

    public void removeTouchEffect() {
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }

    /**
     * Scales a template width by frame width over 320, going through dp and back to px. For
     * example, on a frame 1080 px wide, 160 becomes about 540 px.
     */
    public float getRealWidth(float originalWidth) {

        float realWidth = originalWidth * SizeUtils.px2dp(screenWidth) * 1.0f / 320f;
        return SizeUtils.dp2px(realWidth);
    }

    /**
     * Same scaling as getRealWidth, but with frame height over 568.
     */
    public float getRealHeight(float originalHeight) {
        float realHeight = originalHeight * SizeUtils.px2dp(screenHeight) * 1.0f / 568f;
        return SizeUtils.dp2px(realHeight);
    }

    /**
     * Template x is an offset from the frame centre: 0 maps to the middle. For example, with
     * screenWidth 1080, 80 becomes 80·1080/320 + 540 = 810.
     */
    public float getRealCenterX(float originalX) {
        float realUnit_X = originalX * screenWidth * 1.0f / 320f;
        return realUnit_X + screenWidth / 2f;
    }

    /**
     * Same as getRealCenterX, on the vertical axis. For example, with screenHeight 1920, −142
     * becomes −480 + 960 = 480.
     */
    public float getRealCenterY(float originalY) {
        float realUnit_Y = originalY * screenHeight * 1.0f / 568f;
        return realUnit_Y + screenHeight / 2f;
    }

    /**
     * Dismisses whichever popups are open. The host should call it before its window goes away,
     * since both popups are shown over that window.
     */
    public void destroy() {
        if (changePop != null && changePop.isShowing()) {
            changePop.dismiss();
        }

        if (bottomPop != null && bottomPop.isShowing()) {
            bottomPop.dismiss();
        }
    }

    public float getClipWidth() {
        // Returns the size of the last touched image as handleImgElements sizes it (zero meaning
        // the full frame), or the full frame for the background. elementsBean must already be set
        // by an image touch.
        if (touchMode == TOUCH_IMG) {
            String size_str = elementsBean.getSize();
            String[] size_arr = size_str.split(",");
            float originalWidth = Float.parseFloat(size_arr[0]);
            float originalHeight = Float.parseFloat(size_arr[1]);
            float width, height;
            if (originalWidth > 320f || ((int) originalWidth == 0)) {//说明是全屏
                width = screenWidth;
            } else {//说明不是全屏
                width = getRealWidth(Float.parseFloat(size_arr[0]));
            }
            if (originalHeight > 568f || ((int) originalHeight == 0)) {
                height = screenHeight;
            } else {
                height = getRealHeight(Float.parseFloat(size_arr[1]));
            }
            return width;
        } else {
            return screenWidth;
        }
    }

    /**
     * Same sizing rules as getClipWidth, returning the height. It likewise needs elementsBean to
     * be set by an image touch when touchMode is TOUCH_IMG.
     */
    public float getClipHeight() {
        if (touchMode == TOUCH_IMG) {
            String size_str = elementsBean.getSize();
            String[] size_arr = size_str.split(",");
            float originalWidth = Float.parseFloat(size_arr[0]);
            float originalHeight = Float.parseFloat(size_arr[1]);
            float width, height;
            if (originalWidth > 320f || ((int) originalWidth == 0)) {//说明是全屏
                width = screenWidth;
            } else {//说明不是全屏
                width = getRealWidth(Float.parseFloat(size_arr[0]));
            }
            if (originalHeight > 568f || ((int) originalHeight == 0)) {
                height = screenHeight;
            } else {
                height = getRealHeight(Float.parseFloat(size_arr[1]));
            }
            return height;
        } else {
            return screenHeight;
        }

    }

    /**
     * Applies the results of the screens this helper starts. 5002 crops a picked photo, 1 applies
     * text edits, 2 replaces the whole frame, and 3 and REQUEST_CLIP_IMAGE replace the selected
     * image or the background according to touchMode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A null intent returns before any output path is made. The crop aspect is the
            // target's size in px, e.g. a 540 by 270 image gives aspectX 540 and aspectY 270.
            case 5002:
                if (data == null) {
                    return;
                }
                mOutputPath = new File(context.getExternalCacheDir(),
                        System.currentTimeMillis() + ".jpg").getPath();
                if (resultCode == Activity.RESULT_OK) {
                    int aspectX = Math.round(getClipWidth());
                    int aspectY = Math.round(getClipHeight());
                    Uri uri = data.getData();
                    String path = UriToPathUtil.getRealFilePath(context, uri);
                    ClipImageActivity.prepare().aspectX(aspectX).aspectY(aspectY)
                            .inputPath(path).outputPath(mOutputPath)
                            .startForResult(context, REQUEST_CLIP_IMAGE);
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Missing extras default to size 1, white and font -1, and those defaults are
                    // not written back to the detail bean. Color.WHITE is -1, so a white result is
                    // also left out of Text_Color, while the text is always stored.
                    int size = data.getIntExtra("size", 1);
                    int color = data.getIntExtra("color", Color.WHITE);
                    int fontName = data.getIntExtra("fontName", -1);
                    String text = data.getStringExtra("text");
                    touchText.setTypeface(MyHelper.typefaceList.get(fontName));
                    touchText.setTextSize(size);
                    touchText.setTextColor(color);
                    touchText.setText(text);

                    if (touchTextDetailBean != null) {
                        if (size != 1) {
                            touchTextDetailBean.setFont_Size(""+size);
                        }
                        if (color != -1) {
                            touchTextDetailBean.setText_Color("" + color);
                        }
                        if (fontName != -1) {
                            touchTextDetailBean.setFont_Name(MyHelper.typefaceNameList.get(fontName));
                        }
                        touchTextDetailBean.setDefault_Text(text);
                    }
                }
                break;
            // The result of the whole-frame enhance: every element view is removed from ll and the
            // returned picture becomes ll's background. The `back` target only anchors the
            // request.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    String photoPath = data.getStringExtra("camera_path");
                    Glide.with(context).load(photoPath).into(new ViewTarget<View, GlideDrawable>(back) {
                        @Override
                        public void onResourceReady(GlideDrawable picture, GlideAnimation<? super GlideDrawable> animation) {
                            ll.removeAllViews();
                            ll.setBackgroundDrawable(null);
                            ll.setBackgroundDrawable(picture.getCurrent());
                        }
                    });
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    String photoPath = data.getStringExtra("camera_path");
                    // For an image target, the new path replaces Default_Image, and
                    // handleImgElements in TOUCH_BACK mode reloads it into touchImgview with the
                    // element's blur and corner settings. A background target simply gets the new
                    // picture.
                    if (touchMode == TOUCH_IMG) {
                        elementsBean.getDetail().setDefault_Image(photoPath);
                        handleImgElements(elementsBean, ll, TOUCH_BACK);
                    } else {
                        Glide.with(context).load(photoPath).into(new ViewTarget<View, GlideDrawable>(back) {
                            @Override
                            public void onResourceReady(GlideDrawable picture, GlideAnimation<? super GlideDrawable> animation) {
                                back.setBackgroundDrawable(picture.getCurrent());
                            }
                        });
                    }
                }
                break;

            case REQUEST_CLIP_IMAGE:

                if (resultCode == Activity.RESULT_OK) {
                    if (null != data) {
                        // The crop output path is read back from the result bundle rather than
                        // from mOutputPath, then applied to the image or background as for request
                        // code 3.
                        final ClipImageActivity.ClipOptions options = ClipImageActivity.ClipOptions.createFromBundle(data);
                        String mPhotoPath = options.getOutputPath();
                        if (touchMode == TOUCH_IMG) {
                            elementsBean.getDetail().setDefault_Image(mPhotoPath);
                            handleImgElements(elementsBean, ll, TOUCH_BACK);
                        } else {
                            Glide.with(context).load(mPhotoPath).into(new ViewTarget<View, GlideDrawable>(back) {
                                @Override
                                public void onResourceReady(GlideDrawable picture, GlideAnimation<? super GlideDrawable> animation) {
                                    back.setBackgroundDrawable(picture.getCurrent());
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first row
     * returned by the query. The cursor is closed before the path is returned.
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri,
                                                   ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);

        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    /**
     * Saves the frame snapshot to the gallery off the main thread with
     * MyHelper.saveImageToGallery. onPostExecute removes the activity view from selfview, as the
     * permission-denied path does, and toasts success or failure.
     */
    class MyDownloadTask extends AsyncTask<Bitmap, Void, Boolean> {
        protected Boolean doInBackground(Bitmap... params) {
            Bitmap b = (Bitmap) params[0];
            boolean bool = MyHelper.saveImageToGallery(context, b);
            if (bool) {
                return true;
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            DiyItemActivity diyContext = ((DiyItemActivity) context);
            diyContext.selfview.removeView(diyContext.getActivityView());
            if (result) {
                ToastUtils.showShort("下载成功，请在相册查看");
            } else {
                ToastUtils.showShort("下载失败");
            }
        }
    }

}
