/*
 * Renders a reduced preview of the reader's current page on one of several backgrounds. The
 * modeType constructor pulls the page size, font metrics, typeface and current page lines from the
 * shared XiaoPageFactory, scaling each by 0.7. It then has setmCurPageBitmap build the background
 * bitmap and pick the matching text color. onDraw paints that bitmap and then the lines over it.
 * Only the modeType constructor runs init; the other constructors leave the paint, lines and
 * bitmap unset, so onDraw depends on init having run.
 */
package com.telvivia.bizhi1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.utils.XiaoBitmapUtil;
import com.telvivia.bizhi1.utils.XiaoConfig;
import com.telvivia.bizhi1.utils.XiaoPageFactory;

import java.util.ArrayList;
import java.util.List;

public class XiaoBgPageView extends View {

    Context mContext;

    /**
     * Background choice handed to setmCurPageBitmap: 0 or any unlisted value gives the paper
     * texture, and 1 to 4 give solid colors.
     */
    int modeType;
    XiaoPageFactory xiaoPageFactory;
    int mWidth;
    int mHeight;
    Bitmap mCurPageBitmap;
    List<String> m_lines;

    // 字体大小
    float m_fontSize;
    Paint mPaint;

    float lineSpace;
    float charSpace;
    float measureMarginWidth;
    float marginHeight;

    public int getBgColor() {
        return bgColor;
    }

    public int getBgType() {
        return bgType;
    }

    public int getPaintColor() {
        return paintColor;
    }

    int paintColor;
    int bgColor;
    /**
     * Color resource id of the chosen solid background, or 0 when the paper texture is used;
     * bgColor is resolved from it.
     */
    int bgType;
    XiaoConfig xiaoConfig;

    public XiaoBgPageView(Context context, int modeType) {
        this(context,null,0);
        // modeType is set only after the delegated constructor returns, and init reads it, so this
        // assignment must stay before init().
        this.modeType=modeType;
        init();
    }

    public XiaoBgPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public XiaoBgPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        xiaoPageFactory=XiaoPageFactory.getInstance();
        xiaoConfig=XiaoConfig.getInstance();
    }

    private void init() {
        mWidth = xiaoPageFactory.getmWidth();
        mHeight = xiaoPageFactory.getmHeight();

        // Every metric is scaled by the same 0.7 factor as the bitmap in setmCurPageBitmap, so
        // text keeps its proportions in the smaller preview; for example, a 50 px font becomes 35
        // px.
        m_fontSize = xiaoPageFactory.getFontSize()*0.7f;
        lineSpace = xiaoPageFactory.getLineSpace()*0.7f;
        charSpace = xiaoPageFactory.getCharSpace()*0.7f;
        measureMarginWidth = xiaoPageFactory.getMeasureMarginWidth()*0.7f;
        marginHeight = xiaoPageFactory.getMarginHeight()*0.7f;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(m_fontSize);

        mPaint.setTypeface(xiaoPageFactory.getTypeface());

        // With no current page the list stays empty and onDraw paints only the background.
        if (xiaoPageFactory.getCurrentPage() == null) {
            m_lines = new ArrayList<>();
        } else {
            m_lines = xiaoPageFactory.getCurrentPage().getLines();
        }
        setmCurPageBitmap(modeType);
    }

    public void setmCurPageBitmap(int num) {

        // Sized to 0.7 of the page, so 1080 by 1920 gives 756 by 1344. Only the solid-color cases
        // keep this bitmap; the paper cases replace it.
        Bitmap bitmap= Bitmap.createBitmap((int)(mWidth*0.7f),(int)(mHeight*0.7f), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        int fontColor;
        Log.d("type", ""+num);

        switch (num) {
            case 0:
                bitmap = XiaoBitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.xiao_paper,
                        mWidth, mHeight);
                // The decoded resource is copied into a mutable ARGB_8888 bitmap; the paper image
                // uses the full page size as its sampling target, not the 0.7 size.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                fontColor = mContext.getResources().getColor(R.color.read_font_default);
                bgType = 0;
                break;
            case 1:
                canvas.drawColor(mContext.getResources().getColor(R.color.read_bg_1));
                fontColor = mContext.getResources().getColor(R.color.read_font_1);
                bgType = R.color.read_bg_1;
                break;
            case 2:
                canvas.drawColor(mContext.getResources().getColor(R.color.read_bg_2));
                fontColor = mContext.getResources().getColor(R.color.read_font_2);
                bgType = R.color.read_bg_2;
                break;
            // Mode 3 uses the read_bg_4 and read_font_4 pair, and mode 4 uses the read_bg_3 pair.
            case 3:
                canvas.drawColor(mContext.getResources().getColor(R.color.read_bg_4));
                fontColor = mContext.getResources().getColor(R.color.read_font_4);
                bgType = R.color.read_bg_4;
                break;
            case 4:
                canvas.drawColor(mContext.getResources().getColor(R.color.read_bg_3));
                fontColor = mContext.getResources().getColor(R.color.read_font_3);
                bgType = R.color.read_bg_3;
                break;
            default:
                bitmap = XiaoBitmapUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.xiao_paper,
                        mWidth, mHeight);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                fontColor = mContext.getResources().getColor(R.color.read_font_default);
                bgType = 0;
                break;
        }
        // A bgType of 0 marks the paper texture, so its representative color comes from
        // read_bg_default instead of resolving 0 as a resource.
        bgColor = bgType == 0 ? mContext.getResources().getColor(R.color.read_bg_default)
                : mContext.getResources().getColor(bgType);
        paintColor = fontColor;
        // setColor needs mPaint, so this method must only run after init has created it.
        mPaint.setColor(fontColor);

        mCurPageBitmap = bitmap;

        // postInvalidate lets this be called from a non-UI thread as well.
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mCurPageBitmap, 0f, 0f, null);

        if( m_lines.size() == 0)
            return;

        // The baseline advances before each line, so the first baseline sits one line height below
        // the top margin: with scaled margin 28, font 35 and spacing 14 it lands at 77.
        float y =  marginHeight;

        for (String line : m_lines) {
            y += m_fontSize + lineSpace;

            float x = measureMarginWidth;
            for (int i = 0; i < line.length(); i++) {
                // Drawing one character at a time lets charSpace be added after each glyph's
                // measured width.
                String word = "" + line.charAt(i);

                canvas.drawText(word, x, y, mPaint);

                x += mPaint.measureText(word) + charSpace;
            }
        }

    }
}
