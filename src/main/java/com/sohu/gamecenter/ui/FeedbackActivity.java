/*
 * Collects a feedback message and an optional contact from the user and submits them through
 * mCacheManager as request CACHE_ID_FEEDBACK, with a WaitDialog shown while the request is in
 * flight. setupViews restores the unsent text and contact saved in preferences, and a LengthFilter
 * caps the message at the feedback_max_words resource. onClick validates the input and registers
 * the request. onCacheSuccess or onCacheFailed then dismisses the dialog, and a failure saves the
 * text as a draft for the next visit. The sending flag blocks repeat taps until a result, a
 * validation error or a cancel resets it.
 */
package com.sohu.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.ui.dialog.WaitDialog;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.PreferenceUtil;
import com.sohu.gamecenter.util.StringUtil;

/**
 * 问题反馈
 */
public final class FeedbackActivity extends AbsHeadedActivity
        implements View.OnClickListener, TextWatcher, WaitDialog.OnCallBackListener, WaitDialog.OnCancelListener
{

    /** 问题内容输入框 */
    private EditText      mContentEdit;

    /** 联系方式输入框 */
    private EditText      mContactEdit;

    /** 发送按钮 */
    private Button        mSendButton;
    
    /** 提交问题窗口 */
    private WaitDialog    mDialog;

    /**
     * Cached in onCreate; LengthFilter uses it to load its toast icon.
     */
    private Resources     mResources;

    /**
     * Maximum character count for the content field. It is read in onCreate before setupViews
     * installs the filter that needs it.
     */
    private int           mMaxLength;

    /**
     * Guard set by onClick. It is cleared on a validation failure, a cancel, a success and a
     * failure, so that another send can start.
     */
    private boolean       sending;

    /** 反馈内容的Preference key */
    private final String PREF_FEEDBACK    = "feedback";

    /** 联系方式的Preference key */
    private final String PREF_CONTACT    = "feedcontact";

    /**
     * Notify id passed to mCacheManager.register and checked in the cache callbacks, so this
     * request is told apart from those handed on to the base class.
     */
    private final int      CACHE_ID_FEEDBACK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        mResources = getResources();
        mMaxLength = mResources.getInteger(R.integer.feedback_max_words);
        setupViews();
    }

    @Override
    protected void setupViews()
    {
        super.setupViews();

        // 初始化反馈提示信息对话窗口
        {
            // When this activity is embedded in a parent activity, the dialog is created on the
            // parent instead.
            Activity activity = (null == getParent()) ? this : getParent();
            mDialog = new WaitDialog(activity);
            mDialog.setMessage(R.string.dialog_sending_message);
            mDialog.setProgressVisibility(true);
            mDialog.setOnCallBackListener(this);
            mDialog.setOnCancelListener(this);
        }
        
        mTitleTextView.setText(R.string.title_feedback);
        mTitleLeftButton.setVisibility(View.VISIBLE);

        mSendButton = (Button) findViewById(R.id.send_button);
        mSendButton.setOnClickListener(this);

        //问题内容
        mContentEdit = (EditText) findViewById(R.id.content_edit);
        mContentEdit.addTextChangedListener(this);
        // The limit counts characters, so the whole field can never exceed mMaxLength characters.
        mContentEdit.setFilters(new InputFilter[] { new LengthFilter(mMaxLength) });
        // Only onCacheFailed saves this draft, so any text restored here comes from an earlier
        // send that failed.
        String content = PreferenceUtil.getString(this, PREF_FEEDBACK, null);
        if (StringUtil.isNotEmpty(content))
        {
            mContentEdit.setText(content);
        }
        
        //联系方式
        String contact = PreferenceUtil.getString(this, PREF_CONTACT, null);
        mContactEdit = (EditText)findViewById(R.id.contact_edit);
        if (StringUtil.isNotEmpty(contact))
        {
        	mContactEdit.setText(contact);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Places the caret after any restored text so the user's typing continues it.
        if (mContentEdit != null && mContentEdit.length() > 0)
        {
            mContentEdit.requestFocus();
            Selection.setSelection(mContentEdit.getEditableText(), mContentEdit.length(), mContentEdit.length());
        }
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onTitleLeftButtonClick(View v) {
        //隐藏键盘
        GlobalUtil.hideKeyboard(this);
        
        finish();
    }
    
    @Override
    public void finish()
    {

        // An IllegalStateException from dismiss is swallowed so that finishing still goes ahead.
        // The dialog reference is dropped either way.
        if (mDialog != null)
        {
            try
            {
                mDialog.dismiss();
            }
            catch (IllegalStateException e)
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
        // Taps are ignored while a send is pending.
        if (sending) return;

        sending = true;

        // 初始化反馈提示信息对话窗口
        if (mDialog == null)
        {
            Activity activity = (null == getParent()) ? this : getParent();
            mDialog = new WaitDialog(activity);
            mDialog.setMessage(R.string.dialog_sending_message);
            mDialog.setProgressVisibility(true);
            mDialog.setOnCallBackListener(this);
            mDialog.setOnCancelListener(this);
        }
        
        String content  = StringUtil.strip(mContentEdit.getText().toString());
        String contact  = StringUtil.strip(mContactEdit.getText().toString());
        // A new request is made only when the dialog is not already showing.
        if (mDialog != null && !mDialog.isShowing())
        {
        	// The contact is saved before validation, so it persists even when the content is
        	// empty. It is removed again below if it is invalid.
        	PreferenceUtil.putStringAsyn(this, PREF_CONTACT, StringUtil.strip(mContactEdit.getText().toString()));
        	
        	//判断是否填写了内容
        	if (StringUtil.isEmptyOrWhitespace(content))
        	{
        		sending = false;
        		GlobalUtil.shortToast(this, R.string.toast_feedback_empty_content, getResources().getDrawable(R.drawable.ic_no));
        		
        		return;
        	}
        	
        	//判断联系方式是否填写且合法
        	if (!StringUtil.isEmptyOrWhitespace(contact)
        			&& !GlobalUtil.isEmail(contact)
        			&& !GlobalUtil.isPhoneNumber(contact))
        	{
        		sending = false;
        		GlobalUtil.shortToast(this, R.string.toast_feedback_errorNumOrMail, getResources().getDrawable(R.drawable.ic_no));
        		mContactEdit.setText("");
        		PreferenceUtil.removeAsyn(this, PREF_CONTACT);
        		
        		return;
        	}
        	
            // The progress dialog is shown before the request is registered. The result arrives
            // through onCacheSuccess or onCacheFailed with notifyID CACHE_ID_FEEDBACK.
            mDialog.showProgress();
            mCacheManager.register(CACHE_ID_FEEDBACK,
                    RequestInfoFactory.getFeedbackRequest(this, content, contact), this);
        }
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }
    
    @Override
    public void onCallBack()
    {
        // The dialog's callback closes the screen.
        finish();
    }

    @Override
    public void onCancel()
    {
        // A cancel resets sending and drops the dialog, so the next tap builds a new one.
        if( mDialog != null)
        {
            sending = false;
            mDialog = null;
            System.gc();
        }
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo request, Object object)
    {
        if (notifyID == CACHE_ID_FEEDBACK)
        {
            // A success clears the saved draft. The field is emptied only if the dialog was still
            // showing.
            PreferenceUtil.removeAsyn(this, PREF_FEEDBACK);
            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
                mDialog = null;
                mContentEdit.setText("");
            }
            GlobalUtil.shortToast(this, R.string.toast_feedback_success, getResources().getDrawable(R.drawable.ic_yes));

            sending = false;
        }
        else
        {
            super.onCacheSuccess(notifyID, request, object);
        }
    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo request, CacheException exception)
    {
        if (notifyID == CACHE_ID_FEEDBACK)
        {
            // A failure saves the stripped content as a draft, and setupViews restores it next
            // time.
            PreferenceUtil.putStringAsyn(this, PREF_FEEDBACK,
                    StringUtil.strip(mContentEdit.getText().toString()));

            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
                mDialog = null;
                GlobalUtil.shortToast(this, R.string.toast_feedback_failure, getResources()
                        .getDrawable(R.drawable.ic_no));
            }

            sending = false;
        }
        else
        {
            super.onCacheFailed(notifyID, request, exception);
        }
    }

    /**
     * Caps the field's total length at mMax characters and shows a toast when the input is
     * rejected entirely.
     */
    private class LengthFilter implements InputFilter
    {
        private int mMax;

        public LengthFilter(int max)
        {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend)
        {
            // keep is the room left once the replaced range is removed. For example, with mMax
            // 200, 195 chars in the field and nothing selected, pasting 10 chars gives keep 5, so
            // only the first 5 are kept. At 200 chars keep is 0, so a toast is shown and "" drops
            // the input.
            int keep = mMax - (dest.length() - (dend - dstart));
            CharSequence sequence = null;
            if (keep <= 0)
            {
                GlobalUtil.shortToast(FeedbackActivity.this, R.string.toast_feedback_out_of_limit,
                        mResources.getDrawable(R.drawable.ic_exclamation));
                sequence = "";
            }
            else
            {
                if (keep >= end - start)
                {
                    // Returning null tells the framework to accept the input unchanged.
                    sequence = null; // keep original
                }
                else
                {
                    sequence = source.subSequence(start, start + keep);
                }
            }

            return sequence;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {

        return super.onCreateDialog(id);
    }
}
