/*
 * A ProgressBar that paints up to three strings over its drawable: a centered text from attributes
 * or setText, a left text and a right text. On size changes it fits the indeterminate and layered
 * progress drawables to the padded area. Each setter stores its value and calls postInvalidate,
 * which may be called off the UI thread; the setters and onDraw are synchronized on the view.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.StringUtil;

public class TextProgressBar extends ProgressBar {
	
    private Paint mPaint;
    /**
     * rPaint draws only the right text, in the black resource color, at the same size as mPaint.
     */
    private Paint rPaint;
    private String mText;
    
    private String mLeftText; // 左侧文字
    private String mRightText; // 右侧文字

    private int mTextColor;
    private float mTextSize;
    
    private Rect mBounds;
    private Rect mLeftBounds;
    private Rect mRightBounds;
    /**
     * Left offset in pixels applied to the indeterminate drawable only.
     */
    private int mLeftDrawPadding = 0;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
        mText = StringUtil.makeSafe(typeArray.getString(0));
        mTextColor = typeArray.getColor(1, Color.BLACK);
        // Attribute indices 0 to 3 are text, color, size and left padding; size defaults to 16
        // pixels.
        mTextSize = typeArray.getDimension(2, 16.0f);
        mLeftDrawPadding = (int) typeArray.getDimension(3, 0.0f);
        typeArray.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 去除锯齿
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        
        rPaint = new Paint();
        rPaint.setAntiAlias(true);
        rPaint.setColor(getResources().getColor(R.color.black));
        rPaint.setTextSize(mTextSize);
        
        mBounds = new Rect();
        mLeftBounds = new Rect();
        mRightBounds = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// right and bottom are the inner width and height after padding; e.g. w = 200 with 10px
    	// padding each side gives right = 180.
    	int right = w - this.getPaddingRight() - this.getPaddingLeft();
    	int bottom = h - this.getPaddingBottom() - this.getPaddingTop();
    	
        if(this.getIndeterminateDrawable() !=null){
			this.getIndeterminateDrawable().setBounds(mLeftDrawPadding, 0, right, bottom);
        }
        if(this.getProgressDrawable() !=null){
            this.getProgressDrawable().setBounds(0, 0, right, bottom);
            // The progress drawable must be a LayerDrawable with background and progress layers;
            // the progress layer is inset by the background's padding, so 4px padding on each side
            // gives horizontal bounds 4 to 176.
            LayerDrawable layerDrawable = (LayerDrawable) this.getProgressDrawable();
            Drawable bgDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
        	Rect rect = new Rect();
        	bgDrawable.getPadding(rect);
        	Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
			progressDrawable.setBounds(rect.left, 0, right - rect.right, bottom);
        }
        
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mText.length() > 0) {
            mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
            // Centering subtracts the text bounds' center from the view's center: width 200 and a
            // bounds centerX of 30 draw at x = 70; the y term does the same vertically.
            int x = (getWidth() / 2) - mBounds.centerX();
            int y = (getHeight() / 2) - mBounds.centerY();
            canvas.drawText(mText, x, y, mPaint);
        }
        
        if (mLeftText != null && mLeftText.length() > 0) {
            mPaint.getTextBounds(mLeftText, 0, mLeftText.length(), mLeftBounds);
            int y = (getHeight() / 2) - mLeftBounds.centerY();
            // The left text starts 10 pixels from the left edge, regardless of padding.
            canvas.drawText(mLeftText, 10, y, mPaint);
        }
        if (mRightText != null && mRightText.length() > 0) {
            mPaint.getTextBounds(mRightText, 0, mRightText.length(), mRightBounds);
            // The right text ends 15 pixels from the right edge; it is measured with mPaint but
            // drawn with rPaint, which share one text size.
            int x = (this.getWidth() - mRightBounds.width());
            int y = (getHeight() / 2) - mRightBounds.centerY();
            canvas.drawText(mRightText, x - 15, y, rPaint);
        }
        
    }
    
    /**
     * Only stored; it reaches the drawable at the next size change.
     */
    public void setProgressBarDrawLeftPadding(int leftPadding){
    	mLeftDrawPadding = leftPadding;
    }


    public String getText() {
        return mText;
    }

    public synchronized void setText(int resid) {
        mText = getContext().getString(resid);
        postInvalidate();
    }

    /**
     * A null text becomes empty so the length check in onDraw still works.
     */
    public synchronized void setText(String text) {
        if (text != null) {
            mText = text;
        } else {
            mText = "";
        }
        postInvalidate();
    }

    public int getTextColor() {
        return mTextColor;
    }

    public synchronized void setTextColor(int textColor) {
        mTextColor = textColor;
        mPaint.setColor(textColor);
        postInvalidate();
    }

    public float getTextSize() {
        return mTextSize;
    }

    public synchronized void setTextSize(float textSize) {
        mTextSize = textSize;
        mPaint.setTextSize(textSize);
        rPaint.setTextSize(textSize);
        postInvalidate();
    }

    public synchronized void setLeftText(String text) {
        if (text != null) {
        	mLeftText = text;
        } else {
        	mLeftText = "";
        }
        postInvalidate();
    }

    public synchronized void setRightText(String text) {
        if (text != null) {
        	mRightText = text;
        } else {
        	mRightText = "";
        }
        postInvalidate();
    }
}
