/*
 * A LinearLayout that swaps its background between pressed and normal images on touch, picking the
 * left, middle or right image pair from the Direction set with setDirection, LEFT by default.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sohu.gamecenter.R;

/**
 * 带按压图片改变的布局
 */
public class UserGamesListItemsLL extends LinearLayout {

	
	private Direction dir = Direction.LEFT;

	public UserGamesListItemsLL(Context context) {
		this(context, null);
	}

	public UserGamesListItemsLL(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener field is initialized before this constructor body runs, so it is non-null
		// here.
		this.setOnTouchListener(onTouchListener);
	}

	OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(dir == Direction.LEFT){
					setBackgroundResource(R.drawable.user_games_list_left_press);
				} else if(dir == Direction.MID){
					setBackgroundResource(R.drawable.user_games_list_mid_press);
				} else {
					setBackgroundResource(R.drawable.user_games_list_right_press);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if(dir == Direction.LEFT){
					setBackgroundResource(R.drawable.user_games_list_left_nor);
				} else if(dir == Direction.MID){
					setBackgroundResource(R.drawable.user_games_list_mid_nor);
				} else {
					setBackgroundResource(R.drawable.user_games_list_right_nor);
				}
				break;
			}
			// Returning false leaves the event unconsumed, so normal touch and click handling
			// still run.
			return false;
		}
	};

	public void setDirection(Direction dir) {
		this.dir = dir;
	}

	/**
	 * LEFT 左方向
	 * MID 中间
	 * RIGHT 右方向
	 */
	public static enum Direction {
		LEFT, MID, RIGHT
	}
}
