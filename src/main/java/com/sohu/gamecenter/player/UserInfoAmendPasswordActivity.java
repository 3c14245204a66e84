/*
 * Lets the user change, set or recover a password by texting the user id, IMSI, IMEI and new
 * password to a configured number, then polling the server until it reports the outcome. A button
 * click validates the input and calls sendSMS. The sent-status broadcast then either closes the
 * screen (loginOut 2) or calls checkUserPass, whose cache success callback runs this object's
 * run() on a new thread. run() parses the stored response and posts a code to the handler. The
 * handler either checks again after a 3-second sleep or finishes with a toast. timeInt counts
 * parses across all rounds, so pending states give up after more than ten.
 */
package com.sohu.gamecenter.player;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.api.ApiParser;
import com.sohu.gamecenter.api.RequestInfoFactory;
import com.sohu.gamecenter.cache.RequestInfo;
import com.sohu.gamecenter.cache.exception.CacheException;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.util.DeviceUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.gamecenter.util.PreferenceUtil;
import com.sohu.gamecenter.util.SoftInputUtils;

import java.util.regex.Pattern;

public final class UserInfoAmendPasswordActivity extends AbsEnhanceListActivity implements Runnable{
	private EditText amendEdit;
	private Button amendButton;
	private String phone;
	private String message;
	private final int REGIST_USERINFO = 5;
	/**
	 * Read from the "loginOut" intent extra; 2 is the recovery mode, which skips polling, and on
	 * success 1 stores login-out flag 0 while any other value stores 2.
	 */
	private int loginOut = 0;// 是否需要重新登陆
	private final int CACHE_SELF_PASS = 11;
	private String mResponseString;
	/**
	 * Codes that run() posts to the handler; UNRECEVIER and RECEVIER_LOADING both lead to another
	 * checkUserPass round.
	 */
	private final int UNRECEVIER = 0;
	private final int RECEVIER = 1;
	private final int RECEVIER_LOADING = 2;
	private final int RECEVIER_FAILURE = 3;
	private final static String SENT_SMS_ACTION = "SENT_SMS_ACTION";// 发送
	private final static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";// 接收
	private boolean sendMesaageBtnState = true;// 修改验证发送按钮状态
	/**
	 * Incremented once per parsed response and never reset while this activity lives.
	 */
	private int timeInt = 0;// 重新登陆状态检测次数
	private BroadcastReceiver sendMessage;
	private ProgressDialog processDialog = null;

