/*
 * Lets the user set, change or recover an account password by SMS rather than by a direct request.
 * The typed password is checked locally, joined with the user id, IMSI and IMEI into a text
 * message, and sent to a number read from preferences. When the platform reports the message sent,
 * the screen either finishes at once (recovery mode) or polls the server through the cache
 * manager. Each response is parsed on a worker thread and handed to a main-thread Handler, which
 * retries, reports success or gives up. The sendMesaageBtnState flag and the shared progress
 * dialog tie these steps together, and the two receivers registered in onCreate must be
 * unregistered in onDestroy.
 */
package com.sohu.gamecenter.player.PersonalInfo;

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
import com.sohu.gamecenter.player.model.UserGetGold;
import com.sohu.gamecenter.player.model.UserInfo;
import com.sohu.gamecenter.ui.AbsEnhanceListActivity;
import com.sohu.gamecenter.util.DeviceUtil;
import com.sohu.gamecenter.util.GlobalUtil;
import com.sohu.gamecenter.util.NetUtil;
import com.sohu.gamecenter.util.PreferenceUtil;
import com.sohu.gamecenter.util.SoftInputUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户个人信息 ->修改密码
 */
public final class UserInfoAmendPasswordActivity extends AbsEnhanceListActivity implements Runnable {
    private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";//短信已收到
    private static final String EXTRA_SMS_TOKEN = "sms_token";
    /**
     * Random per-instance token put on the sent-SMS intent; sendMessage drops any broadcast whose
     * extra does not match it, so only results for this screen's own messages are acted on.
     */
    private final String sentSmsToken = Long.toHexString(new SecureRandom().nextLong());
    private final int REGIST_USERINFO = 5;// 注册
    /**
     * Read from the launching intent in onCreate. It picks the title and hint text, which result
     * path sendMessage takes, and which login-out value is stored on success.
     */
    private int loginOut = 0;// 0正常修改密码 1二级密码 2找回密码

