/*
 * A paging ViewGroup that lays its children side by side, each as wide as the layout, and scrolls
 * among them horizontally. onInterceptTouchEvent claims a gesture once horizontal movement passes
 * the touch slop and exceeds vertical movement. onTouchEvent then drags the content with scrollBy
 * and, on release, calls smoothScrollToLeft or smoothScrollToRight to snap back to the current
 * page or on to a neighbour. Those methods and smoothScrollToChild start the Scroller.
 * computeScroll advances it each frame and, when it lands on the target page's offset, commits
 * mCurrentIndex and notifies the OnScrollListener.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 横向可滚动view
 */
public class HorizonScrollLayout extends ViewGroup {

	private Scroller mScroller;// 滑动相关

	private OnScrollListener mScrollListener;// 滚动监听器

	private boolean mSmoothScrollingEnabled = true;// 是否启用平滑滚动

	private static final int SCROLL_TO_LEFT = 101;// 左滑

	private static final int SCROLL_TO_RIGHT = 102;// 右滑

	private static final int INVALID_POINTER = -1;// 无效指针Id

	private static final int ANIMATION_TIME = 400;// 动画滑动时长
	private static final int AUTO_SCROLL_BACK_SCALE = 4;// 拖动不足1/4宽度时自动缩回

	private int mActivePointerId = INVALID_POINTER;// 有效指针

	/**
	 * Committed page; changed only by setCurrentIndex and computeScroll, and read by onLayout to
	 * keep that page in view.
	 */
	private int mCurrentIndex = -1;// 当前显示view的index（第几页)

	/**
	 * Target page of the running animation; computeScroll promotes it to mCurrentIndex when the
	 * scroll offset reaches it.
	 */
	private int mScrollToIndex = 0;// 滑动到第几页

	private VelocityTracker mTracker;// 滑动速度跟踪对象

	private int mMotionPosition;// 按下相对View的位置

	int mMotionViewOriginalTop;

	private int mMaxiumVelocity;

	private float mLastMotionX;

	private float mLastMotionY;

	private boolean mIsBeingDragged = false;
	
	/**
	 * Together these bound a rectangle in this view's coordinates where ACTION_MOVE is never
	 * intercepted; right and bottom stay 0, so the rectangle is empty until setNotScrollArea(int,
	 * int) sets them.
	 */
	private int mDiscrollLeftX = 0;	
	private int mDiscrollRightX ;
	private int mDiscrollTopY = 0;
	private int mDiscrollBottomY ;
	
	/**
	 * Views whose on-screen areas turn off interception; setNotScrollArea(View) skips duplicates.
	 */
	private ArrayList<View> mFocusView = new ArrayList<View>(); // 不支持滑动的View

	private int mTouchSlop;

	private int mMiniumVelocity;

	private float mDownlPosition;
	/**
	 * 当前滚到的Index
	 */
	private int mScrollCurrentIndex = mCurrentIndex;

	/**
	 * 设置不滚动区域
	 * @param x
	 * @param y
	 */
	public void setNotScrollArea(int x,int y){
		mDiscrollRightX = x;
		mDiscrollBottomY = y;
	}
	/**
	 * 添加不支持滑动的View
	 * @param v
	 */
	public void setNotScrollArea(View v){
		if(mFocusView.indexOf(v) < 0){
			mFocusView.add(v);
		}
	}
	
	public void clearNotScrollArea(){
		mFocusView.clear();
	}


	public HorizonScrollLayout(Context context) {
		this(context, null);
	}

