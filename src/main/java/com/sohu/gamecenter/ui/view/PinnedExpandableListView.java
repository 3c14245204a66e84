/*
 * Draws a header view that is not a child of the list over the top of an ExpandableListView, for
 * the group of the first visible row. The header is measured and laid out after the list's own
 * pass, then drawn after the children in dispatchDraw so it lies on top. configureHeaderView runs
 * after each layout and on each scroll: it asks the adapter for the header state of the first
 * visible row, lets the adapter fill the header, and moves the header up when the next group comes
 * near. An adapter that does not implement PinnedHeaderAdapter gets no header.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose current group header stays pinned at the top while its children scroll
 * under it; the next group header pushes it up.
 */
public class PinnedExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Adapter contract for the pinned header: 0 hides it, 1 shows it, 2 lets the next group header
     * push it up.
     */
    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * childPosition is -1 when the row is the group's own header row.
         */
        int getPinnedHeaderState(int groupPosition, int childPosition);

        void configurePinnedHeader(View header, int groupPosition, int childPosition);
    }

    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;

    public PinnedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnScrollListener call replaces this listener, and the header then stops
        // following the scroll.
        setOnScrollListener(this);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // The top fading edge is drawn after dispatchDraw, so it would shade the pinned
            // header.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs; the size is kept for the layout calls below.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            // Called here as well, so the header matches the rows after a layout and not only
            // after a scroll.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /** Shows, hides or pushes up the pinned header for the item at the given flat position. */
    public void configureHeaderView(int firstVisiblePosition) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter)
                || adapter.getGroupCount() == 0) {
            mHeaderVisible = false;
            return;
        }
        long packed = getExpandableListPosition(firstVisiblePosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
        int childPosition = ExpandableListView.getPackedPositionChild(packed);
        // A flat position with no group, such as a list header view, unpacks to group -1.
        if (groupPosition < 0) {
            mHeaderVisible = false;
            return;
        }
        PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
        switch (pinnedAdapter.getPinnedHeaderState(groupPosition, childPosition)) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE:
                mHeaderVisible = false;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                pinnedAdapter.configurePinnedHeader(mHeaderView, groupPosition, childPosition);
                // Puts the header back at the top after it was pushed up.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                }
                mHeaderVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                pinnedAdapter.configurePinnedHeader(mHeaderView, groupPosition, childPosition);
                View firstView = getChildAt(0);
                int y = 0;
                if (firstView != null && firstView.getBottom() < mHeaderHeight) {
                    // Example: header height 40 and first row bottom 25 give y = -15, so the
                    // header spans -15 to 25 and its bottom meets the first row's bottom, just
                    // above the next group's header.
                    y = firstView.getBottom() - mHeaderHeight;
                }
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
                }
                mHeaderVisible = true;
                break;
            default:
                // Any other state leaves the header as it was.
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
