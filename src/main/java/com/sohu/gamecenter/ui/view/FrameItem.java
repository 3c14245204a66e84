/*
 * Builds a settings-style row: it inflates its own layout into itself, fills the main text and
 * icon from XML attributes, and leaves every other part to setters. The optional parts (result
 * text, user image and background, gold count and icon, bind text, score, number badge, arrow) are
 * switched on by their own setters. Most setters ignore null input, so a part keeps whatever text
 * and visibility it already had.
 */
package com.sohu.gamecenter.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;

public class FrameItem extends LinearLayout {

	private ImageView mImageView;
	
	private ImageView userImage;
	private ImageView arrowIcon;
	private ImageView userBg;
	private LinearLayout goldLL;
	private TextView goldTx;
	private TextView bindTx;
	private ImageView goldIcon;
	
	private TextView scoreText;
	
	private TextView resultTextView;
	private TextView mTextView;
	private TextView mNumTextView;

	public FrameItem(Context context) {
		this(context, null);
	}

	public FrameItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FrameItem);
		// Indexes 0 and 1 are positions in the FrameItem styleable array; an attribute left out of
		// the XML gives null, and the setters below then skip it.
		String mText = a.getString(0);
		Drawable mIcon = a.getDrawable(1);
		a.recycle();
		// Inflating with this as root makes the layout's views children of this row, so every
		// findViewById below depends on this line running first.
		LayoutInflater.from(context).inflate(R.layout.frame_arrow_layout, this);
		mImageView = (ImageView) findViewById(R.id.frameicon);
		mTextView = (TextView) findViewById(R.id.frametext);
		mNumTextView = (TextView) findViewById(R.id.frame_num_text);
		resultTextView=(TextView)findViewById(R.id.frametext_result);
		userImage=(ImageView)findViewById(R.id.frametext_user_image);
		arrowIcon=(ImageView)findViewById(R.id.arrow_icon);
		userBg=(ImageView)findViewById(R.id.frametext_user_bg);
		goldLL=(LinearLayout)findViewById(R.id.frame_gold_ll);
		goldTx=(TextView)findViewById(R.id.frame_gold_tx);
		bindTx=(TextView)findViewById(R.id.bind_tx);
		goldIcon = (ImageView)findViewById(R.id.gold_icon);
		scoreText=(TextView)findViewById(R.id.score_text);
		setText(mText);
		setImageIcon(mIcon);
		setClickable(true);

	}
	
	public void setGoldViewHide(){
		goldLL.setVisibility(View.GONE);
	}
	
	public void showGoldView(String count){
		goldLL.setVisibility(View.VISIBLE);
		goldTx.setText(count);
	}
	
	public void setHideMore(boolean hideMore){
		if(hideMore)
			arrowIcon.setVisibility(View.GONE);
		else
			arrowIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Null changes nothing, and no method here hides the result text again once it is shown.
	 */
	public void setResultText(String mResultText){
		if(mResultText!=null){
			resultTextView.setVisibility(View.VISIBLE);
			resultTextView.setText(mResultText);
		}
	}
	
	
	public void setUserIcon(Drawable userIcon){
		if(userIcon!=null){
			userImage.setVisibility(View.VISIBLE);
			userImage.setImageDrawable(userIcon);
			// The ImageView registers itself as the drawable's callback when it is assigned, so
			// clearing it here stops the drawable's later invalidations from redrawing this view.
			userIcon.setCallback(null);
		}
	}
	
	/**
	 * Returning the view also makes it visible, so an image loaded into it afterwards appears
	 * without another call.
	 */
	public ImageView getUserIcon(){
		if(userImage!=null){
			userImage.setVisibility(View.VISIBLE);
			return userImage;
		}
		return null;
	}
	
	public ImageView getUserBg(){
		if(userBg!=null){
			userBg.setVisibility(View.VISIBLE);
			return userBg;
		}
		return null;
	}
	
	/**
	 * Unlike setUserIcon, a null drawable still makes the background visible and clears its image.
	 */
	public void setUserBg(Drawable userIcon){
		if(userBg!=null){
			userBg.setVisibility(View.VISIBLE);
			userBg.setImageDrawable(userIcon);
			if(userIcon!=null){
				userIcon.setCallback(null);
			}
		}
	}

	/**
	 * Set the display text of this frame item
	 * 
	 * @param resId
	 *            The resource id of the desired text
	 */
	public void setText(int resId) {
		// Zero is not a valid resource id, so it and negative values leave the current text
		// untouched.
		if (resId > 0) {
			mTextView.setText(resId);
		}
	}

	public void setText(String str) {
		if (str != null) {
			mTextView.setText(str);
		}
	}

	public String getText() {
		if (mTextView != null)
			return mTextView.getText().toString();
		else {
			return null;
		}

	}

	public void setTextSize(float size) {
		if (mTextView != null) {
			mTextView.setTextSize(size);
		}
	}

	public void setNum(int num) {

		// For example, setNum(3) shows "3" in the badge, while 0 or any negative count hides it
		// completely.
		if (num > 0) {
			mNumTextView.setVisibility(View.VISIBLE);
			mNumTextView.setText(String.valueOf(num));
		} else {
			mNumTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Use the specified drawable resource as the icon of this frame item
	 * 
	 * @param resid
	 *            The resource id of the drawable to use.
	 */
	public void setImageIcon(int resid) {
		mImageView.setVisibility(View.VISIBLE);
		// The icon is set as the background, not the image source, which matches the Drawable
		// overload below.
		mImageView.setBackgroundResource(resid);
	}

	public void setImageIcon(Drawable icon) {
		if (icon != null) {
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setBackgroundDrawable(icon);
			icon.setCallback(null);
		}
	}

	public void setImageIconHide() {
		if (mImageView != null) {
			mImageView.setVisibility(View.GONE);
		}
	}
	
	public void setBindText(String bindText){
		if(bindText!=null){
			bindTx.setVisibility(View.VISIBLE);
			bindTx.setText(bindText);
		}
	}
	
	public TextView getBindText(){
		return bindTx;
	}
	
	public void showGoldIcon(){
		goldIcon.setVisibility(View.VISIBLE);
	}
	
	public void setScoreText(String score){
		if(score!=null){
			scoreText.setText(score);
			scoreText.setVisibility(View.VISIBLE);
		}
	}
	

}
