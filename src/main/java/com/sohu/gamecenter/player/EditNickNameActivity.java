/*
 * Lets the user edit their nickname. onCreate fills the field from the "nickName" extra and moves
 * the cursor to the end. Save closes the keyboard, validates the text, then asks the server to
 * accept it through the mCacheManager inherited from AbsEnhanceListActivity. A wait dialog shows
 * while the check runs. An accepted nickname is returned under "nickName" with RESULT_OK and the
 * screen finishes. Unlike the user-name screen, every save, even an unchanged nickname, goes to
 * the server.
 */
package com.sohu.gamecenter.player;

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
import com.sohu.gamecenter.cache.OnCacheListener;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetworkUtil;
import com.sohu.gamecenter.util.SoftInputUtils;
import com.sohu.gamecenter.util.StringUtil;

public final class EditNickNameActivity extends AbsEnhanceListActivity
		implements View.OnClickListener
{

	/**
	 * Value received at start; onClick shadows it with the edited text.
	 */
	private String nickName;
	private EditText editNickName;
	private WaitDialog mDialog;
	/**
	 * True from the start of a check until either callback runs; saves pressed meanwhile do
	 * nothing.
	 */
	private boolean mIsChecking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must stay before setContentView; feature requests after content is set are rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_nick_name);
		initView();
		// Requires extras on the launching intent; getExtras() returns null without them and this
		// line throws.
		nickName = getIntent().getExtras().getString("nickName");
		editNickName.setText(nickName);
		CharSequence text = editNickName.getText();
		if (text instanceof Spannable)
		{
			Spannable spanText = (Spannable) text;
			// Places the cursor after the prefilled nickname.
			Selection.setSelection(spanText, text.length());
		}
		// Created here; the save path rebuilds it if finish has nulled it.
		mDialog = new WaitDialog(this);
		mDialog.setMessage(R.string.checking_with_server);
		mDialog.setProgressVisibility(true);
	}

	private void initView()
	{

		((ViewStub) findViewById(R.id.title_bar_new_viewstub)).inflate();
		// 标题
		TextView title = (TextView) findViewById(R.id.text_view_title);
		title.setText("\u6635\u79f0");
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_button);
		Button saveBtn = (Button) findViewById(R.id.title_save_button);
		editNickName = (EditText) findViewById(R.id.nick_name_edit);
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
		// Whether or not dismiss throws IllegalStateException, mDialog is null afterwards.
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
			SoftInputUtils.closeInput(getApplicationContext(), editNickName);
			final String nickName = editNickName.getText().toString();
			// The empty check runs before StringUtil.regiestNickCode; input failing either gets
			// its own toast.
			if (StringUtil.isEmpty(nickName))
			{
				Toast.makeText(getApplicationContext(),
						R.string.user_nick_name_isempty, Toast.LENGTH_LONG)
						.show();
			} else if (StringUtil.regiestNickCode(nickName))
			{
				// A save pressed while a check is pending is ignored.
				if (!mIsChecking)
				{
					mIsChecking = true;
					// Can be null after an earlier finish released the dialog.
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

					RequestInfo info = RequestInfoFactory.checkNickNameRequest(
							this, nickName);
					// mCacheManager is not declared in this class; it comes from
					// AbsEnhanceListActivity.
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
							// Parses the response string; false keeps the user here with a
							// check_failed toast.
							boolean state = ApiParser.getCheckNickNameState(
									(String) response, EditNickNameActivity.this);
							if (!state)
							{
								GlobalUtil
										.longToast(
												EditNickNameActivity.this,
												R.string.check_failed,
												getResources()
														.getDrawable(
																R.drawable.ic_no));
							}
							else
							{
								Intent intent = new Intent(
										EditNickNameActivity.this,
										EditSelfInfoActivity.class);
								// The anonymous listener reads the final local nickName, so the
								// result carries exactly what was typed when save was pressed.
								intent.putExtra("nickName", nickName);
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
							// No network and other failures each get their own short toast;
							// mIsChecking is already cleared, so the user can retry.
							if (!NetworkUtil
									.isNetworkAvailable(EditNickNameActivity.this))
							{
								GlobalUtil
										.shortToast(
												EditNickNameActivity.this,
												R.string.toast_check_update_latest_no_network,
												getResources()
														.getDrawable(
																R.drawable.ic_info));
							}
							else
							{
								GlobalUtil.shortToast(EditNickNameActivity.this,
										R.string.check_failed);
							}

						}

					});

				}

			} else
			{
				Toast.makeText(getApplicationContext(),
						"请输入1-10个中英文、数字或下划线", Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}
	}

}
