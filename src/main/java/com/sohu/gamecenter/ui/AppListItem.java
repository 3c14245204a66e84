/*
 * A list row that inflates the app item layout into itself and keeps the operation button and its
 * status views. Its touch handling takes part only when a touch is at or right of the operation
 * button's left edge. It then makes the row focusable and clickable and consumes the touch.
 * Touches further left turn those flags off and are left to the parent list.
 */
package com.sohu.gamecenter.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;

public class AppListItem extends RelativeLayout {

	private View mOperationView;
	private ImageView mStatusImage;
	private TextView mStatusText;
	
	/**
	 * Used when the row is inflated from XML; the other constructors follow the same
	 * inflate-then-find steps.
	 */
	public AppListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_app, this);
		mOperationView = (View)findViewById(R.id.operation_button);
		mStatusImage = (ImageView)findViewById(R.id.operation_status_icon);
		mStatusText = (TextView)findViewById(R.id.operation_status_text);
	}

	public AppListItem(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_item_app, this);
		mOperationView = (View)findViewById(R.id.operation_button);
		mStatusImage = (ImageView)findViewById(R.id.operation_status_icon);
		mStatusText = (TextView)findViewById(R.id.operation_status_text);
	}

	/**
	 * The given layout must contain operation_button, because onTouchEvent reads that view's hit
	 * rectangle.
	 */
	public AppListItem(Context context, int resource) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(resource, this);
		mOperationView = (View)findViewById(R.id.operation_button);
		mStatusImage = (ImageView)findViewById(R.id.operation_status_icon);
		mStatusText = (TextView)findViewById(R.id.operation_status_text);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches at or right of the operation button's left edge are handled.
		boolean result = false;
		
		float x = event.getX();
		Rect rect = new Rect();
		mOperationView.getHitRect(rect);
		// For example, with the button's left edge at 400, a touch at x 120 returns false and a
		// touch at x 450 returns true.
		if (x < rect.left) {
			AppListItem.this.setFocusable(false);
			AppListItem.this.setClickable(false);
		} else {
			AppListItem.this.setFocusable(true);
			AppListItem.this.setClickable(true);
			result = true;
		}
		
		return result;
	}

}
