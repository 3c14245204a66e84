package com.sohu.gamecenter.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * MainActivity's slide menu container. Its children (the menu) are laid out in a row just right of
 * the screen; screen 0 keeps them out of sight, screen 1 slides them in so that they cover all but
 * the left fifth, where a touch closes the menu (MainActivity.dispatchTouchEvent).
 */
public class SlidingMenuView extends ViewGroup {

    private static final int SNAP_DURATION = 300;

    private final Scroller mScroller;
    private int mCurrentScreen;

    public SlidingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    private int menuWidth(int width) {
        return width - width / 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
        }
        if (changed && mScroller.isFinished()) {
            scrollTo(screenScrollX(mCurrentScreen), 0);
        }
    }

    private int screenScrollX(int screen) {
        return screen == 0 ? 0 : menuWidth(getWidth());
    }

    /** Slides to screen 0 (menu hidden) or 1 (menu shown). */
    public void snapToScreen(int whichScreen) {
        mCurrentScreen = Math.max(0, Math.min(1, whichScreen));
        int delta = screenScrollX(mCurrentScreen) - getScrollX();
        mScroller.forceFinished(true);
        mScroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hidden part lets touches through to the tabs below; the shown menu takes its own.
        return mCurrentScreen == 1 && event.getX() >= getWidth() / 5;
    }
}