	/**
	 * Built with the no-argument constructor during field initialisation, so it handles messages
	 * on the UI thread even though run() posts from a worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UNRECEVIER:
				case RECEVIER_LOADING:
					checkUserPass();
					break;
				case RECEVIER:
					processDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"密码修改成功", Toast.LENGTH_SHORT).show();
					UserInfoUtil.setSetPass(
							getApplicationContext(), 1);
					// A loginOut of 1 stores flag 0; 0 or any other value stores 2.
					if(loginOut==1){
						UserInfoUtil.setIsLoginout(getApplicationContext(), 0);
					}else{
						UserInfoUtil.setIsLoginout(getApplicationContext(), 2);
					}
					GlobalUtil.hideKeyboard(UserInfoAmendPasswordActivity.this);
					UserInfoAmendPasswordActivity.this.finish();
					break;
				case RECEVIER_FAILURE:
					processDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"密码修改失败,请重试！", Toast.LENGTH_SHORT).show();
					amendEdit.setText("");
					UserInfoAmendPasswordActivity.this.finish();
					break;
				// Reached by the -1 code that run() posts for an unrecognised state.
				default:
					processDialog.dismiss();
					GlobalUtil.hideKeyboard(UserInfoAmendPasswordActivity.this);
					Toast.makeText(getApplicationContext(),
							"密码修改失败,请重试！", Toast.LENGTH_SHORT).show();
					amendEdit.setText("");
					UserInfoAmendPasswordActivity.this.finish();
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_amend_password);
		loginOut = getIntent().getIntExtra("loginOut", 0);
		UserInfoUtil.getUserInfo(getApplicationContext());
		// The SMS destination comes from preferences under "sms_code", falling back to a built-in
		// number; initView shows it as the button text, so it must be read before initView.
		phone = PreferenceUtil.getInstance(getApplicationContext()).getSharedString("sms_code", "1069019522077203");
		initView();

		sendMessage = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The result code is the status SmsManager attaches when it fires the sent
				// PendingIntent.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						// Recovery mode ends as soon as the SMS leaves, with no server check.
						if (loginOut==2){
							if(processDialog != null){
								processDialog.dismiss();
							}
							Toast.makeText(context, "密码已找回，请重新登陆！",
									Toast.LENGTH_LONG).show();
							GlobalUtil.hideKeyboard(UserInfoAmendPasswordActivity.this);
							finish();
							sendMesaageBtnState = true;
							amendButton.setEnabled(true);
						}else{
							checkUserPass();
						}

						break;
					default:
						if(processDialog != null){
							processDialog.dismiss();
						}
						sendMesaageBtnState = true;
						amendButton.setEnabled(true);
						Toast.makeText(context, "密码修改失败，请重试。", Toast.LENGTH_LONG).show();
						break;

				}
			}
		};
		// Both receivers are registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
		registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sendMessage);
		unregisterReceiver(receiver);

	}

	private void initView() {
		ViewStub titleStub = (ViewStub) findViewById(R.id.title_bar_viewstub);
		titleStub.inflate();
		if(loginOut == 2){
			((TextView) findViewById(android.R.id.title)).setText("找回密码");
		}else{
			((TextView) findViewById(android.R.id.title)).setText("修改密码");
		}
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalUtil.hideKeyboard(UserInfoAmendPasswordActivity.this);
				finish();
			}
		});
		amendEdit = (EditText) findViewById(R.id.user_amend_edit);
		amendButton = (Button) findViewById(R.id.user_amend_btn);
		amendButton.setText(phone);
		amendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag blocks a second send while one is in flight; the result paths set it
				// back to true.
				if (sendMesaageBtnState) {
					checkMessage();
					SoftInputUtils.closeInput(getApplicationContext(), amendEdit);
				}
			}
		});
	}

	private void checkMessage() {
		// The trimmed input is kept in a field so the SMS body below can use it.
		trim = amendEdit.getText().toString().trim();
		if ("".equals(trim)) {
			Toast.makeText(getApplicationContext(),
					R.string.user_login_psw_hint, Toast.LENGTH_LONG).show();
		} else {
			boolean validatePSW = validatePSW(trim);
			if (validatePSW) {
				// If the number is not a valid global phone number or is empty, nothing is sent
				// and no toast is shown.
				if (PhoneNumberUtils.isGlobalPhoneNumber(phone) && phone.length() > 0) {
					// Modes 0, 1 and 2 all show the same progress text.
					if (loginOut==1|loginOut==0) {
						showProcessDialog("正在验证。。。");
					}
					if (loginOut==2) {
						showProcessDialog("正在验证。。。");
					}
					// Body format is id-IMSI-IMEI-password, for example "42-imsi-imei-abc123".
					message = UserInfoUtil.userInfo.mId + "-"
							+ DeviceUtil.getIMSI(getApplicationContext())
							+ "-" + DeviceUtil.getIMEI(getApplicationContext()) + "-" + trim;
					sendSMS(phone, message);
					sendMesaageBtnState = false;
					amendButton.setEnabled(false);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.user_amend_letter, Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * 发送短信
	 * 
	 */

