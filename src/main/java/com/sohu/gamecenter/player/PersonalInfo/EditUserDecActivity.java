/*
 * Lets the user edit a profile description. onCreate builds the title bar and edit box, fills the
 * box from the "userDes" extra and puts the cursor at its end. The back button just finishes. The
 * save button runs saveData, which rejects text over 70 characters with a toast, or else returns
 * the text to the caller as the "userDes" extra with RESULT_OK. Every close goes through the
 * overridden finish, which hides the soft keyboard first.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.app.Activity;
import android.content.Context;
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
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.SoftInputUtils;

/*******************************************************************************
 * 编辑个人简介
 * 
 */
public final class EditUserDecActivity extends Activity implements
        View.OnClickListener {
    private EditText editUserDec;
    private String userDes;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置布局
        setContentView(R.layout.activity_edit_user_dec);
        // 初始化
        initView();

        // The launching intent must carry an extras bundle, or this line throws.
        userDes = getIntent().getExtras().getString("userDes");
        editUserDec.setText(userDes);

        // Moves the cursor to the end of the prefilled text so typing continues after it; the
        // Spannable check guards the cast.
        Editable etext = editUserDec.getText();
        if (etext instanceof Spannable) {
            Spannable spanText = (Spannable) etext;
            Selection.setSelection(spanText, etext.length());
        }

    }

    /**
     * Must run after setContentView, since it inflates the title-bar stub and looks up views in
     * that layout; both title buttons are routed to onClick.
     */
    private void initView() {
        ((ViewStub) findViewById(R.id.title_bar_new_viewstub)).inflate();
        ((TextView) findViewById(R.id.text_view_title)).setText("个人简介");

        ImageButton backBtn = (ImageButton) findViewById(R.id.title_back_button);
        Button saveBtn = (Button) findViewById(R.id.title_save_button);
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
    public void finish() {
        InputMethodManager imm = (InputMethodManager) getBaseContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so the keyboard is hidden only when some
        // view has focus; otherwise this step is skipped.
        if (getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                    .getWindowToken(), 0);//强制隐藏键盘
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.title_back_button:
            finish();
            break;

        case R.id.title_save_button:
            // 保存
            saveData();

            break;
        default:
            break;

        }
    }

    /*
     * 保存个人简介
     */
    private void saveData() {
        // 收起键盘
        SoftInputUtils.closeInput(getApplicationContext(), editUserDec);
        // Length counts UTF-16 chars: 70 characters are accepted, while 71 show the toast and keep
        // the screen open with the text intact.
        String userDes = editUserDec.getText().toString();
        // 判断字数
        if (userDes.length() > 70) {
            GlobalUtil.shortToast(getApplicationContext(), "超出了字数限制！");
        } else {
            // This intent only carries the result back through setResult; the named activity is
            // not started here.
            Intent intent = new Intent(EditUserDecActivity.this,
                    EditSelfInfoActivity.class);
            intent.putExtra("userDes", userDes);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

}