    private EditText amendEdit;
    private Button amendButton;
    private String trim;
    private UserInfo userInfo;
    private String phone;
    private String message;
    /**
     * Notify id passed to mCacheManager.register; onCacheSuccess and onCacheFailed ignore
     * callbacks that carry any other id.
     */
    private final int CACHE_SELF_PASS = 11;
    private final int UNRECEVIER = 0;
    private final int RECEVIER = 1;
    private final int RECEVIER_LOADING = 2;
    private final int RECEVIER_FAILURE = 3;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_amend_password);
        Intent intent = getIntent();
        loginOut = intent.getIntExtra("loginOut", 0);
        userInfo = UserInfoUtil.getUserInfo(getApplicationContext());
        // 获取短信的收件号
        phone = PreferenceUtil.getInstance(getApplicationContext()).getSharedString("sms_code", "1069000000000000");
        initView();
        // 注册发送短信action
        registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
        // 注册对方接收action
        registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must mirror the two registerReceiver calls in onCreate; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(sendMessage);
        unregisterReceiver(receiver);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ViewStub titleBarViewStub = (ViewStub) findViewById(R.id.title_bar_viewstub);
        titleBarViewStub.inflate();
        if (loginOut == 2) {
            ((TextView) findViewById(android.R.id.title)).setText("找回密码");
        } else {
            ((TextView) findViewById(android.R.id.title)).setText("修改密码");
        }
        final View backBtn = findViewById(R.id.title_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalUtil.hideKeyboard(UserInfoAmendPasswordActivity.this);
                finish();
            }
        });
        amendEdit = (EditText) findViewById(R.id.user_amend_edit);
        amendButton = (Button) findViewById(R.id.user_amend_btn);
        amendButton.setText(phone);
        amendButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // The flag is cleared once an SMS is sent. It is set again only on a send failure,
                // a finished poll or an offline check, so taps in between are ignored.
                if (sendMesaageBtnState) {
                    checkMessage();
                    SoftInputUtils.closeInput(getApplicationContext(), amendEdit);
                }

            }
        });
        TextView advicText = (TextView) findViewById(R.id.amend_pass_advice_tx);
        if (loginOut == 2) {
            advicText.setText(R.string.user_amend_find_password);
        }
    }

    /**
     * 校验输入的密码并发送短信
     */
    private void checkMessage() {
        trim = amendEdit.getText().toString().trim();
        // Whitespace-only input becomes empty after trim and gets the same hint toast.
        if (("").equals(trim)) {
            Toast.makeText(getApplicationContext(), R.string.user_login_psw_hint, Toast.LENGTH_LONG).show();
        } else {
            boolean validatePassword = validatePSW(trim);
            if (!validatePassword) {
                Toast.makeText(getApplicationContext(), R.string.user_amend_letter, Toast.LENGTH_LONG).show();
            } else {
                // When the stored number fails the platform's phone-number check or is empty,
                // nothing is sent and no message is shown.
                if (PhoneNumberUtils.isGlobalPhoneNumber(phone) && phone.length() > 0) {
                    // Both checks show the same dialog, so it appears for modes 0, 1 and 2 only;
                    // the single | evaluates both sides but gives the same result as ||.
                    if (loginOut == 1 | loginOut == 0) {
                        showProcessDialog("正在验证。。。");
                    }
                    if (loginOut == 2) {
                        showProcessDialog("正在验证。。。");
                    }
                    // The body is the user id (0 when there is no cached user), IMSI, IMEI and the
                    // password joined by hyphens, for example 12-<imsi>-<imei>-abc123.
                    message = (userInfo == null ? 0 : userInfo.mId) + "-" + DeviceUtil.getIMSI(getApplicationContext()) + "-"
                            + DeviceUtil.getIMEI(getApplicationContext()) + "-"
                            + trim;
                    sendSMS(phone, message);
                    // Set before any send result arrives, so a second tap cannot queue another
                    // message.
                    sendMesaageBtnState = false;
                    amendButton.setEnabled(false);
                }
            }
        }

    }

    /**
     * 用于短信实际发送的异步接口
     */
    private BroadcastReceiver sendMessage = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts lacking the matching token extra are ignored.
            if (intent == null || !sentSmsToken.equals(intent.getStringExtra(EXTRA_SMS_TOKEN))) {
                return;
            }

            // getResultCode holds the status the SMS service attached to the sent PendingIntent;
            // any value other than RESULT_OK takes the failure branch.
            switch (getResultCode()) {
                case Activity.RESULT_OK:   //短信发送成功 后做后续处理
                    // In recovery mode a sent message ends the flow with no server check; the
                    // other modes start polling through checkUserPass.
                    if (loginOut == 2) {
                        if (processDialog != null) {
                            processDialog.dismiss();
                        }
                        Toast.makeText(context, "密码已找回，请重新登陆！", Toast.LENGTH_LONG).show();
                        GlobalUtil.hideKeyboard(UserInfoAmendPasswordActivity.this);
                        finish();
                        sendMesaageBtnState = true;
                        amendButton.setEnabled(true);
                    } else {
                        checkUserPass();
                    }
                    // Marks the reward entry at index 5 as taken as soon as the SMS is sent; the
                    // size check skips lists with fewer than six entries.
                    if (userInfo != null && userInfo.userGetScoreList != null && userInfo.userGetScoreList.size() > 5) {
                        UserGetGold userGetGold = userInfo.userGetScoreList.get(5);
                        userGetGold.is_get = 1;
                        UserInfoUtil.saveUserInfo(UserInfoAmendPasswordActivity.this, userInfo);
                    }
                    break;
                default:
                    if (processDialog != null) {
                        processDialog.dismiss();
                    }
                    sendMesaageBtnState = true;
                    amendButton.setEnabled(true);
                    Toast.makeText(context, "密码修改失败，请重试。", Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    /**
     * 用于对方接收短信的异步接口
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs on the delivery report; it only shows a toast and changes no state.
            Toast.makeText(context, "接收成功", Toast.LENGTH_LONG).show();

        }
    };

    /**
     * 发送短信
     *
     * @param phoneNumber
     * @param message
     */
    private void sendSMS(String phoneNumber, String message) {
        // 获取短信管理器
        SmsManager smsManager = SmsManager.getDefault();
        // The sent intent is limited to this package and carries the token that sendMessage
        // checks. FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code
        // take the new extras.
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        sentIntent.setPackage(getPackageName());
        sentIntent.putExtra(EXTRA_SMS_TOKEN, sentSmsToken);
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, deliverIntent, 0);
        // 拆分短信内容（手机短信长度限制）
        if (message.length() > 70) {
            ArrayList<String> msgs = smsManager.divideMessage(message);
            for (String msg : msgs) {
                smsManager.sendTextMessage(phoneNumber, null, msg, sentPI, deliverPI);
            }
        } else {
            smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
        }

    }

    /**
     * 检查输入密码是否为6-16位字母或数字
     *
     * @param str
     * @return
     */
    public static boolean validatePSW(String str) {
        // Whole-string match of 6 to 16 ASCII letters or digits: "abc123" passes, while "abc12" (5
        // characters) and "abc 123" (contains a space) fail.
        String reg = "[0-9a-zA-Z]{6,16}";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Starts one server poll, whose answer arrives in onCacheSuccess or onCacheFailed. With no
     * network it re-enables the button and closes the dialog without a message.
     */
    private void checkUserPass() {
        if (NetUtil.checkNet(getApplicationContext())) {
            // Reads userInfo.mId. This is reached only from modes 0 and 1 and from handler
            // retries, since recovery mode finishes in sendMessage.
            RequestInfo requestInfo = RequestInfoFactory.checkUserPass(getApplicationContext(), userInfo.mId);
            mCacheManager.register(CACHE_SELF_PASS, requestInfo, this);
        } else {
            sendMesaageBtnState = true;
            amendButton.setEnabled(true);
            processDialog.dismiss();
        }
    }

    @Override
    public void onCacheSuccess(int notifyID, RequestInfo requestInfo,
                               Object response) {
        if (CACHE_SELF_PASS == notifyID) {
            sendMesaageBtnState = true;
            amendButton.setEnabled(true);
            // The response is kept in a field and parsed by run on a new thread, because run may
            // sleep between polls.
            mResponseString = response.toString();
            // Each successful poll starts a fresh thread that runs once and ends; further polls
            // come from handler retries.
            Thread thread = new Thread(this);
            thread.start();
        }

    }

    @Override
    public void onCacheFailed(int notifyID, RequestInfo requestInfo, CacheException error) {
        if (CACHE_SELF_PASS == notifyID) {
            sendMesaageBtnState = true;
            amendButton.setEnabled(true);
            processDialog.dismiss();
            Toast.makeText(this, "修改密码失败！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared by the click listener, sendMessage, the cache callbacks and checkUserPass; true means
     * a new SMS may be sent.
     */
    private boolean sendMesaageBtnState = true;
    /**
     * Count of poll responses parsed by run. It is never reset, so it caps polling for the life of
     * this activity.
     */
    private int timeInt = 0;

    private ProgressDialog processDialog = null;

    /**
     * Dismisses any dialog still showing before creating a new one, so processDialog always refers
     * to the newest dialog.
     */
    private void showProcessDialog(String text) {
        if (processDialog != null) {
            processDialog.dismiss();
        }
        processDialog = ProgressDialog.show(UserInfoAmendPasswordActivity.this, "", text);
    }

    private String mResponseString;

    @Override
    public void run() {
        // Parses one poll response and posts the outcome to handler: 0 and 2 mean pending and ask
        // for another poll after 3 seconds, 1 means success, and 3 or any other value means
        // failure. Trace: while timeInt is 0 to 4, a pending state posts a retry. On the sixth run
        // timeInt is 5, so no retry is posted; timeInt becomes 6 and the check below posts failure
        // (3). At most six responses are parsed and five retries made.
        if (timeInt <= 60 / 10) {
            int checkUserPassState = ApiParser.checkUserPassState(mResponseString, getApplication(), userInfo);
            if (0 == checkUserPassState) {
                try {
                    // Runs on the worker thread, so the 3-second pause does not block the UI; an
                    // interrupt just ends the wait early.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                }
                Message message = new Message();
                message.what = 0;
                if (timeInt < 5) {
                    handler.sendMessage(message);
                }
            } else if (1 == checkUserPassState) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } else if (2 == checkUserPassState) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                }
                Message message = new Message();
                message.what = 2;
                if (timeInt < 5) {
                    handler.sendMessage(message);
                }
            } else if (3 == checkUserPassState) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = -1;
                handler.sendMessage(message);
            }
            timeInt++;
            // Once more than five polls have come back pending, the pending state is turned into
            // the failure message.
            if (timeInt > 5 && (0 == checkUserPassState || 2 == checkUserPassState)) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }

    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the main looper and may touch views and the dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://修改成功
                    // Success sets mSetpass and adds the score of reward entry 5 when the list has
                    // more than five entries. It then saves the user, stores login-out 0 for mode
                    // 1 and 2 otherwise, and closes.
                    processDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
                    if (userInfo != null) {
                        userInfo.mSetpass = 1;
                        if (userInfo.userGetScoreList != null&&userInfo.userGetScoreList.size()>5) {
                            UserGetGold userGetGold = userInfo.userGetScoreList.get(5);
                            userInfo.mScore +=userGetGold.score;
                        }
                        UserInfoUtil.saveUserInfo(UserInfoAmendPasswordActivity.this, userInfo);
                    }
                    if (loginOut == 1) {
                        UserInfoUtil.setIsLoginout(getApplicationContext(), 0);
                    } else {
                        UserInfoUtil.setIsLoginout(getApplicationContext(), 2);
                    }
                    GlobalUtil.hideKeyboard(UserInfoAmendPasswordActivity.this);
                    finish();
                    break;
                //修改失败
                case 3:
                    processDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "密码修改失败,请重试！", Toast.LENGTH_SHORT).show();
                    amendEdit.setText("");
                    finish();
                    break;
                case 0:
                case 2:
                    // Pending: issues another poll, which returns through onCacheSuccess and
                    // starts a new run thread.
                    checkUserPass();
                    break;
                // Catches -1 from run, the value posted for any unrecognised state.
                default:
                    processDialog.dismiss();
                    GlobalUtil.hideKeyboard(UserInfoAmendPasswordActivity.this);
                    Toast.makeText(getApplicationContext(), "密码修改失败,请重试！", Toast.LENGTH_SHORT).show();
                    amendEdit.setText("");
                    finish();
                    break;
            }
        }

    };


}
