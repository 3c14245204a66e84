/*
 * Lets the user bind or unbind a Sina and a Tencent microblog account, showing each as a row whose
 * label names the action a click will take. On create, and for Tencent again on every resume, the
 * stored tokens decide the two isBind flags and row labels. A click either starts that service's
 * authorization or asks for confirmation and clears the stored token. This activity is the
 * listener for both SDKs, so their callbacks update the flags and labels. Sina SSO results come
 * back through onActivityResult to the saved SsoHandler, and the Tencent AuthHelper registration
 * is tracked so it is dropped before re-registering and on destroy.
 */
package com.sohu.gamecenter.player.PersonalInfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.ui.dialog.WarnDialog;
import com.sohu.gamecenter.ui.view.FrameItem;
import com.sohu.gamecenter.util.AccessTokenKeeperSina;
import com.sohu.gamecenter.util.LogTag;
import com.sohu.gamecenter.util.WeiboSinaUtil;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

public final class WeiboBindActivity extends Activity implements View.OnClickListener,WeiboAuthListener,OnAuthListener{
	/**
	 * Null until the first bindSina; kept so onActivityResult can hand the SSO result back to it.
	 */
	private SsoHandler mSsoHandler;
	
	/**
	 * Read in issueView from the Tencent SDK config and used by bindTencent; Long.valueOf throws
	 * NumberFormatException if APP_KEY is absent or not numeric.
	 */
	private long appid;
	private String app_secket;
	/**
	 * True while AuthHelper holds this activity as a registered listener.
	 */
	private boolean mTencentAuthRegistered = false;
	
	private FrameItem sinaView;
	private FrameItem tencentView;
	
