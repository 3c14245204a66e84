/*
 * A TextView that, after each measure, reports its line count to an observer, compared with the
 * limit last passed to setMaxLines.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomLineTextView extends TextView {

	/**
	 * Integer.MAX_VALUE means no limit. With the one-argument constructor the field stays 0 until
	 * setMaxLines is called.
	 */
	private int mCommitMaxLine;
	private OnLineCountObsever mLineObsever;
	public final static int MAX_LINE = Integer.MAX_VALUE;

	public CustomLineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCommitMaxLine = Integer.MAX_VALUE;
	}

	public CustomLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (mCommitMaxLine == 0) {
			mCommitMaxLine = Integer.MAX_VALUE;
		}
	}

	public CustomLineTextView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int linecount = this.getLayout().getLineCount();
		if (null != mLineObsever) {
			if (linecount > mCommitMaxLine) {
				mLineObsever.onLineBeyondLimit(this, linecount);
				this.invalidate();
			} else if (mCommitMaxLine != Integer.MAX_VALUE) {
				mLineObsever.onLineinLimit(this, linecount);
			}

		}
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		// Recorded after the superclass call, for the next onMeasure to compare against.
		this.mCommitMaxLine = maxlines;

	}

	public void setOnLineCountObsever(OnLineCountObsever obsever) {
		this.mLineObsever = obsever;
	}

	public interface OnLineCountObsever {

		public void onLineBeyondLimit(TextView textview, int currentlines);

		public void onLineinLimit(TextView textview, int currentlines);
	}

}
