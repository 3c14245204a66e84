/*
 * A row view for the phone-book list that inflates its layout into itself. On each touch it
 * decides, from where the finger landed, whether the operate icon takes the click or leaves it to
 * the row.
 */
package com.sohu.gamecenter.player.PlayerRel;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sohu.gamecenter.R;

public class PlayerPhoneBookListItem extends RelativeLayout{
	
	private ImageView mOperateImageView;

	public PlayerPhoneBookListItem(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_player_phonebook, this);
		
		mOperateImageView = (ImageView) findViewById(R.id.pb_operate_imageview);
	}

	public PlayerPhoneBookListItem(Context context, int resource) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(resource, this);
		
		mOperateImageView = (ImageView) findViewById(R.id.pb_operate_imageview);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		
		float downX = event.getX();
		
		Rect rect = new Rect();
		mOperateImageView.getHitRect(rect);
		
		if (downX < rect.left) {
			mOperateImageView.setFocusable(false);
			mOperateImageView.setClickable(false);
		} else {
			mOperateImageView.setFocusable(true);
			mOperateImageView.setClickable(true);
		}
		
		return result;
	}
}
