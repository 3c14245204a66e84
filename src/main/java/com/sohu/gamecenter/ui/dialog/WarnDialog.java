/*
 * Shows a warning dialog with a title, message, icon, up to two buttons and an optional checkbox,
 * laid out from dialog_warn. Setters only store content. onCreate builds the views once through
 * setupViews, which hides the checkbox and then configures the buttons. Each checkbox toggle is
 * written through CacheManeger under CHECK_STATE using the constructor's context. A button click
 * posts a click message and then a dismiss message to mHandler, so the button's listener finishes
 * before the dialog closes.
 */
package com.sohu.gamecenter.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.CacheManeger;

public class WarnDialog extends Dialog {

	private Drawable mIcon;
	private CharSequence mTitle;
	private CharSequence mMessage;
	private CharSequence mPositiveButtonText;
	private CheckBox checkBox;
	private DialogInterface.OnClickListener mPositiveButtonListener;
	private CharSequence mNegativeButtonText;
	private DialogInterface.OnClickListener mNegativeButtonListener;
	
	private Button mButtonPositive;
	private Button mButtonNegative;
	
    private static final int MSG_DISMISS_DIALOG = 1;
    private static final int MSG_CLICK_BUTTON_POSITIVE = 2;
    private static final int MSG_CLICK_BUTTON_NEGATIVE = 3;
	private static final String CHECK_BOX_STATE = "CHECK_BOX_STATE";
	private static final String CHECK_STATE = "CHECK_STATE";
	
	/**
	 * Keeps the context exactly as passed in. getContext() on a Dialog built with a theme returns
	 * a themed wrapper, and this raw context is the one the checkbox handler hands to
	 * CacheManeger.
	 */
	private Context context;
	
	public WarnDialog(Context context) {
		
		super(context, R.style.Warn_Dialog);
		this.context = context;
	}
	
	/**
	 * Stores the title for the layout's title view instead of calling Dialog.setTitle, so it only
	 * shows if set before the first show.
	 */
	@Override
	public void setTitle(CharSequence title) {
		
		mTitle = title;
	}
	
	@Override
	public void setTitle(int resId) {
		
		mTitle = getContext().getResources().getText(resId);
	}
	
	public void setMessage(CharSequence message) {
		
		mMessage = message;
	}
	
	public void setMessage(int resId) {
		
		mMessage = getContext().getResources().getText(resId);
	}
	
	public void setIcon(int resId) {
		
		mIcon = getContext().getResources().getDrawable(resId);
	}
	
	public void setIcon(Drawable icon) {
		
		mIcon = icon;
	}

    public void setPositiveButton(int textId, final OnClickListener listener) {
    	
        mPositiveButtonText = getContext().getText(textId);
        mPositiveButtonListener = listener;
    }

    public void setPositiveButton(CharSequence text, final OnClickListener listener) {
    	
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
    }

    public void setNegativeButton(int textId, final OnClickListener listener) {
    	
        mNegativeButtonText = getContext().getText(textId);
        mNegativeButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, final OnClickListener listener) {
    	
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
    }
    
    /**
     * Works only after the first show, because checkBox is assigned in onCreate. Called earlier it
     * does nothing, and the box stays hidden once setupCheckBox runs.
     */
    public void setCheckBoxVisible() {
    	if (checkBox != null) {
			checkBox.setVisibility(View.VISIBLE);
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_warn);
		setupViews();
	}
	
	private void setupViews() {
		
		if(!TextUtils.isEmpty(mTitle)) {
			
			((TextView)findViewById(R.id.title)).setText(mTitle);
		}
		
		if(!TextUtils.isEmpty(mMessage)) {
			
			((TextView)findViewById(R.id.message)).setText(mMessage);
		}
		
		// setImageDrawable makes the ImageView the drawable's callback. Setting it to null right
		// after stops later drawable invalidations from redrawing the view.
		if(mIcon != null) {
			
			((ImageView)findViewById(R.id.icon)).setImageDrawable(mIcon);
			mIcon.setCallback(null);
		}
		
		// The checkbox is set up before the buttons, and both only when the dialog's views are
		// first created.
		setupCheckBox();
		setupButtons();
	}
	
	private void setupCheckBox() {
		checkBox = (CheckBox)findViewById(R.id.dialog_warn_checkbox);
		// Hidden on every creation. Nothing here restores a saved checked state, so the box starts
		// as the layout declares it.
		checkBox.setVisibility(View.GONE);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once, independent of which button, if any, is clicked
				// afterwards.
				CacheManeger.saveToCache(context, isChecked, CHECK_STATE);
			}
		});
	}
	
	private void setupButtons() {
		
		mButtonPositive = (Button) findViewById(R.id.button1);
        mButtonPositive.setOnClickListener(mButtonHandler);
        
        // A null or empty label hides the button. Its click handler is still attached, so a
        // labelled button without a listener just dismisses.
        if (TextUtils.isEmpty(mPositiveButtonText)) {
            mButtonPositive.setVisibility(View.GONE);
        } else {
            mButtonPositive.setText(mPositiveButtonText);
            mButtonPositive.setVisibility(View.VISIBLE);
        }
        
        mButtonNegative = (Button) findViewById(R.id.button2);
        mButtonNegative.setOnClickListener(mButtonHandler);

        if (TextUtils.isEmpty(mNegativeButtonText)) {
            mButtonNegative.setVisibility(View.GONE);
        } else {
            mButtonNegative.setText(mNegativeButtonText);
            mButtonNegative.setVisibility(View.VISIBLE);
        }
	}
	
    /**
     * Reads mHandler only inside onClick, after all fields, including the handler declared below,
     * have been initialized.
     */
    private View.OnClickListener mButtonHandler = new View.OnClickListener() {
    	
        public void onClick(View v) {
        	
            Message m = null;
            if (v == mButtonPositive) {
            	
            	m = Message.obtain(mHandler, MSG_CLICK_BUTTON_POSITIVE);
            } 
            else if (v == mButtonNegative) {
            	
            	m = Message.obtain(mHandler, MSG_CLICK_BUTTON_NEGATIVE);
            }
            
            if (m != null) {
            	
                m.sendToTarget();
            }

            // Always queued after the click message. A negative click, for example, runs the
            // negative listener and then dismiss, even when that listener is null.
            mHandler.obtainMessage(MSG_DISMISS_DIALOG).sendToTarget();
        }
    };
	
	/**
	 * Created during construction, so listeners and dismiss run on the constructing thread's
	 * looper, after the click callback has returned.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
	        case MSG_DISMISS_DIALOG:
	        	
	            dismiss();
	            break;
	            
	        case MSG_CLICK_BUTTON_POSITIVE:
	            
	            if (mPositiveButtonListener != null) {
	                
	            	// Both buttons report which as 0, so a single listener used for both cannot
	            	// tell them apart through that argument.
	            	mPositiveButtonListener.onClick(WarnDialog.this, 0);
	            }
	            break;
	            
	        case MSG_CLICK_BUTTON_NEGATIVE:
	            
	            if (mNegativeButtonListener != null) {
	                
	            	mNegativeButtonListener.onClick(WarnDialog.this, 0);
	            }
	            break;
	            
	        default:
	        	
	        	break;
	        }
		}
	};
}
