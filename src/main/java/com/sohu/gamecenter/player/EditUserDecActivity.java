/*
 * Lets the user edit a profile description and hand it back to the screen that opened this one.
 * onCreate builds the views, then puts the "userDes" extra into the text field with the cursor at
 * the end. The back button closes without setting a result. The save button hides the keyboard,
 * then either rejects text over 70 characters with a toast or returns the text as a RESULT_OK
 * result under the same "userDes" key.
 */
package com.sohu.gamecenter.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.SoftInputUtils;

/**
 * 编辑个人简介
 */
public final class EditUserDecActivity extends Activity implements
		OnClickListener {
	private EditText editUserDec;
	private String userDes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1.去掉窗口的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 2.将布局layout绑定到activity中
		setContentView(R.layout.activity_edit_user_dec);
		// 3.初始化控件
		initView();
		// 4. 初始化数据
		Bundle bundle = getIntent().getExtras();
		userDes = bundle.getString("userDes");
		editUserDec.setText(userDes);
		// Moving the selection to the text's length puts the cursor after the existing text, so
		// typing continues it; for "abc" the cursor lands at 3.
		Editable text = editUserDec.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/*
	 * 初始化UI控件
	 */
	private void initView() {
		((ViewStub) findViewById(R.id.title_bar_new_viewstub)).inflate();
		TextView tittleText = (TextView) findViewById(R.id.text_view_title);
		tittleText.setText("个人简介");
		final ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_button);
		final Button saveBtn = (Button) findViewById(R.id.title_save_button);
		editUserDec = (EditText) findViewById(R.id.user_dec_edit);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_button:
			this.finish();
			break;
		case R.id.title_save_button:
			saveData();
			break;
		}

	}

	/*
	 * 保存数据
	 */
	private void saveData() {
		SoftInputUtils.closeInput(getApplicationContext(), editUserDec);
		String userDes = editUserDec.getText().toString();
		// The limit counts chars of the whole string: 70 is accepted, while 71 shows the toast and
		// keeps the screen open for further editing.
		if (userDes.length() > 70) {
			Toast.makeText(getApplicationContext(), "超出了字数限制！", Toast.LENGTH_LONG)
					.show();
		} else {
			// setResult hands this intent back to the activity that started this one for a result;
			// naming EditSelfInfoActivity here does not launch it.
			Intent intent = new Intent(this, EditSelfInfoActivity.class);
			intent.putExtra("userDes", userDes);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
