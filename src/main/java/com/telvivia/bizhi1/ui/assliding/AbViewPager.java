/*
 * Extends ViewPager with a switch. When it is off, both touch hooks return false, so drags are
 * neither taken from the pages nor move the pager, while setCurrentItem still works.
 */
package com.telvivia.bizhi1.ui.assliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; pages can still be set in code.
 */
public class AbViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public AbViewPager(Context context) {
        super(context);
    }

    public AbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, the touch goes on to the page's own views.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
