/*
 * Extends ListView with a pull-down header that starts a refresh and a pull-up footer that starts
 * loading more. onTouchEvent drives the header through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH
 * and REFRESHING from the drag distance divided by RATIO. The footer moves through its own
 * mLoadState values in startProcess on each move and in onTouchUp on release, using the scroll
 * state the list records as its own scroll listener. Callers get onRefresh and onLoadMore
 * callbacks and must then call onRefreshComplete, onLoadComplete, onLoadFinish or onLoadError to
 * reset the views. While refreshing, a background thread cycles two header frames through the UI
 * handler until flag is cleared.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.DateUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.LogTag;

/**
 * 功能基本全部继承于ListView，只是为了用于下拉刷新上拉加载类使用
 * 
 */

public class ActionListView extends ListView implements AbsListView.OnScrollListener {
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Next frame position in RockerListFirst. It is written by the goRocker thread and reset to 0
	 * by showRefreshHeaderView, so it is volatile.
	 */
	private volatile int index = 0;
	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecored;
	/**
	 * Measured once in init. A top padding of minus this value hides the header completely above
	 * the list.
	 */
	private int headContentHeight;
	private int headContentWidth;
	/**
	 * Y of the touch where the pull distance is measured from. It is recorded only while position
	 * 0 is visible.
	 */
	private int startY;
	/**
	 * Refreshed at the start of every touch event. Header pulls start only when it is 0.
	 */
	public int firstItemIndex; // 划到当前listview 第一个Item的index
	/**
	 * Y at ACTION_DOWN. Footer distances are mLastMotionY minus the current y, which is positive
	 * when the finger has moved up.
	 */
	private int mLastMotionY;

	/**
	 * 下拉刷新 使用addHeaderView实现
	 */

	// 正在刷新的图标
	private ImageView progressBar;
	/**
	 * Set when the header enters RELEASE_To_REFRESH, so that falling back to PULL_To_REFRESH shows
	 * the alternate tip text. Cleared on up and cancel.
	 */
	private boolean isBack;
	/**
	 * Keeps the goRocker loop running. Only showRefreshHeaderView sets it true; the DONE, PULL and
	 * RELEASE header states set it false.
	 */
	private volatile boolean flag = false;
	/**
	 * Becomes true only in setonRefreshListener. It gates all gesture handling in onTouchEvent,
	 * including the footer pull.
	 */
	public boolean isRefreshable;
	private boolean isFirst = true;
	/**
	 * Two frames that goRocker alternates while refreshing.
	 */
	private int[] RockerListFirst = new int[] { R.drawable.loading_1, R.drawable.loading_2 };;
	// 提示刷新状态
	private TextView tipsTextview;
	// 最后的更新于
	public TextView lastUpdatedTextView;
	// 刷新的监听事件
	private OnRefreshListener refreshListener;
	// For Logging
	private static final String TAG = "listview";
	// 下拉状态
	private static final int PULL_To_REFRESH = 1;
	// 释放刷新状态
	private static final int RELEASE_To_REFRESH = 0;
	// 刷新状态
	private static final int REFRESHING = 2;
	// 完成状态
	private static final int DONE = 3;
	// 当前所属的下拉状态
	private int state;
	private LayoutInflater inflater;
	private LinearLayout headView;
	/**
	 * Created on the constructing thread. goRocker posts frame changes here so the ImageView is
	 * touched on that thread's looper. Only post is used, so handleMessage has nothing to do.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 上拉加载
	 */
	private final static int RATIO = 3; // 拉动过程的一个比例 值越大拉动越大
	/**
	 * Footer states kept in mLoadState. CLICK_TO_LOAD is the idle state; LOADING and LOAD_FINISH
	 * stop all pull handling.
	 */
	private final static int CLICK_TO_LOAD = 1;
	private final static int PULL_TO_LOAD = 2;
	private final static int RELEASE_TO_LOAD = 3;
	private final static int LOADING = 4;
	private final static int LOAD_FINISH = 5;
	private final static int LOAD_ERROR = 6;

	private int mCurrentScrollState; // 现在得更新转态 0-空闲 1-用户主动拖动 2-程序惯性滑动

	private int mLoadState;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private ImageView mLoadViewImage;
	private ProgressBar mLoadViewProgress;
	private TextView mLoadViewText;

