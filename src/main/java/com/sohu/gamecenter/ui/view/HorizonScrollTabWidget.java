/*
 * Builds a tab widget from a row of title views, a scroll bar and a horizontally paged content
 * container, all inflated from one layout. initTabViews creates one clickable tab view and one
 * empty FrameLayout page for each title at the same index, so tab, page, list entry and scroll
 * point (index + 1) stay aligned. Callers then fill pages with setContentViewToTab. setCurrentTab
 * jumps directly to a tab, a tab click smooth-scrolls the content, and the container's onScrollTo
 * callback updates the highlight and bar after a swipe. Any setTabText call must come before
 * initTabViews, which reads those layouts.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.DeviceUtil;

import java.util.ArrayList;

public class HorizonScrollTabWidget extends LinearLayout implements HorizonScrollLayout.OnScrollListener, HorizonScrollBar.OnScrollListener,View.OnClickListener{
	
	private LinearLayout mTabContainer;

	private HorizonScrollBar mScrollbar;

	private HorizonScrollLayout mContentContainer;

	/**
	 * Titles in tab order; onClick maps a clicked view back to its index by searching this list,
	 * so with duplicate titles the first match wins.
	 */
	private ArrayList<String> mTabList = new ArrayList<String>();

	private LayoutInflater mInflater;

	/**
	 * -1 means no tab is highlighted; initTabViews resets it so the next selection does not
	 * restyle a removed view.
	 */
	private int mCurrentIndex = -1;

	private int tabTextColorFocused;
	
	private int tabTextColorNormal;
	
	private float tabTextSizeFocused;
	
	private float tabTextSizeNormal;

	private int mTabTextLayoutId = -1;
	private int[] mTabTextLayouts;

	public HorizonScrollTabWidget(Context context) {
		this(context, null);
	}

	public HorizonScrollTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizonScrollTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initTabWidget();
	}
	
	private void initTabWidget() {
		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.horizon_scroll_tab_widget, this);

		mTabContainer = (LinearLayout) findViewById(R.id.scroll_tab_container);
		mScrollbar = (HorizonScrollBar) findViewById(R.id.scroll_bar);
		mContentContainer = (HorizonScrollLayout) findViewById(R.id.scroll_content_container);
		mContentContainer.setScrollListener(this);

		tabTextColorFocused = getResources().getColor(R.color.tab_title_focused_text);
		tabTextColorNormal = getResources().getColor(R.color.tab_title_normal_text);
		// Resource dimensions come back in pixels; dividing by density yields the value passed to
		// setTextSize, e.g. 24px at density 2.0 gives 12.
		tabTextSizeFocused = getResources().getDimension(R.dimen.tab_title_focused_text_size) / DeviceUtil.getScreenDensity(getContext());
		tabTextSizeNormal = getResources().getDimension(R.dimen.tab_title_normal_text_size) / DeviceUtil.getScreenDensity(getContext());
	}

	public int getCurrentTabIndex() {
		return mCurrentIndex;
	}

	private OnScrollListenner mOnScrollListenner;

	public void setOnScrollListenner(OnScrollListenner listenner) {
		mOnScrollListenner = listenner;
	}

	public void setContentViewToTab(int layoutId, int index) {
		if(layoutId > 0) {
			View view = mInflater.inflate(layoutId, null);
			setContentViewToTab(view, index);
		}
	}

	/**
	 * Pages exist only after initTabViews, and an index that names no page is silently ignored;
	 * the view is stacked on top of anything already in that page.
	 */
	public void setContentViewToTab(View view, int index) {
		if (view != null && index >= 0 && index < mContentContainer.getChildCount()) {
			android.widget.FrameLayout layout = (android.widget.FrameLayout) mContentContainer.getChildAt(index);
			layout.addView(view);
		}
	}
	
	public void setContentViewToTab(View view, ViewGroup.LayoutParams params, int index) {
		if(view != null && index >= 0 && index < mContentContainer.getChildCount() && params!=null) {
			android.widget.FrameLayout layout = (android.widget.FrameLayout) mContentContainer.getChildAt(index);
			layout.addView(view, params);
		}
	}
	
	public View getTabTextByIndex(int index) {
		if (index >= 0 && index < mTabContainer.getChildCount()) {
			return mTabContainer.getChildAt(index);
		}
		return null;
	}

	public android.widget.FrameLayout getTabContentByIndex(int index) {
		if (index >= 0 && index < mContentContainer.getChildCount()) {
			android.widget.FrameLayout layout = (android.widget.FrameLayout) mContentContainer.getChildAt(index);
			return layout;
		}
		return null;
	}

	/**
	 * Resolves each string resource and reuses the String[] overload; a null or empty array only
	 * clears the title list and leaves existing views in place.
	 */
	public void initTabViews(int[] textIds) {
		mTabList.clear();
		if (textIds != null && textIds.length > 0) {
			String[] list = new String[textIds.length];
			for (int i = 0; i < textIds.length; i++) {
				list[i] = getContext().getString(textIds[i]);
			}
			if (list != null && list.length > 0) {
				initTabViews(list);
			}
		}
	}

	public void setTabText(int layoutId) {
		if (layoutId > 0) {
			this.mTabTextLayoutId = layoutId;
		}
	}
	
	/**
	 * When this array's length equals the title count given to initTabViews, entry i is used for
	 * tab i and takes precedence over the single layout id.
	 */
	public void setTabText(int[] layoutIds) {
		this.mTabTextLayouts = layoutIds;
	}

	/**
	 * 设置某一区域正常大小显示
	 */
	public void setNotScrollArea(int x, int y) {
		mContentContainer.setNotScrollArea(x,y);
	}
	
	public void setNotScrollArea(View view) {
		mContentContainer.setNotScrollArea(view);
	}
	
	public void clearNotScrollArea() {
		mContentContainer.clearNotScrollArea();
	}

	/**
	 * Rebuilds from scratch: old tabs and pages are removed, so content added earlier is lost and
	 * must be set again.
	 */
	public void initTabViews(String[] textList) {
		mTabList.clear();
		mTabContainer.removeAllViews();
		mContentContainer.removeAllViews();
		mCurrentIndex = -1;
		int tab_text_layout = 0;
		if (mTabTextLayoutId > 0) {
			tab_text_layout = mTabTextLayoutId;
		} else {
			tab_text_layout = R.layout.horizon_scroll_tab;
		}
		if (textList != null && textList.length > 0) {
			for (int i = 0; i < textList.length; i++) {
				String text = textList[i];
				
				// Without custom layouts the ends get their own shapes: three titles yield left,
				// plain, right, and a single title gets the left layout because i == 0 is checked
				// first.
				if (mTabTextLayoutId <= 0 && mTabTextLayouts == null) {
					if (i == 0) {
						tab_text_layout = R.layout.horizon_scroll_tab_left;
					} else if (i == textList.length - 1) {
						tab_text_layout = R.layout.horizon_scroll_tab_right;
					} else {
						tab_text_layout = R.layout.horizon_scroll_tab;
					}
				}else {
					if (mTabTextLayouts!=null && mTabTextLayouts.length == textList.length) {
						tab_text_layout = mTabTextLayouts[i];
					}
				}

				// Every tab layout must contain a TextView with id horizon_scroll_tab, which
				// setCurrentTab and onClick look up again.
				View view = mInflater.inflate(tab_text_layout, null);
				TextView textView = (TextView) view.findViewById(R.id.horizon_scroll_tab);
				textView.setText(text);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1, 1.0f);
				lp.setMargins(0, 0, 0, 0);
				view.setLayoutParams(lp);
				view.setOnClickListener(this);
				mTabContainer.addView(view, lp);
				mTabList.add(text);
				// One empty page per tab keeps page indices equal to tab indices.
				android.widget.FrameLayout framelayout = new android.widget.FrameLayout(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
				mContentContainer.addView(framelayout, params);
			}
		}

		if (mTabList != null && mTabList.size() > 0) {
			mScrollbar.setScrollPointCount(mTabList.size());
		}
	}
	
	/**
	 * Restyles the old and new tab, then moves the bar and content directly; out-of-range indices,
	 * including any call before initTabViews, do nothing.
	 */
	public void setCurrentTab(int index) {
		if (index < 0 || index >= mTabContainer.getChildCount())
		{
			return;
		}
		// 设置当前tab的状态
		if (mCurrentIndex >=0 && mCurrentIndex < mTabList.size()) {
			TextView current = (TextView) mTabContainer.getChildAt(mCurrentIndex).findViewById(R.id.horizon_scroll_tab);
			current.setTextColor(tabTextColorNormal);
			current.setTextSize(tabTextSizeNormal);
		}
		TextView textview = (TextView) mTabContainer.getChildAt(index).findViewById(R.id.horizon_scroll_tab);
		textview.setTextColor(tabTextColorFocused);
		textview.setTextSize(tabTextSizeFocused);
		mCurrentIndex = index;

		// 设置scroll bar的状态
		mScrollbar.setCurrentScrollPoint(index + 1);
		mContentContainer.setCurrentIndex(index);
	}
	
	/**
	 * Same highlighting as setCurrentTab but without moving the bar or content, for callers that
	 * move them in their own way.
	 */
	private void setCurrentTabForColor(int index) {
		if (index < 0 || index >= mTabContainer.getChildCount())
		{
			return;
		}
		if (mCurrentIndex >=0 && mCurrentIndex < mTabList.size()) {
			TextView current = (TextView) mTabContainer.getChildAt(mCurrentIndex).findViewById(R.id.horizon_scroll_tab);
			current.setTextColor(tabTextColorNormal);
			current.setTextSize(tabTextSizeNormal);
		}
		TextView textview = (TextView) mTabContainer.getChildAt(index).findViewById(R.id.horizon_scroll_tab);
		textview.setTextColor(tabTextColorFocused);
		textview.setTextSize(tabTextSizeFocused);
		mCurrentIndex = index;
	}

	@Override
	public void onScrollTo(int index) {
		if (mCurrentIndex != index) {
			setCurrentTabForColor(index);
			mScrollbar.scrollToPoint(index + 1);
		}
		if(mOnScrollListenner != null){
			mOnScrollListenner.onScrollToTab(index);
		}
	}
	
	@Override
	public void onScrollStart(int startPosition) {

	}

	@Override
	public void onScrollEnd(int endPosition) {

	}

	@Override
	public void onClick(View v) {
		TextView textView = (TextView) v.findViewById(R.id.horizon_scroll_tab);
		String tabText = (String) textView.getText();
		int index = mTabList.indexOf(tabText);
		if(index != getCurrentTabIndex()){
			setCurrentTabForColor(index);
			mScrollbar.scrollToPoint(index + 1);
			mContentContainer.smoothScrollToChild(index);
		}
	}
	
	public interface OnScrollListenner{
		public void onScrollToTab(int tabIndex);
	}
}
