/*
 * Shows a wait dialog built from one layout with two panels, a progress panel and a toast panel,
 * and mFlag picks which one is visible. Setters only store values. onCreate, which runs on the
 * first show, copies them into the views, and onStart then shows the panel that matches the flag.
 * showToast and updateForToast switch to the toast panel and post a delayed message to mHandler,
 * which calls the callback listener 1000 ms later if the flag is still DIALOG_TOAST. dismiss
 * notifies the cancel listener, drops any pending message and releases the handler.
 */
package com.sohu.gamecenter.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.gamecenter.R;

/**
 * 
 * WaitDialog shows either a progress view or a short toast view. The kind is
 * selected by the flag: {@link #DIALOG_PROGRESS} shows the progress view,
 * {@link #DIALOG_TOAST} shows the toast view.
 * 
 * The listener set with {@link #setOnCallBackListener(com.sohu.gamecenter.ui.dialog.WaitDialog.OnCallBackListener)} 
 * is notified about one second after a toast has been shown.
 * 
 *
 */
public class WaitDialog extends Dialog {
	
	public static final int DIALOG_PROGRESS = 1001;
	public static final int DIALOG_TOAST = 1002;
	
	private TextView textView;
	private TextView mToastText;
	private ImageView mIcon;
	private int mFlag = DIALOG_PROGRESS;
	private CharSequence mMessage;
	private CharSequence mToastMessage;
	private LinearLayout mProgress;
	private boolean mProgressVisibility;
	private LinearLayout mToast;
	private OnCallBackListener mCallBackListener;
	private OnCancelListener mCancelListener;
	
	/**
	 * The handler is bound to the thread that constructs the dialog. Because of the flag check, a
	 * toast that was replaced by showProgress within the 1000 ms never fires the callback.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mFlag == DIALOG_TOAST && mCallBackListener != null) {
                mCallBackListener.onCallBack();
            }
		}
	};

	public WaitDialog(Context context) {
		super(context, R.style.Wait_Dialog);
	}
	
	public void setMessage(CharSequence msg) {
		
		mMessage = msg;
	}
	
	public void setMessage(int resId) {
		
		mMessage = getContext().getResources().getText(resId);
	}
	
	public void setToastMessage(CharSequence msg) {
		
		mToastMessage = msg;
	}
	
	public void setToastMessage(int resId) {
		
		mToastMessage = getContext().getResources().getText(resId);
	}
	
	/**
	 * @param flag one of the following values : 
	 * {@link #DIALOG_PROGRESS}, {@link #DIALOG_TOAST}, default value is {@link #DIALOG_PROGRESS}.
	 */
	public void setFlag(int flag) {
		
		mFlag = flag;
	}
	
	/**
	 * If true show the progress bar. false hide it. 
	 */
	public void setProgressVisibility(boolean visibility) {
		
		mProgressVisibility = visibility;
	}
	
	public void setOnCallBackListener(OnCallBackListener l) {
		
		mCallBackListener = l;
	}
	
	public void setOnCancelListener(OnCancelListener l) {
		
		mCancelListener = l;
	}
	
	@Override
	public void dismiss() {
		
		// Called on every dismiss, whatever the reason, before the window is removed.
		if(mCancelListener != null) {
			
			mCancelListener.onCancel();
		}
		// Once nulled, the handler is never recreated. On this instance, a later showToast or
		// updateForToast still changes the views but no longer schedules the callback.
		if (mHandler != null) {
			mHandler.removeMessages(0);
			mHandler = null;
		}
		// An IllegalArgumentException from the framework dismiss is swallowed, so callers never
		// receive it.
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			mHandler = null;
		}
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// Relies on mProgress and mToast from onCreate, which runs before onStart. A flag other
		// than the two constants leaves both panels as the layout declares them.
		if(mFlag == DIALOG_PROGRESS) {
			mToast.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		}
		if(mFlag == DIALOG_TOAST) {
			mProgress.setVisibility(View.GONE);
			mToast.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wait);
		
		mProgress = (LinearLayout)findViewById(R.id.dialog_wait);
		
		// Applied only here, so a message set after the first show never reaches the view. Empty
		// or null text keeps the layout's own text.
		if(!TextUtils.isEmpty(mMessage)) {
			
			textView = (TextView)findViewById(R.id.progress_message);
			textView.setText(mMessage);
		}
		
		// mProgressVisibility defaults to false, so the progress indicator is hidden unless
		// setProgressVisibility(true) comes before the first show.
		if(mProgressVisibility) {
			
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
		} else {
			
			findViewById(R.id.progress).setVisibility(View.GONE);
		}
		
		mToast = (LinearLayout)findViewById(R.id.dialog_toast);
		mToastText = (TextView)mToast.findViewById(R.id.message);
		if(mToastMessage != null) {
			
			mToastText.setText(mToastMessage);
		}
		mIcon = (ImageView)mToast.findViewById(R.id.icon_image);
	}
	
	public void showProgress() {
		
		mFlag = DIALOG_PROGRESS;
		show();
	}
	
	/**
	 * The flag is set before show() so that onStart reveals the toast panel. show() runs before
	 * the views are touched because they are created during the first show, and using mToastText
	 * earlier would throw NullPointerException.
	 */
	public void showToast(int message,int icon) {
		
		mFlag = DIALOG_TOAST;
		show();
		mToastText.setText(getContext().getText(message));
		mIcon.setImageResource(icon);
		if (mHandler != null)
			mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * Switches an already shown dialog to the toast panel in place. Before the first show the
	 * views are null, so only the flag and the delayed message take effect. Each call posts
	 * another message, so two calls within one second fire the callback twice.
	 */
	public void updateForToast(int message, int icon) {

		mFlag = DIALOG_TOAST;
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
		if (mToast != null) {
			mToast.setVisibility(View.VISIBLE);
		}
		if (mToastText != null) {
			mToastText.setText(getContext().getText(message));
		}
		if (mIcon != null) {
			mIcon.setImageResource(icon);
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	@Override
	public void show() {
		
		super.show();
	}
	
	public interface OnCallBackListener {
		
		public void onCallBack();
	}

    public interface OnCancelListener {

        public void onCancel();
    }
}
