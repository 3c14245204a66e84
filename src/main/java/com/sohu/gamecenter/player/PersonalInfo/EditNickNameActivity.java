/*
 * Edits the nickname and returns it to the calling screen. It extends AbsEnhanceListActivity for
 * its mCacheManager, and onCreate fills the field from the "nickName" extra with the cursor at the
 * end. Save checks that the text is not empty and passes StringUtil.regiestNickCode, then shows a
 * wait dialog and sends every valid nickname to the server check, with no shortcut for an
 * unchanged one. The callbacks dismiss the dialog and clear mIsChecking; only a positive answer
 * sets RESULT_OK with a "nickName" extra and finishes, and finish hides the keyboard and drops the
 * dialog.
 */
package com.sohu.gamecenter.player.PersonalInfo;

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
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.SoftInputUtils;
import com.sohu.gamecenter.util.StringUtil;

/**
 * 编辑昵称界面
 */
public final class EditNickNameActivity extends AbsEnhanceListActivity
		implements View.OnClickListener {
	/**
	 * Holds the nickname received in the intent; the save path uses its own local copy of the
	 * field text.
	 */
	private String nickName;
	private EditText editNickName;
	private WaitDialog mDialog;
	/**
	 * Set before the request and reset in both callbacks, so a second tap while a check is pending
	 * sends nothing.
	 */
	private boolean mIsChecking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_nick_name);
		initView();
		// initView must run first because it assigns editNickName.
		nickName = getIntent().getExtras().getString("nickName");
		editNickName.setText(nickName);
		// Placing the selection at the text length puts the cursor after the current nickname.
		Editable etext = editNickName.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			Selection.setSelection(spanText, etext.length());
		}
		// Built up front; the save path rebuilds it if finish has set the field to null.
		mDialog = new WaitDialog(this);
		mDialog.setMessage(R.string.checking_with_server);
		mDialog.setProgressVisibility(true);
	}

	private void initView() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.title_bar_new_viewstub);
		viewStub.inflate();
		TextView titleText = (TextView) findViewById(R.id.text_view_title);
		titleText.setText("昵称");
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_button);
		Button saveBtn = (Button) findViewById(R.id.title_save_button);
		editNickName = (EditText) findViewById(R.id.nick_name_edit);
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
		// Without a focused view there is no window token to hide the keyboard from.
		if (getWindow().getCurrentFocus() != null) {
			localInputMethodManager.hideSoftInputFromWindow(getWindow()
					.getCurrentFocus().getWindowToken(), 0);
		}
		// A failed dismiss is caught, and the field ends null either way so pending callbacks skip
		// their dismiss.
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
			SoftInputUtils.closeInput(getApplicationContext(), editNickName);
			// Final so the anonymous listener below can capture the exact text that was checked.
			final String nickName = editNickName.getText().toString();
			if (StringUtil.isEmpty(nickName)) {
				GlobalUtil.shortToast(getApplicationContext(),
						R.string.user_nick_name_isempty);
			} else {
				// Failing this rule shows the 1 to 10 character hint toast and sends no request.
				boolean isTrue = StringUtil.regiestNickCode(nickName);
				if (isTrue) {
					if (mIsChecking == false) {
						mIsChecking = true;
						// finish can leave the dialog null, so it is recreated before it is shown.
						if (mDialog == null) {
							mDialog = new WaitDialog(this);
							mDialog.setMessage(R.string.checking_with_server);
							mDialog.setProgressVisibility(true);
						}
						if (!mDialog.isShowing()) {
							mDialog.show();
						}
						RequestInfo request = RequestInfoFactory
								.checkNickNameRequest(this, nickName);
						// Registered with notify id 0 and a dedicated listener, so the activity's
						// own cache callbacks do not handle this result.
						mCacheManager.register(0, request, new OnCacheListener() {

							@Override
							public void onCacheSuccess(int notifyID,
									RequestInfo requestInfo, Object response) {
								// Dismissed before parsing so the dialog closes on both outcomes.
								if (mDialog != null && mDialog.isShowing()) {
									mDialog.dismiss();
								}
								mIsChecking = false;
								boolean flag = ApiParser.getCheckNickNameState(
										(String) response,
										EditNickNameActivity.this);
								// A rejected nickname stays on screen with an error toast so the
								// user can edit it.
								if (!flag) {
									GlobalUtil
											.longToast(
													EditNickNameActivity.this,
													R.string.check_failed,
													EditNickNameActivity.this
															.getResources()
															.getDrawable(
																	R.drawable.ic_no));
								} else {
									Intent intent = new Intent(
											EditNickNameActivity.this,
											EditSelfInfoActivity.class);
									// The returned nickname is the value that was sent for
									// checking, not the current field text.
									intent.putExtra("nickName", nickName);
									setResult(RESULT_OK, intent);
									finish();
								}
							}

							@Override
							public void onCacheFailed(int notifyID,
									RequestInfo requestInfo,
									CacheException error) {
								if (mDialog != null && mDialog.isShowing()) {
									mDialog.dismiss();
								}
								mIsChecking = false;
								// No network gives a toast with an info icon; any other failure
								// gives a plain check-failed toast.
								if (!NetworkUtil
										.isNetworkAvailable(EditNickNameActivity.this)) {

									GlobalUtil
											.shortToast(
													EditNickNameActivity.this,
													R.string.toast_check_update_latest_no_network,
													EditNickNameActivity.this
															.getResources()
															.getDrawable(
																	R.drawable.ic_info));
								} else {
									GlobalUtil.shortToast(
											EditNickNameActivity.this,
											R.string.check_failed);
								}
							}
						});
					}
				} else
					GlobalUtil.shortToast(getApplicationContext(),
							"请输入1-10个中英文、数字或下划线");
			}

			break;

		default:
			break;
		}

	}
}
