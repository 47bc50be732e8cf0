// Stand-in for SwipeBackFragment (me.yokeyword.swipebackfragment), which no registry serves: only
// the members this app calls, written from its callers.
package me.yokeyword.swipebackfragment;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Watches the activity's touches: a swipe that starts at the left edge and goes right over a
 * third of the screen, more across than down, finishes the activity.
 */
public class SwipeBackLayout {
    public static final int EDGE_LEFT = 1;

    public enum EdgeLevel {MAX, MIN, MED}

    private final Activity activity;
    private int edgeOrientation = EDGE_LEFT;
    private EdgeLevel edgeLevel = EdgeLevel.MED;
    boolean enabled = true;
    private float downX = -1;
    private float downY;

    public SwipeBackLayout(Activity activity) {
        this.activity = activity;
    }

    public void setEdgeOrientation(int orientation) {
        edgeOrientation = orientation;
    }

    public void setEdgeLevel(EdgeLevel level) {
        edgeLevel = level;
    }

    private float edgeWidth() {
        float width = activity.getResources().getDisplayMetrics().widthPixels;
        if (edgeLevel == EdgeLevel.MAX) return width / 2;
        if (edgeLevel == EdgeLevel.MED) return width / 4;
        return 20 * activity.getResources().getDisplayMetrics().density;
    }

    void onTouch(MotionEvent ev) {
        if (!enabled || edgeOrientation != EDGE_LEFT) return;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() <= edgeWidth() ? ev.getX() : -1;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (downX >= 0 && dx > activity.getResources().getDisplayMetrics().widthPixels / 3f
                        && dx > 2 * Math.abs(ev.getY() - downY)) {
                    activity.finish();
                }
                downX = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downX = -1;
                break;
            default:
                break;
        }
    }
}
