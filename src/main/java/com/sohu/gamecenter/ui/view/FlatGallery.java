package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sohu.gamecenter.R;

import java.util.ArrayList;

/**
 * This class is a nice widget for image horizontal scrollable customized able.
 * 
 */
public class FlatGallery extends HorizontalScrollView {

	/**
	 * Listener for Item click
	 */
	public interface OnItemClickListener {
		/**
		 * 
		 * 
		 * @param parent
		 *            the parent FlatGallery
		 * @param view
		 *            the view that is clicked
		 * @param position
		 *            the view's position
		 * 
		 */
		public void onItemClick(FlatGallery parent, View view, int position);
	}
	
	/**
	 * Listener for scroll changed
	 * 
	 */
	public interface OnScrollChangeListener {
		/**
		 * 
		 * @param scrollX
		 *            the scroll
		 * @param maxScroll
		 *            the maximum scroll
		 */
		public void onScrollChanged(int scrollX, int maxScroll);
	}
	
	/**
	 * Item views in adapter order. Cleared and refilled on every rebuild.
	 */
	private ArrayList<View> mViewList;

	private LinearLayout mLayout;

	private BaseAdapter mAdapter;

	private OnItemClickListener mOnItemClicked;

	private int mSpacing;

	private int mScroll;

	private int mMeasuredWidth;

	private boolean mDataChanged = false;

	private Context mContext;
	
	private float mLastMotionX;
	
	private float mLastMotionY;
	
	private OnScrollChangeListener mOnScrollChangeListener;
	

	private OnClickListener mOnClickListener = new OnClickListener() {

		public void onClick(View v) {
			Object o = v.getTag();
			// The tag is the adapter position set in layout().
			if (o != null && o instanceof Integer && mOnItemClicked != null) {
				mOnItemClicked.onItemClick(FlatGallery.this, v,
						((Integer) o).intValue());
			}
		}
	};

	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// Locks the same monitor as reset(). The actual rebuild happens in the next layout
			// pass.
			synchronized (FlatGallery.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Drops all item views at once instead of waiting for layout.
			reset();
			invalidate();
			requestLayout();
		}
	};

	public FlatGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mViewList = new ArrayList<View>();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FlatGallery);
		// Index 0 of the styleable is the spacing in pixels, and it defaults to 0.
		mSpacing = a.getDimensionPixelOffset(0,
				0);
		a.recycle();
		init();
	}

	public FlatGallery(Context context) {
		this(context, null);
	}

	public FlatGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
		// The scroll view holds one horizontal LinearLayout, and all item views go inside it.
		mLayout = new LinearLayout(mContext);
		mLayout.setLayoutParams(childParams);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLayout);
	}

	/**
	 * Returns the number of items in the Gallery.
	 * 
	 * @return Number of items.
	 */
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private synchronized void reset() {
		mViewList.clear();
		// Removes children without triggering a layout per removal. The requestLayout below
		// schedules one pass.
		mLayout.removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAdapter != null) {
			try {
				mAdapter.registerDataSetObserver(mDataObserver);
			} catch (IllegalStateException e) {
				// Already registered by setAdapter before the first attach.
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
	}

	/**
	 * Sets the adapter for the FlatGallery and populate it with views
	 * 
	 * @param adapter
	 *            The Adapter is used to provide the views that will be shown in
	 *            the FlatGallery.
	 */
	public void setAdapter(BaseAdapter adapter) {
		// Unregistering an observer that is not registered throws IllegalStateException. This
		// happens, for example, after onDetachedFromWindow already unregistered it.
		try {
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(mDataObserver);
			}
		} catch (IllegalStateException e) {
			mAdapter = null;
		}
		mAdapter = adapter;
		// The adapter must not be null here.
		mAdapter.registerDataSetObserver(mDataObserver);
		reset();
	}

	/**
	 * Get the adapter current adapted
	 * 
	 * @return Current adapter
	 */
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Sets the callback that will be invoked when an item in this FlatGallery
	 * has been clicked.
	 * 
	 * @param listener
	 *            The callback that will be invoked.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClicked = listener;
	}
	
	/**
	 * Sets the callback that will be invoked when the scroll bar scrolled 
	 * 
	 * @param listener
	 *            The callback that will be invoked.
	 */
	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		mOnScrollChangeListener = listener;
	}
	
	/**
	 * Sets the spacing between items.
	 * 
	 * @param spacing
	 *            The spacing to use.
	 */
	public void setSpacing(int spacing) {
		mSpacing = spacing;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A new size or changed data rebuilds all item views from the adapter (the rebuild asks
		// for a layout itself, so rebuilding on every pass never settles); then the scroll offset
		// and content width are reported.
		if (changed || mDataChanged) {
			layout();
		}

		if (mOnScrollChangeListener != null) {
			mOnScrollChangeListener.onScrollChanged(mScroll, mMeasuredWidth);
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mScroll = l;
		if(mOnScrollChangeListener != null) {
			// The second argument is the content width, not the largest scroll offset.
			mOnScrollChangeListener.onScrollChanged(l, mMeasuredWidth);
		}
	}

	public static void onLayout(FlatGallery flatGallery) {
		// Rebuilds the items without waiting for a layout pass.
		flatGallery.layout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			/*
			 * Resolves the touch conflict with a parent scroll view
			 */
			double slope = Math.abs(ev.getY() - mLastMotionY)
					/ Math.abs(ev.getX() - mLastMotionX);
			// 0.577 is about tan 30°, so moves within 30° of horizontal claim the gesture. For
			// example, dx 100 and dy 50 gives 0.5. With no movement the ratio is NaN and the
			// parent keeps the gesture.
			if (slope < 0.577) {
				//Disallow ScrollView to intercept touch events.
                this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	// Rebuild all child views from the adapter
	private void layout() {
		if (mAdapter != null) {
			reset();
			int count = getCount();
			ViewGroup.LayoutParams childParams;
			LinearLayout.LayoutParams params;
			for (int i = 0; i < count; i++) {
				// No convert view is passed, so the adapter creates a fresh view for each item on
				// every rebuild.
				View v = mAdapter.getView(i, null, null);
				v.setTag(i);
				childParams = v.getLayoutParams();
				if (childParams == null) {
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = mSpacing;
					params.topMargin = mSpacing;
					params.bottomMargin = mSpacing;
				} else {
					params = new LinearLayout.LayoutParams(childParams);
					params.leftMargin = mSpacing;
					params.topMargin = mSpacing;
					params.bottomMargin = mSpacing;
				}
				// Only the last item gets a right margin, so there is one spacing between items
				// and at both ends. For example, 3 items with spacing 10 give 10 px gaps
				// throughout.
				if (i == count - 1) {
					params.rightMargin = mSpacing;
					mLayout.addView(v, i, params);
				} else {
					mLayout.addView(v, i, params);
				}
				v.measure(v.getMeasuredWidth(), v.getMeasuredHeight());
				v.setOnClickListener(mOnClickListener);

				mViewList.add(v);
			}
			mLayout.measure(mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());
			mMeasuredWidth = mLayout.getMeasuredWidth();
			// The content width is kept for scroll listeners.
			mLayout.layout(0, 0, mMeasuredWidth,
					mLayout.getMeasuredHeight());
			mLayout.requestLayout();
			mDataChanged = false;
		}
	}
}