	/**
	 * These flags decide in onClick whether a click binds or unbinds; each change is paired with
	 * setBindColor or setUnbindColor so label and flag agree.
	 */
	boolean isBindSina = false;
	boolean isBindTencent = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_binder);
		initView();
	}

	private void initView() {
		((ViewStub)findViewById(R.id.title_bar_viewstub)).inflate();
		((TextView)findViewById(android.R.id.title)).setText("绑定账号");
		
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeiboBindActivity.this.finish();
			}
		});
		
		sinaView = (FrameItem) findViewById(R.id.user_info_bind_sina);
		tencentView = (FrameItem) findViewById(R.id.user_info_bind_tencent);
		
		sinaView.setOnClickListener(this);
		tencentView.setOnClickListener(this);
		
		sinaView.setHideMore(true);
		tencentView.setHideMore(true);
		
		// Must run after sinaView and tencentView are assigned, since it restyles both.
		issueView();
	}

	private void issueView() {
		//sina
		Oauth2AccessToken accessToken = AccessTokenKeeperSina.readAccessToken(this);
		boolean checkSSO = WeiboSinaUtil.checkSSO(accessToken, this);
		// A bound account gets the grey "unbind" label, because the label shows what the next
		// click will do.
		if(checkSSO){
			setUnbindColor(sinaView);
			isBindSina = true;
		}else{
			setBindColor(sinaView);
			isBindSina = false;
		}
		
		//tencent
		appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
		
		String tencentAccessToken = Util.getSharePersistent(this, "ACCESS_TOKEN");
		// Only an empty string counts as no token; any other value, null included, marks Tencent
		// as bound.
		if("".equals(tencentAccessToken)){
			isBindTencent = false;
			setBindColor(tencentView);
		}else{
			isBindTencent = true;
			setUnbindColor(tencentView);
		}
	}

	@Override
	public void onClick(View v) {
		// Each row toggles: bound leads to the unbind confirmation, unbound starts authorization.
		switch (v.getId()) {
		case R.id.user_info_bind_sina://新浪账号
			if(isBindSina){
				unbindSina();
			}else{
				bindSina();
				
			}
			break;
		case R.id.user_info_bind_tencent:
			if(isBindTencent){
				unbindTencent();
			}else{
				bindTencent();
				
			}
			break;
		}
	}
	

	private void bindTencent() { //绑定腾讯微博
		// Unregistering first means at most one registration is live when register is called again
		// on a repeated click.
		if (mTencentAuthRegistered) {
			AuthHelper.unregister(this);
		}
		AuthHelper.register(this, appid,
				app_secket, this);
		mTencentAuthRegistered = true;
		// The outcome is not read here; it arrives through onAuthPassed, onAuthFail or the two
		// fallback callbacks.
		LogTag.showTAG_e("weibo bind activity",AuthHelper.auth(this, ""));
	}
	
	private void unbindTencent() {
		final WarnDialog warnDialog = new WarnDialog(this);
		warnDialog.setIcon(R.drawable.ic_dialog_question);
		warnDialog.setTitle(R.string.invite_warn_dialog_title);
		warnDialog.setMessage(getString(R.string.dialog_exit_user_message));
		warnDialog.setNegativeButton(R.string.btn_cancel, null);
		// Only the OK button clears the token and flips the row; cancel leaves both flag and label
		// unchanged.
		warnDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				warnDialog.dismiss();
				Util.clearSharePersistent(WeiboBindActivity.this);
				isBindTencent = false;
				setBindColor(tencentView);
				Toast.makeText(WeiboBindActivity.this, R.string.unbind_sucess, Toast.LENGTH_SHORT).show();
			}
		});
		warnDialog.show();
	}

	private void unbindSina() {
		final WarnDialog warnDialog = new WarnDialog(this);
		warnDialog.setIcon(R.drawable.ic_dialog_question);
		warnDialog.setTitle(R.string.invite_warn_dialog_title);
		warnDialog.setMessage(getString(R.string.dialog_exit_user_message));
		warnDialog.setNegativeButton(R.string.btn_cancel, null);
		warnDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				warnDialog.dismiss();
				AccessTokenKeeperSina.clear(WeiboBindActivity.this);
				isBindSina = false;
				setBindColor(sinaView);
				Toast.makeText(WeiboBindActivity.this, R.string.unbind_sucess, Toast.LENGTH_SHORT).show();
			}
		});
		warnDialog.show();		
	}

	private void bindSina() {//绑定新浪
		Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY","http://api.example/gameapi");
		// A new handler on each attempt replaces the saved one, so onActivityResult always feeds
		// the latest authorization.
		mSsoHandler = new SsoHandler(this,mWeibo);
		
		// Passing this activity routes the outcome to onComplete, onCancel, onError or
		// onWeiboException.
		mSsoHandler.authorize(this);
	}

	@Override
	public void onCancel() {
		WeiboSinaUtil.onCancel(this);
		setBindColor(sinaView);
	}

	@Override
	public void onComplete(Bundle arg0) {
		isBindSina = true;
		setUnbindColor(sinaView);
		// Flag and label are updated first; the bundle is then given to WeiboSinaUtil to finish
		// the login.
		WeiboSinaUtil.loginFinish(arg0,this);
		Toast.makeText(this, R.string.bind_sucess, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onError(WeiboDialogError arg0) {
		WeiboSinaUtil.onError(this,arg0);
		setBindColor(sinaView);
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		WeiboSinaUtil.onWeiboException(this,arg0);
		setBindColor(sinaView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including the one for request code 100 from toAuthorize, is forwarded once
		// a Sina handler exists.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAuthFail(int arg0, String arg1) {
		isBindTencent = false;
		setBindColor(tencentView);
		Toast.makeText(this, R.string.bind, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onAuthPassed(String arg0, WeiboToken token) {
		
		// Stores the token under the keys that issueView and onResume read back, with its refresh
		// token for a later refresh. AUTHORIZETIME is stored in seconds, e.g. 1700000000123 ms
		// becomes "1700000000".
		Util.saveSharePersistent(this, "ACCESS_TOKEN", token.accessToken);
		Util.saveSharePersistent(this, "EXPIRES_IN", token.expiresIn);
		Util.saveSharePersistent(this, "OPEN_ID", token.openID);
		Util.saveSharePersistent(this, "REFRESH_TOKEN", token.refreshToken);
		Util.saveSharePersistent(this, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
		Util.saveSharePersistent(this, "AUTHORIZETIME",
				String.valueOf(System.currentTimeMillis()/1000l));
		
		// The row switches to its "unbind" label, matching what issueView and onResume will read
		// from the stored token.
		isBindTencent = true;
		setUnbindColor(tencentView);
		
		Toast.makeText(this, R.string.bind_sucess, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWeiBoNotInstalled() {//腾讯微博未安装
		toAuthorize();
	}

	@Override
	public void onWeiboVersionMisMatch() {
		toAuthorize();
	}
	
	private void toAuthorize() {
		Intent intent = new Intent(this, AuthorizeTencentActivity.class);
		intent.putExtra("tittle_name", 1);
		// The request code 100 result is not examined here; onResume, which runs after that
		// activity returns, rereads ACCESS_TOKEN and updates the row.
		this.startActivityForResult(intent,100);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Repeats issueView's Tencent check on each resume so a token saved elsewhere, such as by
		// AuthorizeTencentActivity, shows up when this screen returns.
		String ACCESS_TOKEN = Util.getSharePersistent(this, "ACCESS_TOKEN");
		if("".equals(ACCESS_TOKEN)){
			isBindTencent = false;
			setBindColor(tencentView);
		}else{
			isBindTencent = true;
			setUnbindColor(tencentView);
		}
	}
	

	@Override
	protected void onDestroy() {
		// Unregisters only if bindTencent registered, then clears the flag.
		if (mTencentAuthRegistered) {
			AuthHelper.unregister(this);
			mTencentAuthRegistered = false;
		}
		super.onDestroy();
	}

	/**
	 * Unbound look: the "bind" string in the bind colour.
	 */
	private void setBindColor(FrameItem frameItem) {
		frameItem.getBindText().setTextColor(getResources().getColor(R.color.bind_text_color));
		frameItem.setBindText(getString(R.string.bind));		
	}
	
	/**
	 * Bound look: the "unbind" string in grey.
	 */
	private void setUnbindColor(FrameItem frameItem) {
		frameItem.getBindText().setTextColor(getResources().getColor(R.color.grey));
		frameItem.setBindText(getString(R.string.unbind));
	}
	
}
