/*
 * A LinearLayout that, while measuring each child with margins, gives it equal left and right
 * margins and a background picked by its position in the list. With one child it uses the single
 * drawable; otherwise the first gets top, the last bottom and the rest mid. The selector variants
 * are used by default, and the plain frame variants after setUnclickableBG. The choice is made at
 * measure time, so a later measure pass repaints the children.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.DensityUtil;

public class FrameLayout extends LinearLayout {

	
	/**
	 * Starts true and is only ever set to false; nothing here sets it back.
	 */
	private boolean isClickable=true;
	private final float DENSITY;

	public FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		DENSITY = context.getResources().getDisplayMetrics().density;		
	}
	
	public FrameLayout(Context context) {
        this(context, null);
    }
	
	public void setUnclickableBG(){
		isClickable=false;
	}
	
	protected void measureChildWithMargins(View child,
            int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed){
		final int  i = indexOfChild(child);
		LinearLayout.LayoutParams layoutParams ;
		if(child.getLayoutParams() != null){
			// Assumes the child's params are LinearLayout.LayoutParams; any other type throws
			// ClassCastException here.
			layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
		}else {
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
		// Both horizontal margins come from DensityUtil.dip2px with 13, and overwrite whatever the
		// child declared.
		int marginx = DensityUtil.dip2px(getContext(), 13);
		layoutParams.leftMargin = marginx;
		layoutParams.rightMargin = marginx;
		// For example, with three children index 0 gets top, 1 gets mid and 2 gets bottom.
		if(isClickable){
			if(i == 0){
				if(getChildCount() == 1){
					child.setBackgroundResource(R.drawable.frame_layout_single_selector);
				}else{
					child.setBackgroundResource(R.drawable.frame_layout_top_selector);
				}
			}else if(i == getChildCount() - 1){
				child.setBackgroundResource(R.drawable.frame_layout_bottom_selector);
			}else{
				child.setBackgroundResource(R.drawable.frame_layout_mid_selector);
			}
		}else{
			if(i == 0){
				if(getChildCount() == 1){
					child.setBackgroundResource(R.drawable.frame_bk);
				}else{
					child.setBackgroundResource(R.drawable.frame_top_bk);
				}
			}else if(i == getChildCount() - 1){
				child.setBackgroundResource(R.drawable.frame_bottom_bk);
			}else{
				
				child.setBackgroundResource(R.drawable.frame_mid_bk);
			}
		}
		// Called after the margins are written so the measurement takes them into account.
		super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
	}
	
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		final int  i = indexOfChild(child);
		
		super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
	}
	
}