	private View mLoadView;
	/**
	 * Footer child hidden by onLoadFinish(true) and shown again by resetFooter.
	 */
	private View mLoadHackView;
	/**
	 * Bottom padding the footer returns to after applyFooterPadding has stretched it.
	 */
	private int mLoadOriginalBottomPadding;
	/**
	 * Measured footer height. The footer counts as fully shown when its top is at most the list
	 * height minus this value.
	 */
	private int mLoadViewHeight;

	/**
	 * Minimum upward drag in pixels before startProcess does anything.
	 */
	private int mTouchSlop;

	/**
	 * Outer listener. It is stored here rather than registered, because the list itself stays
	 * registered as its own scroll listener.
	 */
	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public ActionListView(Context context) {
		super(context);
		init(context);
	}

	public ActionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Measures the header before hiding it, because the hiding padding is the measured height. For
	 * example, a 60 px header gets a top padding of -60. The header is added as non-selectable,
	 * and the footer is built last.
	 */
	private void init(Context context) {

		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		// 下拉刷新 的头部
		headView = (LinearLayout) inflater.inflate(R.layout.gamelist_head, null);
		progressBar = (ImageView) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);

		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		addHeaderView(headView, null, false);
		// 图标转换
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		// The header starts hidden, and pull-to-refresh stays off until a listener is set.
		state = DONE;
		isRefreshable = false;

