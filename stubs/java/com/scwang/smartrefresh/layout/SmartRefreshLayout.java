// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
// only the members this app calls, written from its callers.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view. Pulled down while the content is at its top, it shows the header and
 * calls onRefresh once released past the header's height (60 dp); pulled up at the content's end
 * (when load-more is enabled), the footer and onLoadMore, past the same distance. finishRefresh / finishLoadMore put the content back.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private int headerHeight;
    private int footerHeight;
    private float downY;
    private float offset;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = footerHeight = dp(60);
        header = headerCreator != null ? headerCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        footer = footerCreator != null ? footerCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        addView(header.getView());
        addView(footer.getView());
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header.getView() && child != footer.getView()) content = child;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (content != null) {
            content.measure(widthMeasureSpec, heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) height = content.getMeasuredHeight();
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = content.getMeasuredWidth();
        }
        header.getView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footer.getView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        int dy = (int) offset;
        if (content != null) content.layout(0, dy, w, h + dy);
        header.getView().layout(0, dy - headerHeight, w, dy);
        footer.getView().layout(0, h + dy, w, h + dy + footerHeight);
    }

    /**
     * Offsets are applied at once by relaying out, with no animation. SmartRefreshLayout itself
     * animates the content between offsets, so here a release, finishRefresh or finishLoadMore
     * snaps the content into place instead of sliding it there.
     */
    private void setOffset(float value) {
        offset = value;
        requestLayout();
        invalidate();
    }

    private boolean atTop() {
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean atEnd() {
        return content == null || !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loading) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && atTop() && refreshListener != null) return true;
            if (dy < -touchSlop && atEnd() && enableLoadMore && loadMoreListener != null) return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loading) return false;
        float dy = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy > 0 && !atTop() || dy < 0 && !(atEnd() && enableLoadMore)) dy = 0;
                setOffset(dy);
                if (dy > 0) header.onStateChanged(dy >= headerHeight ? 1 : 0);
                if (dy < 0) footer.onStateChanged(-dy >= Math.min(footerHeight, headerHeight) ? 1 : 0);
                return true;
            case MotionEvent.ACTION_UP:
                if (offset >= headerHeight && refreshListener != null) {
                    refreshing = true;
                    header.onStateChanged(2);
                    setOffset(headerHeight);
                    refreshListener.onRefresh(this);
                } else if (-offset >= Math.min(footerHeight, headerHeight) && enableLoadMore && loadMoreListener != null) {
                    loading = true;
                    footer.onStateChanged(2);
                    setOffset(-footerHeight);
                    loadMoreListener.onLoadMore(this);
                } else {
                    setOffset(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setOffset(0);
                return true;
            default:
                return true;
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setFooterHeight(float heightDp) {
        footerHeight = dp(heightDp);
        requestLayout();
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        header.onStateChanged(0);
        setOffset(0);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        footer.onStateChanged(0);
        setOffset(0);
        return this;
    }
}
