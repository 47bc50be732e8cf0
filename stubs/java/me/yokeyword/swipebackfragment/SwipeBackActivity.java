// Stand-in for SwipeBackFragment (me.yokeyword.swipebackfragment): see SwipeBackLayout.
package me.yokeyword.swipebackfragment;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/** An AppCompatActivity that a swipe from the left edge closes (see SwipeBackLayout). */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) swipeBackLayout = new SwipeBackLayout(this);
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().enabled = enable;
    }

    public void setEdgeLevel(SwipeBackLayout.EdgeLevel level) {
        getSwipeBackLayout().setEdgeLevel(level);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getSwipeBackLayout().onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }
}
