/*
 * Draws a 3 x 3 grid of dots, numbered 0 to 8 row by row, in the largest centred square that fits
 * the view. Touch events call hit, which appends each dot the finger comes near to the dots list.
 * onDraw reads that list to draw the joining lines, a line to the finger and the coloured dots.
 * ACTION_DOWN clears the previous stroke, and ACTION_UP hands the listener a copy of the list.
 */
package com.telvivia.bizhi1.passwordset;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine dots in a 3 x 3 grid. The user connects them with one stroke; when the finger lifts the
 * listener gets the dots in the order they were joined. setWrong shows the stroke in red until
 * the next one begins.
 */
public class PatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(List<Integer> dots);
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> dots = new ArrayList<>();
    private OnPatternListener listener;
    private boolean wrong;
    /**
     * -1 means no line to the finger is drawn; these are set only while moving.
     */
    private float touchX = -1;
    private float touchY = -1;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setWrong() {
        wrong = true;
        invalidate();
    }

    public void clearPattern() {
        dots.clear();
        wrong = false;
        invalidate();
    }

    private float cell() {
        // Side of one grid cell, a third of the shorter side of the view: 900 x 1200 gives 300.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /** Centre of dot i, in this view's coordinates. */
    float dotX(int i) {
        // Margin plus the centre of the dot's column: in a 900 x 1200 view, dot 5 (column 2, row
        // 1) has x = 0 + 2.5 * 300 = 750 and y = 150 + 1.5 * 300 = 600.
        return (getWidth() - 3 * cell()) / 2 + (i % 3 + 0.5f) * cell();
    }

    float dotY(int i) {
        return (getHeight() - 3 * cell()) / 2 + (i / 3 + 0.5f) * cell();
    }

    private void hit(float x, float y) {
        for (int i = 0; i < 9; i++) {
            // A dot is joined when the touch comes within a third of a cell of its centre (100 px
            // for 300-px cells); a dot already joined is not added again.
            if (!dots.contains(i) && Math.hypot(x - dotX(i), y - dotY(i)) < cell() / 3) {
                dots.add(i);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke wipes out the old one and its red state before the first hit.
                clearPattern();
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                hit(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                touchX = touchY = -1;
                // The listener gets a copy, so clearPattern on the next stroke cannot change the
                // list it holds; a stroke that joined no dot reports nothing.
                if (listener != null && !dots.isEmpty()) listener.onPatternDetected(new ArrayList<>(dots));
                break;
            default:
                // Other actions, such as a cancel, only drop the line to the finger; the joined
                // dots stay drawn.
                touchX = touchY = -1;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = wrong ? 0xffe53935 : 0xff007aff;
        linePaint.setColor(color);
        for (int i = 1; i < dots.size(); i++) {
            canvas.drawLine(dotX(dots.get(i - 1)), dotY(dots.get(i - 1)), dotX(dots.get(i)), dotY(dots.get(i)), linePaint);
        }
        if (!dots.isEmpty() && touchX >= 0) {
            int last = dots.get(dots.size() - 1);
            canvas.drawLine(dotX(last), dotY(last), touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            dotPaint.setColor(dots.contains(i) ? color : 0xffc7c7cc);
            canvas.drawCircle(dotX(i), dotY(i), cell() / 8, dotPaint);
        }
    }
}
