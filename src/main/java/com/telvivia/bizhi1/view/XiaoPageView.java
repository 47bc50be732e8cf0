package com.telvivia.bizhi1.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.utils.XiaoPageFactory;

/**
 * The page the reader draws into. It holds two bitmaps of the page factory's size: the page shown
 * (cur) and, during a turn, the page turned to (next). A tap or a drag on the right turns forward,
 * on the left back, a tap in the middle calls center(); the reader's TouchListener moves the
 * factory and says whether the turn stays in the chapter. Mode 0 slides the pages side by side,
 * mode 1 covers one with the other; the mode is kept for the next reading.
 */
public class XiaoPageView extends View {

    public interface TouchListener {
        void center();

        Boolean prePage();

        Boolean nextPage();

        void cancel();

        void showAutoView();

        void hideAutoView();
    }

    private static final String PAGE_MODE_KEY = "pageMode";
    private static final long TURN_MS = 300;

    private final int mWidth;
    private final int mHeight;
    private Bitmap mCurPage;
    private Bitmap mNextPage;
    private int mBgColor;
    private int mPageMode;
    private TouchListener mTouchListener;
    private final int mTouchSlop;
    private final SharedPreferences sp;

    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /** -1 back, 1 forward, 0 no turn under way. */
    private int mDirection;
    /** How far the turning page has moved: 0 at rest, -width (forward) or width (back) when done. */
    private float mOffset;
    private ValueAnimator mAnimator;

    public XiaoPageView(Context context) {
        this(context, null);
    }

    public XiaoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        XiaoPageFactory factory = XiaoPageFactory.getInstance();
        mWidth = factory != null ? factory.getmWidth() : getResources().getDisplayMetrics().widthPixels;
        mHeight = factory != null ? factory.getmHeight() : getResources().getDisplayMetrics().heightPixels;
        mCurPage = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mNextPage = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mBgColor = getResources().getColor(R.color.read_bg_default);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        sp = context.getSharedPreferences("xiaoConfig", Context.MODE_PRIVATE);
        mPageMode = sp.getInt(PAGE_MODE_KEY, 0);
    }

    public Bitmap getCurPage() {
        return mCurPage;
    }

    public Bitmap getNextPage() {
        return mNextPage;
    }

    public void setBgColor(int color) {
        mBgColor = color;
        invalidate();
    }

    public void setPageMode(int pageMode) {
        mPageMode = pageMode;
        sp.edit().putInt(PAGE_MODE_KEY, pageMode).apply();
    }

    public int getPageMode() {
        return mPageMode;
    }

    public void setTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    /** Stops any turn under way and shows the current page. */
    public void clearMovement() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mDragging = false;
        mDirection = 0;
        mOffset = 0;
        invalidate();
    }

    /** Turns forward, as a tap on the right does. */
    public void slideNextPage() {
        if (startTurn(1)) finishTurn(true);
    }

    /** Asks the reader for the turn; true when it is to be shown. */
    private boolean startTurn(int direction) {
        if (mAnimator != null) mAnimator.end();
        if (mTouchListener == null || XiaoPageFactory.getStatus() != XiaoPageFactory.Status.FINISH) return false;
        Boolean turned = direction > 0 ? mTouchListener.nextPage() : mTouchListener.prePage();
        if (turned == null || !turned) return false;
        mDirection = direction;
        mOffset = 0;
        return true;
    }

    /** Moves the page to its end (done) or back to rest (cancelled), then shows the result. */
    private void finishTurn(final boolean done) {
        final int direction = mDirection;
        float target = done ? -direction * mWidth : 0;
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(TURN_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (done) {
                    Bitmap shown = mNextPage;
                    mNextPage = mCurPage;
                    mCurPage = shown;
                } else if (mTouchListener != null) {
                    mTouchListener.cancel();
                }
                mDirection = 0;
                mOffset = 0;
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (XiaoPageFactory.getReadStatus() == XiaoPageFactory.AutoReadStatus.RUNNING) return true;
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    if (!startTurn(x < mDownX ? 1 : -1)) mDirection = 0;
                }
                if (mDirection != 0) {
                    float dx = x - mDownX;
                    mOffset = mDirection > 0 ? Math.min(0, dx) : Math.max(0, dx);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (XiaoPageFactory.getReadStatus() == XiaoPageFactory.AutoReadStatus.RUNNING) {
                    if (mTouchListener != null) mTouchListener.showAutoView();
                } else if (mDragging) {
                    if (mDirection != 0) finishTurn(Math.abs(mOffset) > mWidth / 8f);
                } else if (mDownX < getWidth() / 3f) {
                    if (startTurn(-1)) finishTurn(true);
                } else if (mDownX > getWidth() * 2 / 3f) {
                    if (startTurn(1)) finishTurn(true);
                } else if (mTouchListener != null) {
                    mTouchListener.center();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && mDirection != 0) finishTurn(false);
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBgColor);
        if (mDirection == 0) {
            canvas.drawBitmap(mCurPage, 0, 0, null);
            return;
        }
        if (mPageMode == 0) {
            // Side by side: the page left and the page turned to move together.
            canvas.drawBitmap(mCurPage, mOffset, 0, null);
            canvas.drawBitmap(mNextPage, mOffset + mDirection * mWidth, 0, null);
        } else if (mDirection > 0) {
            // Cover, forward: the page left slides off over the next one.
            canvas.drawBitmap(mNextPage, 0, 0, null);
            canvas.drawBitmap(mCurPage, mOffset, 0, null);
        } else {
            // Cover, back: the earlier page slides in over the one left.
            canvas.drawBitmap(mCurPage, 0, 0, null);
            canvas.drawBitmap(mNextPage, mOffset - mWidth, 0, null);
        }
    }
}
