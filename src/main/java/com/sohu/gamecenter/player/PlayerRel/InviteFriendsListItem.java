/*
 * A list row that inflates an item layout and finds its first CheckBox. On each touch that passes
 * through the row, the box is made clickable only when the touch x is at or past the box's left
 * edge. onInterceptTouchEvent runs this check before the children see the event and then returns
 * false, so the event still reaches them.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class InviteFriendsListItem extends RelativeLayout{
	
	private CheckBox mCheckBox;
	
	public InviteFriendsListItem(Context context) {
		super(context);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.list_item_invite_friends, this);
		// With no CheckBox in the layout, mCheckBox stays null and onTouchEvent does nothing.
		mCheckBox = findCheckBox(this);
	}
	
	public InviteFriendsListItem(Context context, int resource) {
		super(context);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(resource, this);
		mCheckBox = findCheckBox(this);
	}
	
	/**
	 * Searches depth-first in child order and returns the first CheckBox found, or null.
	 */
	private static CheckBox findCheckBox(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CheckBox) {
				return (CheckBox) child;
			}
			if (child instanceof ViewGroup) {
				CheckBox found = findCheckBox((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
	    if (mCheckBox == null) {
	    	return false;
	    }
	    float x = event.getX(); 
	    Rect frame = new Rect();
	    // The hit rect is in the box's parent coordinates, so it lines up with the row's x only
	    // when that parent starts at the row's left edge. With left=400, x=120 disables the box
	    // and x=420 enables it.
	    mCheckBox.getHitRect(frame);
	    if(x < frame.left){
	    	mCheckBox.setFocusable(false);
	    	mCheckBox.setClickable(false);
	    }else{
	    	mCheckBox.setFocusable(true);
	    	mCheckBox.setClickable(true);
	    }
	    
		return false;  
	}  

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// set the check box's clickability before the children receive the event
		onTouchEvent(event);
		return false;
	}
	
}
