/*
 * Lets the user write a short text, at most 50 characters, about one App and send it as a share,
 * with the app's icon, name, rating, category, size and download count shown above the editor. The
 * App comes from the "extra_app" extra on first launch and from the saved Bundle after recreation,
 * and onSaveInstanceState writes it back under the same key. initView needs mApp already set and
 * must run before editContent is read. The share button builds a request from the game id and text
 * and registers it with CacheManager behind a WaitDialog; mIsSending blocks further sends until a
 * callback clears it, and success closes the screen two seconds later.
 */
package com.sohu.gamecenter.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.SoftInputUtils;

public class ShareCustomActivity extends AbsEnhanceListActivity implements View.OnClickListener{

	private EditText editContent;
	private App mApp;
	private WaitDialog mDialog;
	protected CacheManager mCacheManager;
	private TextView hasnum;
	private Drawable mDefaultDrawable;
	/**
	 * True from the tap that registers a request until either cache callback runs, so repeated
	 * taps cannot register duplicate requests.
	 */
	private boolean mIsSending = false;
	
	/**
	 * Character limit for the share text; hasnum shows what is left, e.g. 47 after typing 3
	 * characters.
	 */
	private final int maxNum=50;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_share_content);
		if(savedInstanceState == null){
			// ShareUtil puts the App under this same key before starting this activity.
			mApp = (App)getIntent().getSerializableExtra("extra_app");
		}
		else{
			mApp =(App)savedInstanceState.getSerializable("extra_app");
		}
		mDefaultDrawable = getResources().getDrawable(R.drawable.ic_default);
		initView();
		mCacheManager=CacheManager.getInstance(this);
		// Moves the cursor to the end of any text already in the field, which only works when the
		// text is Spannable.
		CharSequence text = editContent.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// Built up front with the sending message; finish() drops it, and onClick builds a
		// replacement with a different message if it is null.
		mDialog = new WaitDialog(this);
		mDialog.setMessage(R.string.dialog_sending_message);
		mDialog.setProgressVisibility(true);
	}
	
	private void initView(){
		ViewStub viewStub = (ViewStub) this.findViewById(R.id.title_bar_new_viewstub);
		viewStub.inflate();
		TextView titleTx = (TextView)findViewById(R.id.text_view_title);
		titleTx.setText("分享");
		ImageButton back = (ImageButton)findViewById(R.id.title_back_button);
		Button save = (Button)findViewById(R.id.title_save_button);
		save.setText("分享");
		editContent = (EditText) findViewById(R.id.content_edit);
		hasnum = (TextView)findViewById(R.id.content_num);
		hasnum.setText(""+maxNum);
		TextWatcher mTextWatcher = new TextWatcher(){
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				 
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				 temp = s;
			}

			public void afterTextChanged(Editable s) {
				// The remaining count can go below zero, e.g. -1 for 51 characters, until the
				// trimming below edits the text and this watcher fires again with the shorter
				// text.
				int number = maxNum - s.length();
				hasnum.setText("" + number);
				// Read after the change, so with no selection both positions sit just after the
				// character that was typed.
				selectionStart = editContent.getSelectionStart();
				selectionEnd = editContent.getSelectionEnd();
				// Over the limit: drop the last typed character and restore the cursor
				if (temp.length() > maxNum) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editContent.setText(s);
					editContent.setSelection(tempSelection);
				}
			}
		};
		editContent.addTextChangedListener(mTextWatcher);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		ImageView icon_view = (ImageView)findViewById(R.id.game_icon);
		// imageLoader is an inherited field; it loads the icon from the App's URL into the view.
		imageLoader.displayImage(mApp.mIconUrl, icon_view);
		TextView game_name = (TextView)findViewById(R.id.game_name_text);
		game_name.setText(mApp.mName);
		RatingBar game_rating = (RatingBar)findViewById(R.id.game_rating);
		game_rating.setRating(mApp.mRating);
		TextView game_type = (TextView)findViewById(R.id.game_type_text);
		game_type.setText(mApp.mCategoryName);
		TextView game_size = (TextView)findViewById(R.id.game_size_text);
		game_size.setText(mApp.mSizeText);
		TextView game_download = (TextView)findViewById(R.id.game_download_text);
		// The download count is shown with the "下载" suffix appended.
		game_download.setText(mApp.mDownloadNum+"下载");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("extra_app", mApp);
	}

	@Override
	public void finish() {
		// Any IllegalStateException from dismiss is swallowed, and the reference is dropped either
		// way so the activity can still finish.
		if(mDialog != null){
			try {
				mDialog.dismiss();
			} catch (IllegalStateException e) {
				mDialog = null;
				System.gc();
			}
			mDialog = null;
			
		}
		super.finish();
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back_button:
		finish();
		break;
		case R.id.title_save_button:
			// Hides the keyboard before the text is read and sent.
			SoftInputUtils.closeInput(this, editContent);
			String content = editContent.getText().toString();
			if(!mIsSending){
				mIsSending = true;
				if(mDialog == null){
					mDialog = new WaitDialog(this);
					mDialog.setMessage(R.string.checking_with_server);
					mDialog.setProgressVisibility(true);
				}
				// Shows the dialog only if it is not already up, so a dialog that is already
				// showing is not shown twice.
				if(!mDialog.isShowing()){
					mDialog.show();
				}
				// Notify id 0; the result arrives in exactly one of the two listener methods
				// below.
				RequestInfo info = RequestInfoFactory.sendShareInfoRequest(this, mApp.mGameId, content);
				mCacheManager.register(0, info, new OnCacheListener() {
					
					public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
							Object response) {
						// Clearing the flag first lets the user send again if the screen stays
						// open.
						mIsSending =false;
						if(mDialog != null && mDialog.isShowing()){
							mDialog.dismiss();
						}
						GlobalUtil.longToast(ShareCustomActivity.this,
								R.string.toast_feedback_success,
								getResources().getDrawable(R.drawable.ic_yes));
						// Handler() binds to the calling thread's looper; the 2000 ms delay keeps
						// the success toast visible before closeRunnable finishes the activity.
						Handler handler = new Handler();
						handler.postDelayed(closeRunnable, 2000);
						
					}
					
					public void onCacheFailed(int notifyID, RequestInfo requestInfo,
							CacheException error) {
						mIsSending = false;
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// A failure with no network gives the no-network toast, and any other
						// failure gives the generic failure toast.
						if (!NetworkUtil.isNetworkAvailable(ShareCustomActivity.this)) {
							GlobalUtil.shortToast(
									ShareCustomActivity.this,
									R.string.toast_check_update_latest_no_network,
									getResources().getDrawable(R.drawable.ic_info));
						} else {
							GlobalUtil.shortToast(
									ShareCustomActivity.this,
									R.string.toast_feedback_failure);
						}
						
					}
				});
			}
		break;
		}
	}
	
	/**
	 * Finishes the activity through finish(), which also dismisses and drops the wait dialog.
	 */
	private Runnable closeRunnable = new Runnable() {
		
		public void run() {
			ShareCustomActivity.this.finish();
			
		}
	};
	
}
