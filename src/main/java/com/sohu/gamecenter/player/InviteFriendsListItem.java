/*
 * A RelativeLayout row that inflates the invite-friend layout, or a given one, into itself and
 * gates its check box by touch position. A touch whose x lies left of the box's hit rectangle
 * makes the box non-clickable and non-focusable, so the row handles the tap. Touches at or right
 * of that edge re-enable the box. For example, with the box's left edge at 400 and a touch at
 * x=120, the box is disabled.
 */
package com.sohu.gamecenter.player;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class InviteFriendsListItem extends RelativeLayout {
	
	private CheckBox mCheckBox;

	public InviteFriendsListItem(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_invite_friends, this);
	}

	public InviteFriendsListItem(Context context, int resource) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(resource, this);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// the check box is looked up on first touch; layouts without it are ignored
		if (mCheckBox == null) {
			// Found once and cached for later touches.
			mCheckBox = (CheckBox) findViewById(R.id.friend_select_checkbox);
			if (mCheckBox == null) {
				return false;
			}
		}
		float leftPoint=event.getX();
		Rect rect=new Rect();
		mCheckBox.getHitRect(rect);
		if(leftPoint<rect.left){
			mCheckBox.setFocusable(false);
			mCheckBox.setClickable(false);
		}else {
			mCheckBox.setFocusable(true);
			mCheckBox.setClickable(true);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// set the check box's clickability before the children receive the event
		onTouchEvent(event);
		// Always returns false, so events still reach the children after the box is adjusted.
		return false;
	}
}
