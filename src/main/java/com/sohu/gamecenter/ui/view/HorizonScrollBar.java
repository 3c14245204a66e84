/*
 * Draws a marker one slot wide over a bar split into equal slots, one per point, and slides it
 * with a Scroller. scrollToPoint starts the slide, computeScroll keeps it going by invalidating
 * each frame, and onDraw takes the Scroller's position during a slide and the current point's slot
 * otherwise. mCurrentPoint is set to the target when the slide starts.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.sohu.gamecenter.R;

/**
 * The scroll indicator under the tabs of HorizonScrollTabWidget: the bar is split into
 * {@code pointCount} equal slots and a marker covers the current one. Points are 1-based.
 */
public class HorizonScrollBar extends View {

    /** Told when the marker starts and ends moving to a point. */
    public interface OnScrollListener {
        void onScrollStart(int startPosition);

        void onScrollEnd(int endPosition);
    }

    private static final int SCROLL_DURATION = 250;

    private int mPointCount;
    private int mCurrentPoint;
    private Scroller mScroller;
    private Paint mPaint;
    private OnScrollListener mListener;

    public HorizonScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizonScrollBar);
        // Read by index in the styleable's order; with nothing set the bar has one point, with the
        // marker on it.
        mPointCount = a.getInt(0, 1);
        mCurrentPoint = a.getInt(1, 1);
        a.recycle();
        mScroller = new Scroller(context);
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    public void setScrollPointCount(int count) {
        mPointCount = Math.max(1, count);
        // Shrinking below the current point moves it to the last one: current 4, count 3 gives 3.
        if (mCurrentPoint > mPointCount) {
            mCurrentPoint = mPointCount;
        }
        invalidate();
    }

    /** Moves the marker to the point at once. */
    public void setCurrentScrollPoint(int point) {
        if (point < 1 || point > mPointCount) {
            return;
        }
        // A slide stopped here never reports onScrollEnd.
        mScroller.forceFinished(true);
        mCurrentPoint = point;
        invalidate();
    }

    /** Slides the marker from where it is to the point. */
    public void scrollToPoint(int point) {
        if (point < 1 || point > mPointCount || point == mCurrentPoint) {
            return;
        }
        int slot = getSlotWidth();
        // Read before forceFinished, so a slide cut short starts from where the marker was last
        // drawn.
        int from = markerLeft();
        // Example: width 480 and 3 points give slots of 160, so point 3 starts at 320.
        int to = (point - 1) * slot;
        int start = mCurrentPoint;
        mCurrentPoint = point;
        mScroller.forceFinished(true);
        mScroller.startScroll(from, 0, to - from, 0, SCROLL_DURATION);
        if (mListener != null) {
            mListener.onScrollStart(start);
        }
        invalidate();
    }

    private int getSlotWidth() {
        // Integer division leaves the leftover pixels at the right end uncovered.
        return getWidth() / Math.max(1, mPointCount);
    }

    private int markerLeft() {
        if (!mScroller.isFinished()) {
            return mScroller.getCurrX();
        }
        return (mCurrentPoint - 1) * getSlotWidth();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            invalidate();
            // computeScrollOffset still returns true on the step that ends the slide, so the end
            // is reported once, with the target point.
            if (mScroller.isFinished() && mListener != null) {
                mListener.onScrollEnd(mCurrentPoint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = markerLeft();
        canvas.drawRect(left, 0, left + getSlotWidth(), getHeight(), mPaint);
    }
}
