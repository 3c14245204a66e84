/*
 * A Gallery that turns each fling into at most one item step, tracks whether a finger is down or
 * moving, and skips layout while moving.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class LowSpeedGallery extends Gallery { 
	 
	public LowSpeedGallery(Context context, AttributeSet attrs) { 
		super(context, attrs); 
	} 
	public boolean IS＿TOUCHED = false;  
	public boolean is_move = false;	  

	public LowSpeedGallery(Context context) { 
		super(context); 
	}
	public LowSpeedGallery(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
	}

	@Override 
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
			float velocityY) { 
		boolean ret = false;
		// Only horizontal travel counts: more than 20 pixels rightward acts as a left D-pad press,
		// more than 20 leftward as a right press, and smaller flings return false.
		float changex = e2.getX() - e1.getX();
		if(changex > 20){
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null); 
			ret = true;
		} else if (changex < -20) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null); 
			ret = true;
		}
		return ret;
	} 
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		int me = event.getAction(); 
		switch (me) {
		case MotionEvent.ACTION_DOWN:
			IS＿TOUCHED = true;
			break;
		case MotionEvent.ACTION_MOVE:
			is_move = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			is_move = false;
			IS＿TOUCHED =false;
			break;
		}
		return super.onTouchEvent(event); 
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While is_move is true, layout passes are dropped, so children keep their positions until
		// the finger lifts or the gesture is cancelled.
		if(!is_move){
			super.onLayout(changed, l, t, r, b);
		}
	}

	}
