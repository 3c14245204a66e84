package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.GlobalUtil;

/**
 * This class is a ListView that supports the load more UI.
 * 
 */
public class EnhanceListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Footer states. CLICK_TO_LOAD is idle, PULL_TO_LOAD and RELEASE_TO_LOAD are set while
	 * dragging past the end, and LOADING waits for a completion call. LOAD_FINISH blocks pull and
	 * click until onLoadComplete resets it, and LOAD_ERROR lets the next click or pull retry.
	 */
	private final static int CLICK_TO_LOAD = 1;
	private final static int PULL_TO_LOAD = 2;
	private final static int RELEASE_TO_LOAD = 3;
	private final static int LOADING = 4;
	private final static int LOAD_FINISH = 5;
	private final static int LOAD_ERROR = 6;

	// Status of the list view
	private int mLoadState;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private LayoutInflater mInflater;
	private View mLoadView;
	private View mLoadHackView;
	private ImageView mLoadViewImage;
	private ProgressBar mLoadViewProgress;
	private TextView mLoadViewText;
	private int mLoadOriginalBottomPadding;
	private int mLoadViewHeight = 0;

	private OnScrollListener mOnScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	private int mCurrentScrollState;
	private int mTouchSlop;
	private int mLastMotionY = 0;

	public EnhanceListView(Context context) {
		this(context, null);
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public EnhanceListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EnhanceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Perform initialization of all fields and animations
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// Get ViewConfiguration
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Upward drags no longer than this are ignored by startProcess.
		mTouchSlop = configuration.getScaledTouchSlop();

		// Load flip animation
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Rotates the arrow 180 degrees about its centre. Fill-after keeps it pointing the new way
		// until the reverse animation runs.
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		// Load View
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadView = mInflater.inflate(R.layout.list_item_loaded_footer, null);
		mLoadHackView = mLoadView.findViewById(R.id.load_item_hack);
		mLoadViewText = (TextView) mLoadView.findViewById(R.id.load_txt);
		mLoadViewProgress = (ProgressBar) mLoadView.findViewById(R.id.load_progress);
		mLoadViewImage = (ImageView) mLoadView.findViewById(R.id.load_image);
		mLoadView.setOnClickListener(new OnClickLoadListener());
		// Captured before any drag padding is applied, so resetFooterPadding can restore it.
		mLoadOriginalBottomPadding = mLoadView.getPaddingBottom();
		mLoadState = CLICK_TO_LOAD;
		// The footer is always the last adapter position, so getCount() includes it. The footer is
		// on screen when the last visible position is getCount() - 1.
		addFooterView(mLoadView);

		// setOnScrollListener is overridden to only store the caller's listener, so this is the
		// real registration. It keeps mCurrentScrollState updated.
		super.setOnScrollListener(this);

		// Measured once here so the release threshold is known before the first layout pass.
		measureView(mLoadView);
		mLoadViewHeight = mLoadView.getMeasuredHeight();
	}

	private class OnClickLoadListener implements	OnClickListener{

		public void onClick(View v) {
			// Clicks start a load only from idle or after an error. Clicks while loading or
			// finished are ignored.
			if (mLoadState == CLICK_TO_LOAD) {
				mLoadState = LOADING;
				onLoad();
			}else if(mLoadState == LOAD_ERROR){
				mLoadState = LOADING;
				onLoad();
			}
			
		}
		
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#isFocused()
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AbsListView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;

		case MotionEvent.ACTION_UP:
			// Restores the scroll bar hidden by applyFooterPadding during the drag.
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}

			if (getLastVisiblePosition() == getCount() - 1
					&& mLoadState != LOADING && mLoadState != LOAD_FINISH) {
				// Loads only if the footer is fully on screen and the drag already switched to
				// release.
				if (mLoadView.getTop() <= getMeasuredHeight() - mLoadViewHeight
						&& mLoadState == RELEASE_TO_LOAD) {
					prepareForLoad();
					onLoad();
				} else if (mLoadView.getTop() > getMeasuredHeight()
						- mLoadViewHeight) {
					// Move back to the bottom point
					resetFooter();
					setSelection(getFirstVisiblePosition() + 1);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive distance means the finger moved up since ACTION_DOWN. The distance is
			// measured from the down point, not from the previous move.
			applyFooterPadding(event, (mLastMotionY - y));
			startProcess((mLastMotionY - y));
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Apply a padding to the bottom of the footer view according to the
	 * drag distance.
	 * 
	 * @param ev
	 */
	private void applyFooterPadding(MotionEvent ev, int y) {
		// Both loop bounds are at least 1, so the padding is applied even when the event has no
		// history.
		final int historySize = ev.getHistorySize();
		final int pointerCount = ev.getPointerCount();
		final int hsize = historySize == 0 ? 1 : historySize;
		final int psize = pointerCount == 0 ? 1 : pointerCount;
		for (int h = 0; h < hsize; h++) {
			for (int p = 0; p < psize; p++) {
				if (mLoadState == PULL_TO_LOAD
						|| mLoadState == RELEASE_TO_LOAD) {
					// Hidden only while the footer is being stretched. ACTION_UP turns it back on.
					if (isVerticalFadingEdgeEnabled()) {
						setVerticalScrollBarEnabled(false);
					}

					// getHistoricalY throws IllegalArgumentException for an out-of-range index.
					// When it does, setPadding is skipped for that pass, and the loop goes on.
					try {
						int historicalY = (int) ev.getHistoricalY(p, h);
						// Bottom padding is one fifth of the drag, e.g. 100 px up gives 20 px.
						mLoadView.setPadding(mLoadView.getPaddingLeft(),
								mLoadView.getPaddingTop(),
								mLoadView.getPaddingRight(), Math.abs(y) / 5);
					}catch (IllegalArgumentException e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Update the UI to tell user that the list view is currently loading data.
	 */
	public void prepareForLoad() {
		resetFooterPadding();
		mLoadViewImage.setVisibility(View.GONE);
		mLoadViewImage.setImageDrawable(null);
		mLoadViewProgress.setVisibility(View.VISIBLE);
		mLoadViewText.setText(R.string.loading);
		// LOADING stops startProcess and ACTION_UP from changing the footer until onLoadComplete,
		// onLoadFinish or onLoadError is called.
		mLoadState = LOADING;
	}

	/**
	 * ResetFooter
	 */
	private void resetFooter() {
		// No-op when already idle. Being idle is the only way to leave LOAD_FINISH.
		if (mLoadState != CLICK_TO_LOAD) {
			mLoadState = CLICK_TO_LOAD;
			resetFooterPadding();

			mLoadViewText.setText(R.string.load_more);
			mLoadViewImage.setImageResource(R.drawable.loading_down);
			mLoadViewImage.clearAnimation();
			mLoadViewImage.setVisibility(View.GONE);
			mLoadViewProgress.setVisibility(View.GONE);
			
			// Shows the view again in case onLoadFinish(true) hid it.
			if(mLoadHackView.getVisibility() != View.VISIBLE){
				mLoadHackView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reset the footer padding
	 */
	private void resetFooterPadding() {
		mLoadView.setPadding(mLoadView.getPaddingLeft(),
				mLoadView.getPaddingTop(), mLoadView.getPaddingRight(),
				mLoadOriginalBottomPadding);
	}

	/**
	 * Notify the loading more operation has finished
	 */
	public void onLoadComplete() {
		GlobalUtil.logD("onLoadComplete");
		
		resetFooter();
	}

	/**
	 * Notify the loading more operation has finished
	 */
	public void onLoadFinish() {
		onLoadFinish(false);
	}
	/**
	 * Notify the loading more operation has finished
	 */
	public void onLoadFinish(boolean hideCompletely) {
		GlobalUtil.logD("onLoadFinish");
		
		if (mLoadState != LOAD_FINISH) {
			mLoadState = LOAD_FINISH;

			mLoadViewText.setText(R.string.load_no_more);
			mLoadViewImage.setImageResource(R.drawable.loading_down);
			mLoadViewImage.clearAnimation();
			mLoadViewImage.setVisibility(View.GONE);
			mLoadViewProgress.setVisibility(View.GONE);
			
			// The no-more-content image replaces the arrow that was just hidden, so the image ends
			// up visible.
			mLoadViewImage.setImageResource(R.drawable.no_more_content);
			mLoadViewImage.setVisibility(View.VISIBLE);
			
			if(hideCompletely){
				mLoadHackView.setVisibility(View.GONE);
			}

		}
	}

	public void onLoadFinishByCustomShow(String customShow){
		// Unlike onLoadFinish, the image stays hidden and the hack view is left as it is.
		if (mLoadState != LOAD_FINISH) {
			mLoadState = LOAD_FINISH;

			mLoadViewText.setText(customShow);
			mLoadViewImage.setImageResource(R.drawable.loading_down);
			mLoadViewImage.clearAnimation();
			mLoadViewImage.setVisibility(View.GONE);
			mLoadViewProgress.setVisibility(View.GONE);

		}
	}
	/**
	 * Notify the loading more operation has failed
	 */
	public void onLoadError() {
		GlobalUtil.logD("onLoadError");
		
		// Padding and image are left as they are. LOAD_ERROR allows both a click and a new pull to
		// retry.
		mLoadState = LOAD_ERROR;
		mLoadViewText.setText(R.string.load_more_error);
		mLoadViewProgress.setVisibility(View.GONE);
	}

	/**
	 * Call onLoadMore listener to load more data. Loading more starts when user
	 * goes to the last item of the list.
	 */
	public void onLoad() {
		GlobalUtil.logD("onLoad");
		
		prepareForLoad();

		// With no listener the footer still shows loading and stays LOADING until a completion
		// call.
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView#setOnScrollListener(android.widget.AbsListView
	 * .OnScrollListener)
	 */
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	/**
	 * Register a callback to be invoked when this list should load more data.
	 * 
	 * @param onLoadMoreListener
	 *            The callback to run.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Measure the view
	 * 
	 * @param child
	 *            the child view to be measured
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width is left unconstrained and height wraps content unless the layout params give a
		// fixed positive height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Determine if the footer is shown.
	 * 
	 * @param y
	 */
	public void startProcess(int y) {
		// Only upward drags beyond the touch slop are handled.
		if (y > mTouchSlop) {
			int visibleCount = getChildCount();
			int firstPos = getFirstVisiblePosition();
			// One past the last visible index. It equals getCount() when the footer is visible.
			int lastPos = firstPos + visibleCount;
			int totalCount = getCount();

			if (mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL
					&& mLoadState != LOADING && mLoadState != LOAD_FINISH) {
				if (lastPos == totalCount) {
					mLoadViewImage.setVisibility(View.VISIBLE);
					// The footer is fully shown when its top is at most the list height minus its
					// own height. For example, with an 800 px list and a 60 px footer, a top of
					// 740 or less switches to release.
					if (mLoadView.getTop() <= getMeasuredHeight()
							- mLoadViewHeight && mLoadState != RELEASE_TO_LOAD) {
						mLoadViewText.setText(R.string.load_release);
						mLoadViewImage.clearAnimation();
						mLoadViewImage.startAnimation(mFlipAnimation);
						mLoadState = RELEASE_TO_LOAD;
					} else if (mLoadView.getTop() > getMeasuredHeight()
							- mLoadViewHeight && mLoadState != PULL_TO_LOAD) {
						mLoadViewText.setText(R.string.load_pull);
						// Coming from idle the arrow was never flipped, so no reverse animation is
						// needed.
						if (mLoadState != CLICK_TO_LOAD) {
							mLoadViewImage.clearAnimation();
							mLoadViewImage.startAnimation(mReverseFlipAnimation);
						}
						mLoadState = PULL_TO_LOAD;
					}
				} else {
					mLoadViewImage.setVisibility(View.GONE);
					resetFooter();
				}
			} else if (mCurrentScrollState == SCROLL_STATE_FLING
					&& firstPos + visibleCount == totalCount
					&& mLoadState != LOADING && mLoadState != LOAD_FINISH) {
				// Keep the footer from being flung into view
				setSelection(getFirstVisiblePosition() + 1);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView
	 * , int, int, int)
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			// Forwarded with this list as the source view.
			mOnScrollListener.onScroll(EnhanceListView.this, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Recorded before forwarding, since startProcess reads it during the drag.
		mCurrentScrollState = scrollState;

		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView#onRestoreInstanceState(android.os.Parcelable)
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		try {
			super.onRestoreInstanceState(state);
		} catch (Throwable e) {
			// Fall back to the current state if the saved one can't be restored
			Parcelable p = onSaveInstanceState();
			super.onRestoreInstanceState(p);
		}
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
