/*
 * Edits the account user name and returns it to the calling screen. onCreate fills the field from
 * the "name" extra, puts the cursor at the end and prepares the wait dialog. The save button
 * checks that the text is not empty and passes StringUtil.regiestUserName before savaData runs.
 * savaData returns at once when the name matches the stored one ignoring case; otherwise it shows
 * the dialog and registers a server check whose callbacks dismiss the dialog, clear mIsChecking
 * and return the name only on a positive answer. finish hides the keyboard and drops the dialog.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.SoftInputUtils;
import com.sohu.gamecenter.util.StringUtil;

public class EditNameActivity extends Activity implements View.OnClickListener {
	private String name;
	private EditText editName;
	/**
	 * Set in onCreate and used by savaData to send the name check.
	 */
	protected CacheManager mCacheManager = null;
	private WaitDialog mDialog;
	/**
	 * Set to true by savaData and reset in both server callbacks, so repeated taps while a check
	 * is pending send nothing.
	 */
	private boolean mIsChecking = false;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_user_name);
		initView();
		// initView must run first because it assigns editName, which receives the incoming name
		// here.
		name = getIntent().getExtras().getString("name");
		editName.setText(name);
		mCacheManager = CacheManager.getInstance(this);
		userInfo = UserInfoUtil.getUserInfo(this);
		// Moving the selection to the text length puts the cursor after the existing name.
		Editable etext = editName.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			Selection.setSelection(spanText, etext.length());
		}
		// Created up front; savaData builds a new one if finish has already set the field to null.
		mDialog = new WaitDialog(this);
		mDialog.setMessage(R.string.checking_with_server);
		mDialog.setProgressVisibility(true);
	}

	private void initView() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.title_bar_new_viewstub);
		viewStub.inflate();
		TextView titleText = (TextView) findViewById(R.id.text_view_title);
		titleText.setText("用户名");
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_button);
		Button saveBtn = (Button) findViewById(R.id.title_save_button);
		editName = (EditText) findViewById(R.id.name_edit);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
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
	public void finish() {
		// 在finish之前关闭可能还打开着的输入法
		InputMethodManager localInputMethodManager = (InputMethodManager) getBaseContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to close the keyboard from.
		if (getWindow().getCurrentFocus() != null) {
			localInputMethodManager.hideSoftInputFromWindow(getWindow()
					.getCurrentFocus().getWindowToken(), 0);
		}
		// A failed dismiss is caught, and in every case the field ends null so later callbacks
		// skip their dismiss.
		if (mDialog != null) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_button:
			finish();
			break;
		case R.id.title_save_button:
			// The keyboard is closed before validation, so a toast is not covered by it.
			SoftInputUtils.closeInput(getApplicationContext(), editName);
			String name = editName.getText().toString();
			if (StringUtil.isEmpty(name)) {
				GlobalUtil.shortToast(getApplicationContext(),
						R.string.user_name_isempty);
			} else {
				boolean isTrue = StringUtil.regiestUserName(name);
				if (isTrue) {
					savaData(name);
				} else
					GlobalUtil.shortToast(getApplicationContext(), "请检查您输入的用户名！");
			}

			break;
		}
	}

	public void savaData(final String name) {
		if (mIsChecking == false) {
			mIsChecking = true;
			// An unchanged name skips the server: "Abc" against a stored "abc" returns RESULT_OK
			// with "username" straight away.
			if (name.equalsIgnoreCase(userInfo.mName)) {
				Intent intent = new Intent(EditNameActivity.this,
						EditSelfInfoActivity.class);
				intent.putExtra("username", name);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// finish may have set the dialog to null, so it is rebuilt before showing.
				if (mDialog == null) {
					mDialog = new WaitDialog(this);
					mDialog.setMessage(R.string.checking_with_server);
					mDialog.setProgressVisibility(true);
				}
				if (!mDialog.isShowing()) {
					mDialog.show();
				}

				RequestInfo request = RequestInfoFactory
						.checkUserNameRequest(this, name);
				// Notify id 0 with its own listener, so the result comes to this block rather than
				// to the activity.
				mCacheManager.register(0, request, new OnCacheListener() {

					@Override
					public void onCacheSuccess(int notifyID,
							RequestInfo requestInfo, Object response) {
						// Dismissed before parsing so the dialog closes whether or not the name is
						// accepted.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						mIsChecking = false;
						boolean flag = ApiParser.getCheckNameState(
								(String) response, EditNameActivity.this);
						// A rejected name keeps the screen open with an error toast so the user
						// can try another.
						if (!flag) {
							GlobalUtil
									.longToast(
											EditNameActivity.this,
											R.string.check_failed,
											EditNameActivity.this
													.getResources()
													.getDrawable(
															R.drawable.ic_no));
						} else {
							Intent intent = new Intent(EditNameActivity.this,
									EditSelfInfoActivity.class);
							intent.putExtra("username", name);
							setResult(RESULT_OK, intent);
							finish();
						}
					}

					@Override
					public void onCacheFailed(int notifyID,
							RequestInfo requestInfo, CacheException error) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						mIsChecking = false;
						// Failures are split: a toast with an info icon when there is no network,
						// a plain check-failed toast otherwise.
						if (!NetworkUtil
								.isNetworkAvailable(EditNameActivity.this)) {

							GlobalUtil
									.shortToast(
											EditNameActivity.this,
											R.string.toast_check_update_latest_no_network,
											EditNameActivity.this
													.getResources()
													.getDrawable(
															R.drawable.ic_info));
						} else {
							GlobalUtil.shortToast(EditNameActivity.this,
									R.string.check_failed);
						}
					}
				});
			}
		}
	}
}
