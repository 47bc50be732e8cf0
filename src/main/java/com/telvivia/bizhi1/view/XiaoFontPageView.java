/*
 * Provides an adjustable preview of the reading page for font settings: size, character and line
 * spacing, color, typeface, and simplified or traditional script. init copies the current settings
 * and page text from the shared XiaoPageFactory and XiaoConfig, and scales the full-screen
 * background to 96% width and half height. It then derives the visible text area, the centering
 * margin and the lines per page, and lays out the first page. Each change method updates one
 * setting, recomputes whichever of line count and margin depend on it, relays out the text with
 * getNextLines and requests a redraw. The getters expose the current edited values.
 */
package com.telvivia.bizhi1.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.utils.XiaoConfig;
import com.telvivia.bizhi1.utils.XiaoPageFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class XiaoFontPageView extends View {

    /**
     * Bounds of the linear ranges that the change methods map a 0 to 100 progress value onto.
     */
    public static final float MIN_FONT_SIZE = 30;
    public static final float MAX_FONT_SIZE = 100;

    public static final float MIN_LINE_SPACE = 0f;
    public static final float MAX_LINE_SPACE = 50f;

    public static final float MIN_CHAR_SPACE = 0f;
    public static final float MAX_CHAR_SPACE = 30f;

    public int getFontColor() {
        return fontColor;
    }

    public boolean isFontF() {
        return isFontF;
    }

    int fontColor;

    /**
     * True while mText holds the traditional-script form.
     */
    boolean isFontF;

    public float getFontSize() {
        return m_fontSize;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public float getCharSpace() {
        return charSpace;
    }

    public String getTypefacePath() {
        return typefacePath;
    }

    String typefacePath;
    float charSpace;

    Context mContext;

    XiaoPageFactory xiaoPageFactory;
    int mScreenWidth;
    int mScreenHeight;

    int mWidth;
    int mHeight;

    float marginWidth;
    float marginHeight;
    /**
     * Text area inside the scaled page after removing marginWidth and marginHeight on each side.
     */
    float mVisibleWidth;
    float mVisibleHeight;

    /**
     * Full page text; the script conversions rewrite it in place, so each switch converts the
     * already converted text.
     */
    String mText = "";
    Bitmap fullScreenBitmap;
    Bitmap mCurPageBitmap;

    List<String> m_lines;

    // 字体大小
    float m_fontSize;
    Paint mPaint;

    float lineSpace;
    int mLineCount; // 每页可以显示的行数

    Typeface typeface;
    /**
     * Horizontal and vertical scale applied to the full-screen background for the preview.
     */
    float wScale=0.96f;
    float hScale=0.5f;
    float measureMarginWidth;
    XiaoConfig xiaoConfig;


    public XiaoFontPageView(Context context) {
        this(context, null,0);
    }

    public XiaoFontPageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public XiaoFontPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        xiaoPageFactory=XiaoPageFactory.getInstance();
        xiaoConfig=XiaoConfig.getInstance();
        init();
    }
    private void init() {
        mScreenWidth = xiaoPageFactory.getmWidth();
        mScreenHeight = xiaoPageFactory.getmHeight();

        m_fontSize = xiaoPageFactory.getFontSize();
        fontColor=xiaoPageFactory.getTextColor();
        typefacePath=xiaoConfig.getTypefacePath();
        typeface=xiaoPageFactory.getTypeface();
        charSpace=xiaoPageFactory.getCharSpace();
        isFontF=xiaoPageFactory.isFontF();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(m_fontSize);
        mPaint.setColor(fontColor);
        mPaint.setTypeface(typeface);

        mText = xiaoPageFactory.getPageContent().toString();
        fullScreenBitmap= xiaoPageFactory.getBgBitmap();
        Matrix matrix = new Matrix();
        matrix.preScale(wScale, hScale);
        // Creates a scaled copy of the top-left screen-sized region, about 1037 by 960 for a 1080
        // by 1920 screen; Bitmap.createBitmap throws IllegalArgumentException if the background is
        // smaller than the screen.
        mCurPageBitmap=Bitmap.createBitmap(fullScreenBitmap, 0, 0, mScreenWidth, mScreenHeight, matrix, false);

        // Layout below uses these scaled sizes, while the text metrics stay unscaled.
        mWidth =mCurPageBitmap.getWidth();
        mHeight =mCurPageBitmap.getHeight();
        lineSpace=xiaoPageFactory.getLineSpace();
        marginHeight = xiaoPageFactory.getMarginHeight();
        marginWidth =xiaoPageFactory.getMarginWidth();


        mVisibleWidth = mWidth -  marginWidth * 2;
        mVisibleHeight = mHeight - marginHeight * 2;

        // Both must run before getNextLines, which reads mLineCount to know when to stop.
        measureMarginWidth();
        calculateLineCount();

        m_lines = getNextLines();
    }

    public void changeFontColor(int color) {
        fontColor=color;
        mPaint.setColor(color);
        postInvalidate();
    }
    public void changeTypeface(String typefacePath) {
        this.typefacePath=typefacePath;
        typeface=xiaoConfig.getTypeface(typefacePath);
        mPaint.setTypeface(typeface);
        calculateLineCount();
        measureMarginWidth();
        m_lines = getNextLines();
        postInvalidate();
    }
    // Centers the text horizontally by splitting the leftover width evenly on both sides
    private void measureMarginWidth() {
        float wordWidth = mPaint.measureText("　");
        // Example: a visible width of 1000, a full-width space of 48 and a charSpace of 10 give
        // cells of 58; 1000 % 58 is 14, so left is (14 + 10) / 2 = 12, added to marginWidth.
        // Adding charSpace accounts for the unused gap after the last character in a row.
        float interval=mVisibleWidth%(wordWidth+charSpace);
        float left  =(interval+charSpace)/2;
        measureMarginWidth=marginWidth+left;
    }
    /**
     *
     计算每页可以显示的行数
     */
    private void calculateLineCount() {
        // Truncates toward zero: a visible height of 800 with font 65 and line space 17.5 gives
        // 800 / 82.5 = 9.7, so 9 lines.
        mLineCount = (int) (mVisibleHeight / (m_fontSize + lineSpace));

    }
    public void changeFontSize(int progress) {
        // Maps progress linearly onto 30 to 100, so progress 50 gives 65. Values outside 0 to 100
        // are not clamped.
        m_fontSize = MIN_FONT_SIZE + (MAX_FONT_SIZE-MIN_FONT_SIZE)
                *progress*1.0f / 100;
        mPaint.setTextSize(m_fontSize);
        calculateLineCount();
        measureMarginWidth();

        m_lines = getNextLines();
        postInvalidate();
    }

    public void changeCharSpace(int progress) {
        // Progress 50 gives 15. Only the margin and the wrapping depend on character spacing, so
        // the line count is left as it is.
        charSpace = MIN_CHAR_SPACE + (MAX_CHAR_SPACE-MIN_CHAR_SPACE) *progress*1.0f / 100;
        measureMarginWidth();

        m_lines = getNextLines();
        postInvalidate();
    }

    public void changeLineSpace(int progress) {
        // Progress 50 gives 25. Only the line count depends on it, so the margin is not
        // recomputed.
        lineSpace = MIN_LINE_SPACE + (MAX_LINE_SPACE-MIN_LINE_SPACE) *progress*1.0f / 100;

        calculateLineCount();

        m_lines = getNextLines();
        postInvalidate();
    }

    public void resetFont(){
        fontColor=getResources().getColor(R.color.font_color_black);
        mPaint.setColor(fontColor);
        typefacePath="font/Songti.ttf";
        typeface=xiaoConfig.getTypeface(typefacePath);
        mPaint.setTypeface(typeface);
        // Each default sits at 35% of its range: font 54.5, char space 10.5, line space 17.5.
        m_fontSize = MIN_FONT_SIZE + (MAX_FONT_SIZE-MIN_FONT_SIZE)
                *0.35f;
        mPaint.setTextSize(m_fontSize);
        charSpace = MIN_CHAR_SPACE + (MAX_CHAR_SPACE-MIN_CHAR_SPACE) *0.35f;
        lineSpace = MIN_LINE_SPACE + (MAX_LINE_SPACE-MIN_LINE_SPACE) *0.35f;
        calculateLineCount();
        measureMarginWidth();
        // changeFont2J also relays out and redraws, switching the text back to simplified script
        // and clearing isFontF.
        if(isFontF){
            changeFont2J();
        }else {
            m_lines = getNextLines();
            postInvalidate();
        }

        }

    public void changeFont2F(){
        isFontF=true;
        StringBuilder traditionStringBuilder = new StringBuilder();
        for (int i = 0; i < mText.length(); i++) {
            // Carriage returns and line feeds are copied unconverted so getNextLines still finds
            // its line breaks.
            if(mText.charAt(i)=='\r'){
                traditionStringBuilder.append('\r');
                continue;
            }else if(mText.charAt(i)=='\n'){
                traditionStringBuilder.append('\n');
                continue;
            }
            // A character whose conversion throws IOException is dropped from the result.
            try {
                traditionStringBuilder.append(JChineseConvertor.getInstance().s2t(mText.charAt(i)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mText = traditionStringBuilder.toString();
        m_lines = getNextLines();
        postInvalidate();
    }
    public void changeFont2J(){
        isFontF=false;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mText.length(); i++) {
            if(mText.charAt(i)=='\r'){
                builder.append('\r');
                continue;
            }else if(mText.charAt(i)=='\n'){
                builder.append('\n');
                continue;
            }
            try {
                builder.append(JChineseConvertor.getInstance().t2s(mText.charAt(i)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mText = builder.toString();
        m_lines = getNextLines();
        postInvalidate();
    }
    /**
     * Splits the text into the lines that fit on one page.
     */
    public List<String> getNextLines() {
        List<String> lines = new ArrayList<>();

        float width = 0;
        int begin = 0;

        String charWord = "";
        String line = "";

        // Scanning always restarts at the start of mText, so the result is only ever the first
        // page.
        for (int i = begin; i < mText.length(); i++) {

            charWord = "" + mText.charAt(i);
            // Only the two-character carriage-return plus line-feed sequence ends a line early; a
            // lone one of either is measured and placed like any other character. The pair on an
            // empty line adds nothing, so blank lines are dropped.
            if( charWord.equals("\r") && i<mText.length()-1
                    && (""+mText.charAt(i+1)).equals("\n") ){
                // skip the "\r\n" pair and end the current line
                i++;
                if(!line.isEmpty()){
                    lines.add(line);
                    width=0;
                    line="";
                }
            } else {
                // measure line's width and line count
                width += mPaint.measureText("" + charWord)+charSpace;

                // Greedy wrap: with cells of 58 and a visible width of 1000, 17 characters total
                // 986 and the 18th brings 1044, so it starts the next line and width restarts at
                // its own 58.
                if (width > mVisibleWidth) {
                    lines.add(line);
                    line="" + charWord;
                    width=0;
                    width +=mPaint.measureText("" + charWord)+charSpace;
                } else {
                    line += charWord;
                }
            }

            // Checked after every character so layout stops as soon as the page is full; a line
            // count of 0 stops after the first character and returns an empty list.
            if( lines.size() == mLineCount)
                break;

        }

        // The trailing partial line is kept only if the page still has room.
        if( ! line.isEmpty()  &&  lines.size() < mLineCount) {
            lines.add(line);
        }
        return lines;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size from the parent's specs with the full screen width and the scaled
        // background's height.
        setMeasuredDimension(mScreenWidth, mCurPageBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division centers the narrower scaled bitmap, which is drawn 5 px from the top
        // while text y starts at marginHeight.
        canvas.drawBitmap(mCurPageBitmap, (mScreenWidth-mWidth)/2, 5f, null);
        float y = marginHeight;

        for (int k = 0; k < m_lines.size(); k++) {

            // The same centering offset is added so the text lines up with the drawn bitmap.
            float x = measureMarginWidth+(mScreenWidth-mWidth)/2;
            // The baseline advances before drawing, placing the first line one line height below
            // marginHeight.
            y += m_fontSize + lineSpace;

            for (int i = 0; i < m_lines.get(k).length(); i++) {
                String word = "" + m_lines.get(k).charAt(i);
                canvas.drawText(word, x, y, mPaint);
                x += mPaint.measureText(word) + charSpace;
            }
        }
    }
}