		// 上拉
		initFootView(getContext());
	}

	/**
	 * The header state machine runs only when isRefreshable is true. The event is always passed on
	 * to ListView afterwards, so normal scrolling still happens.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		firstItemIndex = getFirstVisiblePosition();
		final int y = (int) event.getY();
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// startY is taken once per gesture, and only while position 0 is visible. If the
				// list is scrolled down at DOWN, the first MOVE at position 0 records it instead.
				// ACTION_UP and ACTION_CANCEL clear isRecored.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					Log.v("listview", "在down时候记录当前位置‘");
				}
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && firstItemIndex == 0) {
					Log.v("listview", "在move时候记录下位置");
					isRecored = true;
					startY = tempY;
				}
				// Header moves are ignored while a refresh is running.
				if (state != REFRESHING && isRecored && state != LOADING) {
					// The three state checks run in order, so one move can change state more than
					// once. For example, RELEASE can drop to PULL, and that same move is then
					// checked against the PULL rules.
					if (state == RELEASE_To_REFRESH) {
						// Keeps the list pinned to its top while the header stretches.
						setSelection(0);
						// 往上推了推一点距离listview进度条还是在listview头部的时候
						if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
						// 往上推了推位置listview完全被(listview中间往下)
						else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						// 往下拉的距离大于headContentHeight
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						}
						// 没拉到头或者
						else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					// DONE状态, 没有拉到头或者listview中间位置往上拉了下
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					// Reveals the header gradually. A 90 px drag gives -60 + 30 = -30, so half the
					// header shows.
					if (state == PULL_To_REFRESH) {
						headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
					}
					// Past the threshold the header moves down further. A 240 px drag gives 80 -
					// 60 = 20 px of top padding.
					if (state == RELEASE_To_REFRESH) {
						headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
					}
				}
				// Footer handling runs on every move, whatever the header state. It uses the
				// upward distance since ACTION_DOWN.
				applyFooterPadding(event, mLastMotionY - y);
				startProcess(mLastMotionY - y);
				break;
			// A cancelled partial pull snaps the header back. A running refresh is left alone.
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecored = false;
				isBack = false;
				break;
			// Releasing past the threshold starts the refresh and calls the listener; a shorter
			// pull hides the header again. onTouchUp then settles the footer.
			case MotionEvent.ACTION_UP:
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				onTouchUp();
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Applies the current header state to the header views. The arrow's layout params are rebuilt
	 * with an 80 px left margin on every call. Clearing flag in the non-refreshing states ends the
	 * goRocker loop within one 300 ms sleep.
	 */
	private void changeHeaderViewByState() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 80;
		progressBar.setLayoutParams(params);
		switch (state) {
		case RELEASE_To_REFRESH:
			flag = false;
			progressBar.setImageResource(R.drawable.loading_down);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			progressBar.clearAnimation();
			progressBar.startAnimation(animation);
			tipsTextview.setText("松开可以刷新");
			Log.v(TAG, "RELEASE_To_REFRESH");
			break;
		case PULL_To_REFRESH:
			flag = false;
			progressBar.setImageResource(R.drawable.loading_down);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			progressBar.clearAnimation();
			progressBar.setVisibility(View.VISIBLE);

			if (isBack) {
				isBack = false;
				tipsTextview.setText("下拉可以刷新");
			} else {
				tipsTextview.setText("下拉刷新");
			}
			Log.v(TAG, "PULL_To_REFRESH");
			break;
		// Shows the whole header and starts the frame thread.
		case REFRESHING:
			tipsTextview.setText("--");
			showRefreshHeaderView();
			break;
		// Hides the header again with the same negative padding used in init.
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			progressBar.setImageResource(R.drawable.loading_down);
			flag = false;
			progressBar.clearAnimation();
			tipsTextview.setText("loading");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			Log.v(TAG, "DONE");
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	/**
	 * Must be called after a refresh finishes. DONE hides the header and clears flag, and the
	 * last-updated text is refreshed first.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(DateUtil.parserUpdate());
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	// 此处是“估计”headView的width以及height
	private void measureView(View child) {
		// Measures a view before it has a parent. A null width spec leaves the width unconstrained
		// unless it is fixed. A fixed positive height is exact; otherwise the height is
		// UNSPECIFIED, so the measured height is the natural one.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * An overload taking BaseAdapter, not an override. Only callers whose argument type is
	 * BaseAdapter get the last-updated text set.
	 */
	public void setAdapter(BaseAdapter adapter) {
		lastUpdatedTextView.setText(DateUtil.parserUpdate());
		try {
			super.setAdapter(adapter);
		} catch (Exception e) {
		}
	}

	/**
	 * Can be called to show a refresh without a gesture. flag is set before the thread starts so
	 * its loop runs, and each call starts another goRocker thread.
	 */
	public void showRefreshHeaderView() {
		headView.setPadding(0, 0, 0, 0);
		progressBar.setVisibility(View.VISIBLE);
		flag = true;
		isFirst = true;
		index = 0;
		progressBar.clearAnimation();
		progressBar.setImageResource(R.drawable.loading_1);
		new goRocker().start();
		tipsTextview.setText("载入中...");
		lastUpdatedTextView.setVisibility(View.VISIBLE);
	}

	// /*********************** 下载刷新start**************************/
	private class goRocker extends Thread {
		@Override
		public void run() {
			LogTag.showTAG_e("tag", "flag-run---" + flag);
			while (flag) {
				final int frame = index;
				handler.post(new Runnable() {
					public void run() {
						progressBar.clearAnimation();
						progressBar.setImageResource(RockerListFirst[frame]);
					}
				});
				index = (frame + 1) % RockerListFirst.length;
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// /*********************** 下载刷新end**************************/

	// /*************** 上拉加载start ******************/

	private class OnClickLoadListener implements OnClickListener {

		/**
		 * A tap starts a load only from CLICK_TO_LOAD or after an error. Taps are ignored while
		 * loading or finished.
		 */
		@Override
		public void onClick(View v) {

			if (mLoadState == CLICK_TO_LOAD) {
				mLoadState = LOADING;
				onLoad();
			} else if (mLoadState == LOAD_ERROR) {
				mLoadState = LOADING;
				onLoad();
			}
		}
	}

	private void initFootView(Context context) {
		// The footer is built here and its original bottom padding is saved.
		// super.setOnScrollListener registers the list itself, because the override only stores
		// the outer listener.
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();

		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mLoadView = inflater.inflate(R.layout.list_item_loaded_footer, null);

		mLoadHackView = mLoadView.findViewById(R.id.load_item_hack);
		mLoadViewText = (TextView) mLoadView.findViewById(R.id.load_txt);
		mLoadViewProgress = (ProgressBar) mLoadView.findViewById(R.id.load_progress);
		mLoadViewImage = (ImageView) mLoadView.findViewById(R.id.load_image);

		mLoadView.setOnClickListener(new OnClickLoadListener());

		mLoadOriginalBottomPadding = mLoadView.getPaddingBottom();

		mLoadState = CLICK_TO_LOAD;
		// 增加 footer 到 ListView 中
		addFooterView(mLoadView);

		// 从新设置滚动监听
		super.setOnScrollListener(this);

		// Measured after addFooterView. The height feeds the fully-shown checks in startProcess
		// and onTouchUp.
		measureView(mLoadView);
		mLoadViewHeight = mLoadView.getMeasuredHeight();
	}

	/**
	 * Restores the footer padding and shows the progress bar. Setting LOADING blocks startProcess
	 * and onTouchUp from starting another load.
	 */
	public void prepareForLoad() {
		// 防止重复加载, 这个必须要在手工置为Loading前完成
		resetFooterPadding();
		mLoadViewImage.setVisibility(View.GONE);
		mLoadViewImage.setImageDrawable(null);
		mLoadViewProgress.setVisibility(View.VISIBLE);
		mLoadViewText.setText(R.string.loading);

		mLoadState = LOADING;
	}

	/**
	 * Does nothing when the footer is already idle. Otherwise the state is set first, then the
	 * views are reset and the hidden child is shown again.
	 */
	private void resetFooter() {

		if (mLoadState != CLICK_TO_LOAD) { // 重置

			// 防止重复加载, 这个必须要在手工置为clicktoload前初始化
			mLoadState = CLICK_TO_LOAD;

			resetFooterPadding();

			mLoadViewText.setText(R.string.load_more);
			mLoadViewImage.setImageResource(R.drawable.loading_down);
			mLoadViewImage.clearAnimation();
			mLoadViewImage.setVisibility(View.GONE);
			mLoadViewProgress.setVisibility(View.GONE);

			// 如果有隐藏的话
			if (mLoadHackView.getVisibility() != View.VISIBLE) {
				mLoadHackView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void resetFooterPadding() {
		mLoadView.setPadding(mLoadView.getPaddingLeft(), mLoadView.getPaddingTop(), mLoadView.getPaddingRight(), mLoadOriginalBottomPadding);
	}

	/**
	 * 加载完成, 重置FOOTER
	 */
	public void onLoadComplete() {
		// Called by the user of the list when a page has loaded. It returns the footer to
		// CLICK_TO_LOAD.
		GlobalUtil.logD("onLoadComplete");
		resetFooter();
	}

	/**
	 * 加载更多完毕
	 */
	public void onLoadFinish(boolean hideFootItem) {
		// Pull handling ignores LOAD_FINISH. onLoadComplete, onLoad or onLoadError move the footer
		// out of it. Repeat calls do nothing.
		GlobalUtil.logD("onLoadFinish");
		if (mLoadState != LOAD_FINISH) {
			mLoadState = LOAD_FINISH;
			mLoadViewText.setText(R.string.load_no_more);
			mLoadViewImage.setImageResource(R.drawable.loading_down);
			mLoadViewImage.clearAnimation();
			mLoadViewImage.setVisibility(View.GONE);
			mLoadViewProgress.setVisibility(View.GONE);
			mLoadViewImage.setImageResource(R.drawable.no_more_content);
			mLoadViewImage.setVisibility(View.VISIBLE);
			if (hideFootItem) {
				mLoadHackView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载更多完毕
	 */
	public void onLoadFinish() {
		onLoadFinish(false);
	}

	/**
	 * 自定义显示信息的加载更多完毕
	 */
	public void onLoadFinishByCustomShow(String str) {
		// Same guard as onLoadFinish, but with caller text and no end image.
		if (mLoadState != LOAD_FINISH) {
			mLoadState = LOAD_FINISH;
			mLoadViewText.setText(str);
			mLoadViewImage.setImageResource(R.drawable.loading_down);
			mLoadViewImage.clearAnimation();
			mLoadViewImage.setVisibility(View.GONE);
			mLoadViewProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载出错, 重置Footer
	 */
	public void onLoadError() {
		GlobalUtil.logD("onLoadError");
		// Leaves LOAD_ERROR, which lets a footer tap retry through OnClickLoadListener.
		mLoadState = LOAD_ERROR;
		mLoadViewText.setText(R.string.load_more_error);
		mLoadViewProgress.setVisibility(View.GONE);
	}

	/**
	 * 加载更多
	 */
	public void onLoad() {
		// LOADING is set before the listener runs, so the listener may call onLoadComplete or
		// onLoadError from inside onLoadMore.
		GlobalUtil.logD("onLoad");
		// 左下角 loading 动画
		prepareForLoad();
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Stores the listener only; the list stays its own registered listener.
		mOnScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}

	/*
	 * 用户滚动到最低端时, 根据footer的位置更新上拉加载的状态
	 */
	public void startProcess(int instanceY) {
		// instanceY is the upward drag since ACTION_DOWN. Anything within the touch slop is
		// ignored.
		if (instanceY > mTouchSlop) {

			final int firstVisibleItem = getFirstVisiblePosition();
			final int visibleItemCount = getChildCount();
			final int totalItemCount = getCount();

			if (mCurrentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && mLoadState != LOADING && mLoadState != LOAD_FINISH) {
				// 下拉到底加载更多的情况
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					mLoadViewImage.setVisibility(View.VISIBLE);
					// Example with an 800 px list and a 100 px footer: a top at or above 700 means
					// the footer is fully shown, giving RELEASE_TO_LOAD; otherwise it is
					// PULL_TO_LOAD. The state checks keep the animation from restarting on every
					// move.
					if (mLoadView.getTop() <= (getMeasuredHeight() - mLoadViewHeight) && mLoadState != RELEASE_TO_LOAD) {
						mLoadViewText.setText(R.string.load_release);
						mLoadViewImage.clearAnimation();
						mLoadViewImage.startAnimation(mFlipAnimation);
						mLoadState = RELEASE_TO_LOAD;
					} else if (mLoadView.getTop() > (getMeasuredHeight() - mLoadViewHeight) && mLoadState != PULL_TO_LOAD) {
						mLoadViewText.setText(R.string.load_pull);
						// Coming from CLICK_TO_LOAD, the arrow was never flipped, so no reverse
						// animation plays.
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
			} else if (mCurrentScrollState == OnScrollListener.SCROLL_STATE_FLING) {
				// 惯性滑动时
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (mLoadState != LOADING && mLoadState != LOAD_FINISH) {
						// 解决 滑到底部后 停止了滑动 没有到松手加载的那种
						// 现在 点击那里不再有作用 惯性滑动一次 就可以了
						setSelection(getFirstVisiblePosition() + 1);
					}
				}
			}

		}
	}

	/**
	 * Forwards the callback with this list as the view.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(ActionListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Recorded for startProcess, which acts only during touch scroll and fling.
		mCurrentScrollState = scrollState;

		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	/**解決onRestoreInstanceState錯誤*/
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// If restoring fails with any Throwable, the list restores a freshly saved copy of its
		// current state instead.
		try {
			super.onRestoreInstanceState(state);
		} catch (Throwable e) {
			Parcelable p = onSaveInstanceState();
			super.onRestoreInstanceState(p);
		}
	}

	/**
	 * Runs on every ACTION_UP. It shows the scrollbar hidden during the footer pull. If the last
	 * position is visible, a fully shown footer in RELEASE_TO_LOAD starts a load, and a partly
	 * shown one is reset and the list moves down one position.
	 */
	public void onTouchUp() {
		if (!isVerticalScrollBarEnabled()) {
			setVerticalScrollBarEnabled(true);
		}
		if ((getLastVisiblePosition() == getCount() - 1) && (mLoadState != LOADING) && (mLoadState != LOAD_FINISH)) {
			if (mLoadView.getTop() <= (getMeasuredHeight() - mLoadViewHeight) && mLoadState == RELEASE_TO_LOAD) {
				prepareForLoad();
				onLoad();
			} else if (mLoadView.getTop() > (getMeasuredHeight() - mLoadViewHeight)) {
				// 到地步地步了 开始难藏下加载更多
				resetFooter();

				setSelection(getFirstVisiblePosition() + 1);
			}
		}
	}

	/**
	 * The history and pointer counts are raised to 1 so the loop runs at least once.
	 * getHistoricalY is inside the try so IllegalArgumentException only logs.
	 */
	private void applyFooterPadding(MotionEvent ev, int instanceY) {
		int historySize = ev.getHistorySize();
		if (historySize == 0) {
			historySize = 1;
		}
		int pointerCount = ev.getPointerCount();
		if (pointerCount == 0) {
			pointerCount = 1;
		}

		for (int h = 0; h < historySize; h++) {
			for (int p = 0; p < pointerCount; p++) {

				// While pulling, the footer's bottom padding is |instanceY| / 5. For example, a
				// 250 px drag gives 50 px, which onTouchUp or resetFooter later restores.
				if (mLoadState == RELEASE_TO_LOAD || mLoadState == PULL_TO_LOAD) { // 上拉过程中
					if (isVerticalFadingEdgeEnabled()) {
						setVerticalScrollBarEnabled(false);
					}
					try {
						final int historicalY = (int) ev.getHistoricalY(p, h);

						int d = (mLastMotionY + historicalY + mLoadViewHeight) / 6;

						mLoadView.setPadding(mLoadView.getPaddingLeft(), mLoadView.getPaddingTop(), mLoadView.getPaddingRight(), Math.abs(instanceY) / 5);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	// /*************** 上拉加载end ******************/

}