	public HorizonScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizonScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollView();
	}

	/**
	 * 初始化滚动视图
	 */
	private void initScrollView() {
		mScroller = new Scroller(getContext());

		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setWillNotDraw(false);

		// Recycled on ACTION_UP or ACTION_CANCEL and obtained again lazily in onTouchEvent.
		mTracker = VelocityTracker.obtain();

		final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMiniumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxiumVelocity = configuration.getScaledMaximumFlingVelocity();

	}

	/**
	 * 平滑的滚动到指定的index
	 * 
	 * @param index
	 *            view的index
	 */
	public void smoothScrollToChild(int index) {
		// Recorded even when the index is out of range and no scroll starts.
		mScrollToIndex = index;
		// Returns early only when nothing is animating and the page is already the one shown.
		if (mScroller.isFinished() && index == mScrollCurrentIndex)
			return;
		if (!mScroller.isFinished()) { // 滚动没有停止就先停止
			mScroller.abortAnimation();
		}
		if (index >= 0 && index < getChildCount()) {
			int scrollNeed = index * getWidth() - getScrollX();
			// A zero-length scroll still runs, so computeScroll gets a frame, and it avoids
			// dividing by zero in the duration below.
			if (scrollNeed == 0) {
				mScroller.startScroll(getScrollX(), 0, 0, 0, ANIMATION_TIME);
				invalidate();
				return;
			}
			mScroller.startScroll(
					getScrollX(),
					0,
					scrollNeed,
					0,
					getWidth() * ANIMATION_TIME / Math.abs(scrollNeed));
			invalidate();
		}
	}

	/**
	 * 设置当前滚动到第几页
	 * 
	 * @param index
	 */
	public void setCurrentIndex(int index) {
		if (mCurrentIndex == index || index < 0 && index >= getChildCount()) {
			return;
		}
		// Jumps without animation and notifies the listener directly, without going through
		// computeScroll.
		scrollTo(index * getWidth(), 0);
		mCurrentIndex = index;

		// 判断是否有监听
		if (mScrollListener != null) {
			mScrollListener.onScrollTo(mCurrentIndex);
		}
	}

	/**
	 * 获取当前滚动到第几页
	 * 
	 * @return 0代表第一页
	 */
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/**
	 * 设置监听器
	 * 
	 * @param mScrollListener
	 */
	public void setScrollListener(OnScrollListener mScrollListener) {
		this.mScrollListener = mScrollListener;
	}

	/**
	 * 是否平滑滑动被启用
	 */
	public boolean isSmoothScrollingEnabled() {
		return mSmoothScrollingEnabled;
	}

	/**
	 * 设置是否平滑滚动启用
	 * 
	 * @param smoothScrollingEnabled
	 */
	public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) {
		mSmoothScrollingEnabled = smoothScrollingEnabled;
	}

	@Override
	public void computeScroll() {

		if (mScroller.computeScrollOffset()) {

			int x = mScroller.getCurrX();

			if (x < 0) {
				mScrollCurrentIndex = 0;
			} else {
				// Integer division gives the page the left edge is on: x 700 with width 480 is
				// page 1.
				mScrollCurrentIndex = x / getWidth();
			}
			scrollTo(x, 0);

			// Commits only when the offset exactly matches the target page, e.g. scrollX 480 for
			// page 1 at width 480. Otherwise it asks for another frame, which also keeps a snap
			// back to the same page animating until the Scroller finishes.
			if (mCurrentIndex != mScrollToIndex && Math.abs(getScrollX()) == getWidth() * mScrollToIndex) {
				mScrollCurrentIndex = mCurrentIndex = mScrollToIndex;
				if (mScrollListener != null) {
					mScrollListener.onScrollTo(mCurrentIndex);
				}
			} else {
				postInvalidate();
			}
		} else {
			super.computeScroll();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers, with 0 as the minimum, and measures each visible
		// child to exactly that size minus padding.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth()
				- getPaddingLeft() - getPaddingRight(),
				MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight()
				- getPaddingTop() - getPaddingBottom(),
				MeasureSpec.EXACTLY);

		int count = getChildCount();
		View view;
		for (int i = 0; i < count; i++) {
			view = getChildAt(i);
			if (view.getVisibility() != GONE) {
				view.measure(childWidth, childHeight);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Children, GONE ones included, sit at consecutive multiples of the width: width 480 puts
		// three children at 0, 480 and 960.
		int width = r - l;
		int count = getChildCount();

		View view;
		int locationX = 0;
		for (int i = 0; i < count; i++) {
			view = getChildAt(i);
			view.layout(locationX, 0, locationX + width, b - t);
			locationX += width;
		}

		// Re-applies the current page's offset so a size change keeps the same page in view.
		scrollTo(mCurrentIndex * getWidth(), 0);
	}
	
	/**
	 * The touch x is shifted by this view's left on screen. y is shifted by this view's top on
	 * screen.
	 */
	public boolean checkInChildCanHorizontalScrolling(MotionEvent ev){
		// Event coordinates are relative to this view. Each registered view's global rectangle is
		// shifted by this view's global left and top into the same space, with inclusive edges.
		// For example, with this view at global top 100, a view spanning global y 300–400 matches
		// local y 200–300.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		Rect scopeRect = new Rect();
		Rect currentRect = new Rect();;
		getGlobalVisibleRect(currentRect);
		Iterator<View> iterator = mFocusView.iterator();
		while(iterator.hasNext()){
			View v = iterator.next();
			v.getGlobalVisibleRect(scopeRect);
			if (x >= scopeRect.left - currentRect.left && x <= scopeRect.right - currentRect.left
					&& y >= scopeRect.top - currentRect.top && y <= scopeRect.bottom - currentRect.top) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		float xdiff = ev.getX();
		float ydiff = ev.getY();
		if(action == MotionEvent.ACTION_MOVE){
			// Only ACTION_MOVE is tested against the fixed rectangle; a down there is still
			// recorded below.
			if(xdiff > mDiscrollLeftX && xdiff < mDiscrollRightX && ydiff > mDiscrollTopY &&  ydiff < mDiscrollBottomY){
				mIsBeingDragged = false;
				return mIsBeingDragged;
			}
		}
		// Checked for every action; a hit returns false before the event updates any tracking
		// state.
		if(checkInChildCanHorizontalScrolling(ev)){
		    mIsBeingDragged = false;
	        return mIsBeingDragged;
		}
		
      /*
       * This method JUST determines whether we want to intercept the motion.
       * If we return true, onMotionEvent will be called and we do the actual
       * scrolling there.
       */

	      if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
	          /* Release the drag */
	          mIsBeingDragged = false;
	          mActivePointerId = INVALID_POINTER;
	          return mIsBeingDragged;
	      }

      /*
	       * Shortcut the most recurring case: the user is already in the
	       * dragging state and this is not a new down event. We want to
	       * intercept this motion.
	       */
	      if ((action != MotionEvent.ACTION_DOWN) && (mIsBeingDragged)) {
	          return true;
	      }
  
	      switch (action & MotionEvent.ACTION_MASK) {
		      case MotionEvent.ACTION_MOVE: {
		          /*
			           * mIsBeingDragged == false, otherwise the shortcut would have
			           * caught it. Check whether the user has moved far enough from
			           * his original down touch.
			           */
  
		          /*
			           * Locally do absolute value. mLastMotionY is set to the y value
			           * of the down event.
			           */
			          final int activePointerId = mActivePointerId;
			          if (activePointerId == INVALID_POINTER) {
			              // If we don't have a valid id, the touch down wasn't on
			              // content.
			              break;
			          }
  
			          int pointerIndex = ev.findPointerIndex(activePointerId);
			          // If the tracked id is missing from this event, it falls back to pointer 0
			          // and gives up only when there are no pointers.
			          if (pointerIndex < 0 || pointerIndex >= ev.getPointerCount()) {
			              if (ev.getPointerCount() == 0) {
				                  mActivePointerId = INVALID_POINTER;
				                  break;
				              }
			              pointerIndex = 0;
			          }
			          final float x = ev.getX(pointerIndex);
			          final float y = ev.getY(pointerIndex);
			          final int xDiff = (int) Math.abs(x - mLastMotionX);
			          final int yDiff = (int) Math.abs(y - mLastMotionY);
  
			          // Claims the drag only when horizontal travel beats both the slop and the
			          // vertical travel, then stops ancestors from intercepting the rest of the
			          // gesture.
			          if (xDiff > mTouchSlop && xDiff > yDiff) {
				              mIsBeingDragged = true;
				              mLastMotionX = x;
				              if (getParent() != null) {
					                  getParent().requestDisallowInterceptTouchEvent(true);
					              }
			          }
			          break;
      }

		case MotionEvent.ACTION_DOWN: {
		          /*
			           * Remember location of down touch. ACTION_DOWN always refers to
			           * pointer index 0.
			           */
		          final float x = ev.getX();
  
			          mLastMotionX = x;
			          mDownlPosition = x;
			          mLastMotionY = ev.getY();
			          mActivePointerId = ev.getPointerId(0);
  
			          // A down while the Scroller is still running is intercepted at once, so the
			          // user can catch a page in mid-animation.
			          mIsBeingDragged = mScroller.isFinished() ? false : true;
			          break;
			      }
  
			case MotionEvent.ACTION_CANCEL: 
		    case MotionEvent.ACTION_UP:{
			          /* Release the drag */
			          mIsBeingDragged = false;
			          mActivePointerId = INVALID_POINTER;
			          break;
		      }
  
			case MotionEvent.ACTION_POINTER_UP:
		      onSecondaryPointerUp(ev);
		      break;
  
		  default:
		      break;
		  }
  
		  /*
		    * The only time we want to intercept motion events is if we are in the
		    * drag mode.
		    */
		  return mIsBeingDragged;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Re-obtained here after an up or cancel has recycled and cleared it.
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(ev);
		// When the content is dragged past the first or last page by more than a fifth of the
		// width, this starts the return animation and declines the event.
		if (revertToScreen()){
			return false;
		}
		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN: {
		        /*
			         * If being flinged and user touches, stop the fling. isFinished
			         * will be false if being flinged.
			         */
			        if (!mScroller.isFinished()) {
			            mScroller.abortAnimation();
			        }
		
		        // Remember where the motion event started
		        final float x = ev.getX();
		        mLastMotionX = x;
		        mDownlPosition = x;
		        mLastMotionY = ev.getY();
		        mActivePointerId = ev.getPointerId(0);
		        
		        break;
		    }
		    case MotionEvent.ACTION_MOVE: {
		        final int activePointerIndex = mActivePointerId == INVALID_POINTER ? -1 : ev.findPointerIndex(mActivePointerId);
		        if (activePointerIndex < 0 || activePointerIndex >= ev.getPointerCount()) {
		            break;
		        }
		        final float x = ev.getX(activePointerIndex);
		        final float y = ev.getX(activePointerIndex);
		        // Positive deltaX means the finger moved left, so the content scrolls right toward
		        // the next page.
		        int deltaX = (int) (mLastMotionX - x);
		        // On the first page a rightward finger move, and on the last page a leftward one,
		        // only updates mLastMotionX and consumes the event without scrolling.
		        if((deltaX < 0  && mCurrentIndex == 0) || (deltaX > 0 && mCurrentIndex == getChildCount() - 1)){
		            mLastMotionX = x;
		            return true;
		        }
		        mLastMotionX = x;
		        scrollBy(deltaX, 0);
		        break;
		    }
		    case MotionEvent.ACTION_UP: {
		        final float up = ev.getX();
		        // Direction comes only from the sign of total travel since the down, not from
		        // velocity; zero travel counts as rightward.
		        final int orientation = (up - mDownlPosition) < 0 ? SCROLL_TO_LEFT : SCROLL_TO_RIGHT;
		        switch (orientation) {
		            case SCROLL_TO_LEFT:
		                smoothScrollToLeft();
		                break;
		            case SCROLL_TO_RIGHT:
		                smoothScrollToRight();
		                break;
		            default:
		                break;
		        }
		
		
		        mActivePointerId = INVALID_POINTER;
		
		        if (mTracker != null) {
		            mTracker.recycle();
		            mTracker = null;
		        }
		        break;
		    }
		    case MotionEvent.ACTION_CANCEL: {
		        // Animates back to the committed page over 300 ms (400*3/4).
		        mScroller.startScroll(getScrollX(), 0, mCurrentIndex * getWidth() - getScrollX(), 0, ANIMATION_TIME * 3 / 4);
		        postInvalidate();
		        mActivePointerId = INVALID_POINTER;
		        if (mTracker != null) {
		            mTracker.recycle();
		            mTracker = null;
		        }
		        break;
		    }
		    case MotionEvent.ACTION_POINTER_UP:
		        onSecondaryPointerUp(ev);
		        break;
		}
		return true;

	}

	private void onSecondaryPointerUp(MotionEvent ev) {

        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == mActivePointerId) {
            // Only two pointers are considered, so the survivor is whichever of index 0 or 1 did
            // not lift.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

            // Resetting the last X keeps the next move delta from jumping by the gap between
            // fingers.
            mLastMotionX = ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if (mTracker != null) {
                mTracker.clear();
            }
        }

	}

	private boolean revertToScreen(){
	    if (mCurrentIndex == 0 && getScrollX() < 0) {
	        int scrollx = getScrollX();
	        // Example: width 500 on the first page at scrollX -120: 120 is at least 100, so the
	        // content scrolls back by +120 over 1000 ms.
	        if (Math.abs(scrollx) >= getWidth() / 5) {
                int length = mCurrentIndex * getWidth() - scrollx;
                mScroller.startScroll(getScrollX(), 0, length, 0, 1000);
                postInvalidate();
	            return true;
            }
	        
	    }
	    if (mCurrentIndex == getChildCount() - 1 && getScrollX() > getWidth() * mCurrentIndex) {
	        int scrollx = getScrollX();
            // Example: last page index 2 at width 500 with scrollX 1120: the excess of 120 is over
            // 100, so the length is 1000 - 1120 = -120.
            if (scrollx - getWidth() * mCurrentIndex > getWidth() / 5) {
                int length = mCurrentIndex * getWidth() - scrollx;
                mScroller.startScroll(getScrollX(), 0, length, 0, 1000);
                postInvalidate();
                return true;
            }
        }
	    return false;
	}
	
	/*
     * 左划
     */
	public void smoothScrollToLeft() {
		
		// How far the content sits past the current page's offset; positive means it was dragged
		// toward the next page.
		int moveLength = getScrollX() - getWidth() * mCurrentIndex;

	    // Within a quarter width, inclusive, it snaps back. Otherwise it advances one page,
	    // clamped to the last. Example: width 480, page 0, scrollX 150: 150 > 120, so the target
	    // is page 1 and the scroll is 480 - 150 = 330 over 300 ms.
	    if (Math.abs(moveLength) <= getWidth() / 4){
	    	mScroller.startScroll(getScrollX(), 0, -moveLength, 0, ANIMATION_TIME * 3 / 4);
            postInvalidate();
	    } else {
	        mScrollToIndex = mCurrentIndex + 1;
	        if (mScrollToIndex == getChildCount()) {
	            mScrollToIndex = getChildCount() - 1;
	        }
	        int length = getWidth() * mScrollToIndex - getScrollX();
	        mScroller.startScroll(getScrollX(), 0, length, 0, ANIMATION_TIME * 3 / 4);
	        postInvalidate();
	        
	    }
	   	
	    
	}
	
	public void smoothScrollToRight(){
	    
	    int moveLength = getWidth() * mCurrentIndex - getScrollX();
	    // Here the quarter-width test is strict. Example: width 480, page 1, scrollX 300:
	    // moveLength 180 ≥ 120, so the target is page 0 and the scroll is -300.
	    if(Math.abs(moveLength) < getWidth() / 4){
	    	mScroller.startScroll(getScrollX(), 0, moveLength, 0, ANIMATION_TIME * 3 / 4);
            postInvalidate();
	    } else {
	        mScrollToIndex = mCurrentIndex - 1;
	        // Clamped so a rightward release on the first page settles on page 0.
	        if (mScrollToIndex < 0) {
	            mScrollToIndex = 0;
	        }
	        int length = getScrollX() - getWidth() * mScrollToIndex;
	        mScroller.startScroll(getScrollX(), 0, -length, 0, ANIMATION_TIME * 3 / 4);
	        postInvalidate();
	    }

	}

	/**
	 * 滚动监听接口
	 */
	public interface OnScrollListener {
		/**
		 * Receives the new page after setCurrentIndex, or when an animation lands on a page
		 * different from the committed one.
		 */
		void onScrollTo(int currentIndex);
	}

}
