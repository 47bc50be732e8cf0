/*
 * Draws a horizontal strip of 22 equal-width colour swatches and outlines the swatch whose colour
 * equals the current selection. When a finger lifts, the swatch under its x position becomes the
 * selection, the listener hears of it, and the strip is redrawn. onTouch returns false, so every
 * touch also reaches onTouchEvent, which handles the press.
 */
package com.telvivia.bizhi1.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class ColorPicker extends View implements View.OnTouchListener {

    /**
     * Each entry is a decimal "r,g,b" triple, and "00" parses to 0. The 22 entries match the fixed
     * divisor used when drawing.
     */
    String[] colorStr = new String[]{
            "255,0,0","255,102,255","204,102,255","102,102,255","0,0,255",
            "0,64,128","0,128,255","102,204,255","102,255,255","102,255,102",
            "64,128,00","128,255,00","255,255,102","255,255,0","255,128,0",
            "255,255,128","255,255,255","230,230,230","179,179,179","124,124,124", "51,51,51", "0,0,0"
    };
    private int[] colorInt;
    private float colorWidth;

    private Paint paint;
    private Paint borderPaint;

    /**
     * Starts at 0, a fully transparent value that no opaque swatch equals, so nothing is outlined
     * until a colour is chosen or set.
     */
    int selectColor;

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    /**
     * Inflation from XML uses this constructor.
     */
    public ColorPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The 10-pixel stroke draws the selection outline over the swatch fill.
        borderPaint.setStrokeWidth(10);
        colorInt = new int[colorStr.length];
        for(int i = 0; i < colorStr.length; i++) {
            String[] rgb = colorStr[i].split(",");
            colorInt[i] = Color.rgb(Integer.parseInt(rgb[0]),Integer.parseInt(rgb[1]),Integer.parseInt(rgb[2]));
        }
        // The listener returns false, so it never consumes an event that onTouchEvent should see.
        setOnTouchListener(this);
    }

    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    public int getSelectColor() {
        return selectColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each swatch gets an equal share of the padded width. For example, a width of 440 with no
        // padding gives 20 pixels per swatch. This value is also used to map touches back to
        // swatches.
        colorWidth = (getWidth()-getPaddingLeft()-getPaddingRight()) * 1.0f / 22.0f;

        for(int i = 0; i < colorInt.length; i++) {
            int color = colorInt[i];
            // Swatch i spans from i times the width to (i+1) times the width, measured from the
            // view's left edge.
            RectF rectF = new RectF(colorWidth * i, getPaddingTop(), colorWidth*i + colorWidth, getMeasuredHeight()+getPaddingTop());
            paint.setColor(color);
            canvas.drawRect(rectF, paint);
            // The match is by exact int, so a colour set from outside the palette outlines
            // nothing. The outline sits 5 pixels inside the swatch.
            if(selectColor == color) {
                RectF selectF = new RectF(colorWidth * i, 5 +getPaddingTop(), colorWidth*i + colorWidth - 5, getMeasuredHeight() - 5 - getPaddingBottom());
                borderPaint.setColor(Color.BLACK);
                canvas.drawRect(selectF, borderPaint);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public interface OnSelectColorListener {

        void colorSelect(int color);
    }

   OnSelectColorListener onSelectColorListener;

    public void setOnSelectColorListener(OnSelectColorListener onSelectColorListener) {
        this.onSelectColorListener = onSelectColorListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            // The x position is divided by the swatch width and truncated. With 20-pixel swatches,
            // x = 45 gives 2.25 and so index 2.
            int index = (int) (event.getX() / colorWidth);
            // a release outside the color strip selects the nearest end
            index = Math.max(0, Math.min(index, colorInt.length - 1));
            selectColor = colorInt[index];
            if(onSelectColorListener != null) {
                onSelectColorListener.colorSelect(selectColor);
            }
            invalidate();
        }
        super.onTouchEvent(event);
        // the press is taken whether or not the view is clickable, so its release comes here
        return true;
    }
}