	private void sendSMS(String phoneNumber, String message) {
		// ---sends an SMS message to another device---
		SmsManager sms = SmsManager.getDefault();

		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,sentIntent, 0);

		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,deliverIntent, 0);

		// A body longer than 70 characters is split by divideMessage, and each part is sent with
		// the same sent and delivery intents.
		if (message.length() > 70) {
			java.util.List<String> divideMessage = sms.divideMessage(message);
			for (String msg : divideMessage) {
				sms.sendTextMessage(phoneNumber, null, msg, sentPI, deliverPI);
			}
		} else {
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
		}
	}

	/**
	 * 验证输入密码
	 */
	public static boolean validatePSW(String psw) {
		// matches() needs the whole string to fit: "abc123" passes, "abc12" (5 chars) and "abc
		// 123" (space) fail.
		String reg = "[0-9a-zA-Z]{6,16}";
		Pattern pattern = Pattern.compile(reg);
		return pattern.matcher(psw).matches();
	}

	/**
	 * 检测密码是否修改成功（修改），是否设置密码成功（首次登陆），是否找回密码成功（找回密码）
	 */
	private void checkUserPass() {
		// Without a network the button is re-enabled and the dialog closed, and no retry is
		// scheduled.
		if (NetUtil.checkNet(getApplicationContext())) {
			RequestInfo requestInfo = RequestInfoFactory.checkUserPass(
					getApplicationContext(), UserInfoUtil.userInfo.mId);
			// The result comes back through onCacheSuccess or onCacheFailed with notify id
			// CACHE_SELF_PASS.
			mCacheManager.register(CACHE_SELF_PASS, requestInfo, this);

		} else {
			sendMesaageBtnState = true;
			amendButton.setEnabled(true);
			processDialog.dismiss();
		}
	}

	private String trim;

	@Override
	public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
			Object response) {
		if (CACHE_SELF_PASS == notifyID) {
			// The button is re-enabled as soon as any response arrives, even while polling
			// continues.
			sendMesaageBtnState = true;
			amendButton.setEnabled(true);
			// Stored in a field because run() reads it on the new thread.
			mResponseString = response.toString();
			Thread thread = new Thread(this);
			thread.start();

		}

	}

	@Override
	public void onCacheFailed(int notifyID, RequestInfo requestInfo,
			CacheException error) {
		if (CACHE_SELF_PASS == notifyID) {
			sendMesaageBtnState = true;
			amendButton.setEnabled(true);
			processDialog.dismiss();
			Toast.makeText(this, "修改密码失败！", Toast.LENGTH_LONG).show();

		}
	}

	private void showProcessDialog(String message) {
		if (processDialog != null) {
			processDialog.dismiss();
		}
		processDialog = ProgressDialog.show(this, "", message);
	}

	@Override
	public void run() {
		Message message;
		int checkUserPassState = ApiParser.checkUserPassState(mResponseString,
				getApplication());
		timeInt++;
		// timeInt is incremented first, so the 11th parse that still reports state 0 or 2 ends in
		// failure; state 1 succeeds whatever the count.
		if (timeInt>10 && (0 == checkUserPassState || 2 == checkUserPassState)) {
			message = new Message();
			message.what = RECEVIER_FAILURE;
			handler.sendMessage(message);
		}else if( 0 == checkUserPassState){
			try {
				// The 3-second pause runs on the worker thread, so the UI stays responsive between
				// checks.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			message = new Message();
			message.what = UNRECEVIER;
			handler.sendMessage(message);
		}else if(1 == checkUserPassState){
			message = new Message();
			message.what = RECEVIER;
			handler.sendMessage(message);
		}else if(2 == checkUserPassState){
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			message = new Message();
			message.what = RECEVIER_LOADING;
			handler.sendMessage(message);
		}else if(3 == checkUserPassState){
			message = new Message();
			message.what = RECEVIER_FAILURE;
			handler.sendMessage(message);
		}else{
			message = new Message();
			message.what = -1;
			handler.sendMessage(message);
		}
	}

	/*
	 *
	 * 动态注册广播
	 */

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// The delivery report only shows a toast and does not affect the flow.
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, "接收成功", Toast.LENGTH_LONG).show();

		}
	};
}
