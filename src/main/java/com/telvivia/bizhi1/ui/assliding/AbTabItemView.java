/*
 * Builds a bottom tab as a vertical, centred LinearLayout holding one single-line TextView. init
 * sets the index and the title, and the setters style the text and background. Icons and their
 * bounds are stored apart, and both setters call applyDrawables, so either may be called first and
 * the other's last values are applied again.
 */
package com.telvivia.bizhi1.ui.assliding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One bottom tab: its title with its icon above, and the index AbBottomTabView switches to when
 * it is tapped. Text size and icon bounds are in pixels.
 */
public class AbTabItemView extends LinearLayout {

    private int mIndex;
    private final TextView mTextView;
    /**
     * Ordered left, top, right, bottom, as setCompoundDrawables takes them. It starts as four
     * nulls, so no icon shows before setTabCompoundDrawables.
     */
    private Drawable[] mDrawables = new Drawable[4];
    private int mBoundsLeft;
    private int mBoundsTop;
    private int mBoundsRight;
    private int mBoundsBottom;

    public AbTabItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine();
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(int index, String text) {
        mIndex = index;
        mTextView.setText(text);
    }

    public int getIndex() {
        return mIndex;
    }

    public void setTabTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setTabTextSize(int size) {
        // Pixels, so the size is not scaled by the user's font-size setting.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTabBackgroundResource(int resid) {
        setBackgroundResource(resid);
    }

    public void setTabBackgroundDrawable(Drawable d) {
        setBackground(d);
    }

    /** The icons around the title; with bounds set, each is drawn in them, else at its own size. */
    public void setTabCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mDrawables = new Drawable[]{left, top, right, bottom};
        applyDrawables();
    }

    public void setTabCompoundDrawablesBounds(int left, int top, int right, int bottom) {
        mBoundsLeft = left;
        mBoundsTop = top;
        mBoundsRight = right;
        mBoundsBottom = bottom;
        applyDrawables();
    }

    private void applyDrawables() {
        // Bounds count only when both width and height are positive. For example, the default
        // 0,0,0,0, or left 40 with right 40, falls back to each icon's intrinsic size.
        boolean hasBounds = mBoundsRight > mBoundsLeft && mBoundsBottom > mBoundsTop;
        for (Drawable d : mDrawables) {
            if (d == null) continue;
            if (hasBounds) d.setBounds(mBoundsLeft, mBoundsTop, mBoundsRight, mBoundsBottom);
            else d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        // setCompoundDrawables draws each icon within the bounds already set on it, which is why
        // they are set just above.
        mTextView.setCompoundDrawables(mDrawables[0], mDrawables[1], mDrawables[2], mDrawables[3]);
    }
}
