/*
 * Draws a normal TextView, then strokes a 3-pixel anti-aliased line in a resource color across it,
 * on top of the text.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sohu.gamecenter.R;

public class LinethroughTextView extends TextView {
	
	private Resources mResources;


	public LinethroughTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mResources = context.getResources();
		
	}
	
	public LinethroughTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mResources = context.getResources();
		
	}

	public LinethroughTextView(Context context) {
		super(context);
		mResources = context.getResources();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(mResources.getColor(R.color.new_ver_installed_color));
		linePaint.setStrokeWidth(3.0f);
		// The line spans the measured box diagonally from top-left to bottom-right, e.g. from
		// (0,0) to (120,40) for a 120×40 view.
		canvas.drawLine(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), linePaint);
	}

}
