/*
 * A LinearLayout that inflates a text, an icon and a gold icon from one layout and takes its
 * initial text, icon and text color from the StatusButton styled attributes. Setters then change
 * each part, and the gold icon is shown or hidden through setGoldIconvisibility. The button is
 * made clickable and enabled on creation.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;

/**
 * 可以改变文字、文字颜色和图标的自定义按钮
 *
 */
public class StatusButton extends LinearLayout {
	private TextView mTextView;
	private ImageView mImageView;
	private ImageView mGoldIcon;

	public StatusButton(Context context){
		this(context,null);
	}
	
	public StatusButton(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.app_status_button, this);

		// Attribute indices as read here: 0 text, 1 icon, 2 text color.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.StatusButton);
		int textColor = typeArray.getColor(2, Color.BLACK);
		String text = typeArray.getString(0);
		Drawable icon = typeArray.getDrawable(1);
		mTextView = (TextView) findViewById(R.id.app_status_button_text);
		
		if (android.widget.LinearLayout.HORIZONTAL == this.getOrientation()) {
			LinearLayout.LayoutParams lp = (LayoutParams) mTextView.getLayoutParams();
			// Adds a 3dp gap left of the text in horizontal orientation, rounded to pixels: at
			// density 1.5 that is (int)(4.5 + 0.5) = 5.
			lp.leftMargin = (int) (3 * getContext().getResources().getDisplayMetrics().density + 0.5);
		}
		// The color is applied only when the attribute was given, so otherwise the layout's own
		// color stays; recycle must follow the last read.
		if(typeArray.hasValue(2)){
			mTextView.setTextColor(textColor);
		}
		typeArray.recycle();
		setText(text);
		
		mImageView = (ImageView)findViewById(R.id.app_status_button_icon);
		setImageIcon(icon);
		
		mGoldIcon = (ImageView) findViewById(R.id.app_status_button_gold_icon);
		
		this.setClickable(true);
		this.setEnabled(true);
	}
	
	/**
	 * 设置文字
	 * @param textId
	 */
	public void setText(int textId){
		if(textId > 0){
			mTextView.setText(textId);
		}
	}
	
	/**
	 * 设置文字
	 * @param text
	 */
	public void setText(String text){
		if(text != null){
			mTextView.setText(text);
		}
	}

	/**
	 * 设置文字颜色
	 * @param textColor
	 */
	public void setTextColor(int textColor){
		// Takes a color resource id, not a color value, and resolves it here.
		mTextView.setTextColor(this.getContext().getResources().getColor(textColor));
	}
	
	public void setImageIcon(int iconId){
		mImageView.setImageResource(iconId);
		
	}
	
	public void setImageIcon(Drawable drawable){
		if(drawable != null){
			mImageView.setImageDrawable(drawable);
			// After the drawable is set its callback is cleared, so its own invalidations no
			// longer reach this ImageView.
			drawable.setCallback(null);
		}
	}
	
	public void setGoldIconvisibility(boolean vis) {
		if (vis) {
			mGoldIcon.setVisibility(View.VISIBLE);
		}else {
			mGoldIcon.setVisibility(View.GONE);
		}
	}
	
	
	
}
