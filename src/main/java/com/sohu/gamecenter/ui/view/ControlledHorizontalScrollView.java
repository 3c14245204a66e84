/*
 * A HorizontalScrollView whose drag scrolling can be switched off. With DISLIDEABLE, onTouchEvent
 * returns false without calling the superclass, so touches do not scroll it; SLIDEABLE, the
 * default, keeps the normal behaviour.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ControlledHorizontalScrollView extends HorizontalScrollView {
    public enum Scroll {
        SLIDEABLE, DISLIDEABLE
    }

    public Scroll mScrllState = Scroll.SLIDEABLE;

    public ControlledHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ControlledHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlledHorizontalScrollView(Context context) {
        this(context, null);
    }

    public void setScrollState(Scroll state) {
        mScrllState = state;
    }

    /**
     * Returning false also reports the touch as unhandled.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrllState == Scroll.DISLIDEABLE ? false : super.onTouchEvent(ev);

    }
}
