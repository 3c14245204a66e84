/*
 * Lets the user edit their user name. onCreate fills the field from the "name" extra and puts the
 * cursor at the end. The title bar's back and save buttons route to onClick. Save closes the
 * keyboard, shows a toast for an empty or format-rejected name, and otherwise calls savaData.
 * savaData returns a name equal to the current one, ignoring case, at once. For any other name it
 * shows the wait dialog and asks the server through CacheManager. An accepted name goes back to
 * the caller under "username" with RESULT_OK.
 */
package com.sohu.gamecenter.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.CacheManager;
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.SoftInputUtils;
import com.sohu.gamecenter.util.StringUtil;

public class EditNameActivity extends Activity implements View.OnClickListener
{

	private String name;
	private EditText editName;
	protected CacheManager mCacheManager;
	private WaitDialog mDialog;
	/**
	 * Set when savaData starts and cleared by either cache callback; while it is set, further
	 * saves are ignored. The unchanged-name path leaves it set because the activity finishes right
	 * away.
	 */
	private boolean mIsChecking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects feature requests after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_user_name);
		initView();
		// The launching intent must carry extras: with none, getExtras() returns null and this
		// line throws.
		name = getIntent().getExtras().getString("name");
		editName.setText(name);
		mCacheManager = CacheManager.getInstance(this);
		CharSequence text = editName.getText();
		// Puts the cursor after the prefilled text.
		if (text instanceof Spannable)
		{
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// Built up front; savaData builds a new one if finish has already nulled this reference.
		mDialog = new WaitDialog(this);
		mDialog.setMessage(R.string.checking_with_server);
		mDialog.setProgressVisibility(true);
	}

	private void initView()
	{
		((ViewStub) findViewById(R.id.title_bar_new_viewstub)).inflate();
		// 标题
		TextView title = (TextView) findViewById(R.id.text_view_title);
		title.setText("\u7528\u6237\u540d");
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_button);
		Button saveBtn = (Button) findViewById(R.id.title_save_button);
		editName = (EditText) findViewById(R.id.name_edit);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public void finish()
	{
		// mDialog ends up null whether or not dismiss throws IllegalStateException, so later code
		// must null-check it.
		if (mDialog != null)
		{
			try
			{
				mDialog.dismiss();
			}
			catch (IllegalStateException exception)
			{
				mDialog = null;
				System.gc();
			}
			mDialog = null;
		}
		super.finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_back_button:
			finish();
			break;
		case R.id.title_save_button:
			SoftInputUtils.closeInput(getApplicationContext(), editName);
			// This local shadows the field, which still holds the name received at start.
			final String name = editName.getText().toString();
			// The empty check runs first, so StringUtil.regiestUserName only sees non-empty input.
			if (StringUtil.isEmpty(name))
			{
				Toast.makeText(getApplicationContext(), R.string.user_name_isempty, Toast.LENGTH_LONG).show();
			} else if (StringUtil.regiestUserName(name))
			{
				savaData(name);
			} else
			{
				Toast.makeText(getApplicationContext(), "请检查您输入的用户名！", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	public void savaData(final String name)
	{
		if (!mIsChecking)
		{
			mIsChecking = true;

			// The check ignores case, but the typed casing is what gets returned. For example,
			// typing "Player" when the current name is "player" returns "Player" with no server
			// check.
			if (name.equalsIgnoreCase(UserInfoUtil.userInfo.mName))
			{
				Intent intent = new Intent(this, EditSelfInfoActivity.class);
				intent.putExtra("username", name);
				setResult(RESULT_OK, intent);
				finish();
				// Uses the application context because this activity has just been asked to
				// finish.
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
				return;

			}
			else
			{
				// Can be null here after an earlier finish cleared the dialog.
				if (mDialog == null)
				{
					mDialog = new WaitDialog(this);
					mDialog.setMessage(R.string.checking_with_server);
					mDialog.setProgressVisibility(true);
				}
				if (!mDialog.isShowing())
				{
					mDialog.show();
				}
				RequestInfo info = RequestInfoFactory.checkUserNameRequest(
						this, name);
				// The answer comes back through one of the two callbacks below, each of which
				// dismisses the dialog and clears mIsChecking.
				mCacheManager.register(0, info, new OnCacheListener()
				{

					@Override
					public void onCacheSuccess(int notifyID,
							RequestInfo requestInfo, Object response)
					{

						if (mDialog != null && mDialog.isShowing())
						{
							mDialog.dismiss();
						}
						mIsChecking = false;
						// A false result keeps the user on this screen with a check_failed toast.
						boolean state = ApiParser.getCheckNameState(
								(String) response, EditNameActivity.this);
						if (!state)
						{
							GlobalUtil
									.longToast(
											EditNameActivity.this,
											R.string.check_failed,
											getResources()
													.getDrawable(
															R.drawable.ic_no));
						}
						else
						{
							Intent intent = new Intent(EditNameActivity.this,
									EditSelfInfoActivity.class);
							intent.putExtra("username", name);
							setResult(RESULT_OK, intent);
							finish();
							Toast.makeText(getApplicationContext(), "修改成功",
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onCacheFailed(int notifyID,
							RequestInfo requestInfo, CacheException error)
					{

						if (mDialog != null && mDialog.isShowing())
						{
							mDialog.dismiss();
						}
						mIsChecking = false;
						// Failures are split into no-network and any other error, each with its
						// own toast.
						if (!NetworkUtil
								.isNetworkAvailable(EditNameActivity.this))
						{
							GlobalUtil
									.shortToast(
											EditNameActivity.this,
											R.string.toast_check_update_latest_no_network,
											getResources().getDrawable(
													R.drawable.ic_info));
						}
						else
						{
							GlobalUtil.shortToast(EditNameActivity.this,
									R.string.check_failed);
						}

					}

				});

			}

		}

	}

}
