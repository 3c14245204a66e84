/*
 * Screen for linking or unlinking Sina Weibo and Tencent Weibo accounts, each shown as a FrameItem
 * row whose label and colour reflect the current state. State is read from stored tokens on
 * creation, and for Tencent again on every resume; a tap on a row either clears that service's
 * stored token or starts its authorization. Sina authorization runs through an SsoHandler whose
 * result arrives via onActivityResult and the WeiboAuthListener callbacks, while Tencent runs
 * through AuthHelper and the OnAuthListener callbacks, falling back to AuthorizeTencentActivity.
 * The two isBind flags decide which action a tap takes.
 */
package com.sohu.gamecenter.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.gamecenter.R;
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

/**
 * 绑定微博功能,
 * 目前只支持新浪微博和腾讯微博
 * */
public final class WeiboBindActivity extends Activity implements
		View.OnClickListener, WeiboAuthListener, OnAuthListener {
	
	private FrameItem sinaView;
	private FrameItem tencentView;
	
	/**
	 * 是否绑定过新浪微博*/
	boolean isBindSina = false;
	/**
	 * 是否绑定过腾讯微博*/
	boolean isBindTencent = false;
	

	/**
	 * Kept between bindSina and onActivityResult, which forwards the SSO result to it; null until
	 * the first Sina bind.
	 */
	private SsoHandler mSsoHandler;
	
	private long appid;
	private String app_secket;
	/**
	 * Tracks whether AuthHelper.register has been called and not yet undone, so bindTencent and
	 * onDestroy unregister only a live registration.
	 */
	private boolean mTencentAuthRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_binder);

		initView();

	}

	private void initView() {
		((ViewStub) findViewById(R.id.title_bar_viewstub)).inflate();//设置title
		((TextView) findViewById(android.R.id.title)).setText("绑定账号");
		View backBtn = findViewById(R.id.title_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sinaView = (FrameItem) findViewById(R.id.user_info_bind_sina);
		tencentView = (FrameItem) findViewById(R.id.user_info_bind_tencent);
		
		sinaView.setOnClickListener(this);
		tencentView.setOnClickListener(this);
		
		sinaView.setHideMore(true);
		tencentView.setHideMore(true);
		
		issueView();
	}
	
	/**
	 * Sina counts as bound when WeiboSinaUtil.checkSSO accepts the saved token; Tencent counts as
	 * bound when a non-empty ACCESS_TOKEN is stored.
	 */
	private void issueView(){
		Oauth2AccessToken oauth2AccessToken = AccessTokenKeeperSina.readAccessToken(this);
		boolean checkSSO = WeiboSinaUtil.checkSSO(oauth2AccessToken, this);
		if (checkSSO) {
			setUnbindColor(sinaView);
			isBindSina = true;
		}else {
			setBindColor(sinaView);
			isBindSina = false;
		}
		
		//腾讯微博
		appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
		String ACCESS_TOKEN = Util.getSharePersistent(this, "ACCESS_TOKEN");
		if ("".equals(ACCESS_TOKEN)) {
			isBindTencent = false;
			setBindColor(tencentView);
		}else {
			isBindTencent = true;
			setUnbindColor(tencentView);
		}
	}

	/**
	 * A tap toggles the row: a bound row unbinds at once, and an unbound row starts authorization.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_bind_sina:
			if(isBindSina){
				unbindSina();
			}else {
				bindSina();
			}
			break;
		case R.id.user_info_bind_tencent:
			if (isBindTencent) {
				unbindTencent();
			}else {
				bindTencent();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 绑定腾讯微博
	 */
	private void bindTencent() {
		// Drops an earlier registration before registering again, so repeated taps do not register
		// on top of a live one.
		if (mTencentAuthRegistered) {
			AuthHelper.unregister(this);
		}
		AuthHelper.register(this, appid, app_secket, this);
		mTencentAuthRegistered = true;
		// The returned string is only logged; the outcome arrives through onAuthPassed, onAuthFail
		// or the not-installed and version-mismatch callbacks.
		String result =  AuthHelper.auth(this, "");
		LogTag.showTAG_e("weibo bind activity", result);
	}
	
	/**
	 * 解除绑定腾讯微博
	 */
	private void unbindTencent() {
		// Clears the SDK's shared store, after which issueView and onResume read an empty
		// ACCESS_TOKEN and show the row as unbound.
		Util.clearSharePersistent(this);
		isBindTencent = false;
		setBindColor(tencentView);
		Toast.makeText(this, R.string.unbind_sucess, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 解除绑定新浪微博
	 */
	private void unbindSina() {
		AccessTokenKeeperSina.clear(this);
		isBindSina = false;
		setBindColor(sinaView);
		Toast.makeText(this, R.string.unbind_sucess, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 绑定新浪微博
	 */
	private void bindSina(){
		Weibo mWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY","http://api.example/gameapi");
		// Stored in the field so onActivityResult can hand the SSO result back to this handler.
		mSsoHandler = new SsoHandler(WeiboBindActivity.this, mWeibo);
		mSsoHandler.authorize(this);
	}
	
	

	/**
	 * The Sina failure paths only reset the label; isBindSina needs no change, because bindSina
	 * runs only while it is false.
	 */
	@Override
	public void onCancel() {
		WeiboSinaUtil.onCancel(this);
		setBindColor(sinaView);
	}

	@Override
	public void onComplete(Bundle arg0) {
		isBindSina = true;
		setUnbindColor(sinaView);
		WeiboSinaUtil.loginFinish(arg0, this);
		Toast.makeText(this, R.string.bind_sucess, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onError(WeiboDialogError arg0) {
		WeiboSinaUtil.onError(this, arg0);
		setBindColor(sinaView);
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		WeiboSinaUtil.onWeiboException(this, arg0);
		setBindColor(sinaView);
	}

	/**
	 * Forwards every result to the Sina handler once one exists; request codes are not filtered,
	 * so it also receives results from AuthorizeTencentActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
	}

	/**
	 * Both arguments are ignored; the row returns to the unbound state.
	 */
	@Override
	public void onAuthFail(int arg0, String arg1) {
		isBindTencent = false;
		setBindColor(tencentView);
		Toast.makeText(this, R.string.bind, Toast.LENGTH_LONG).show();
	}

	/**
	 * Saves the token fields in Util's shared store, ACCESS_TOKEN among them, so the checks in
	 * issueView and onResume treat the account as bound. AUTHORIZETIME is whole seconds, so 12345
	 * ms stores "12".
	 */
	@Override
	public void onAuthPassed(String arg0, WeiboToken token) {
		Util.saveSharePersistent(this, "ACCESS_TOKEN", token.accessToken);
		Util.saveSharePersistent(this, "EXPIRES_IN", token.expiresIn);
		Util.saveSharePersistent(this, "OPEN_ID", token.openID);
		Util.saveSharePersistent(this, "REFRESH_TOKEN", token.refreshToken);
		Util.saveSharePersistent(this, "CLIENT_ID",
				Util.getConfig().getProperty("APP_KEY"));
		Util.saveSharePersistent(this, "AUTHORIZETIME",
				String.valueOf(System.currentTimeMillis() / 1000l));
		
		isBindTencent = true;
		setUnbindColor(tencentView);
		Toast.makeText(this, R.string.bind_sucess, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWeiBoNotInstalled() {
		toAuthorize();
	}

	@Override
	public void onWeiboVersionMisMatch() {
		toAuthorize();
	}

	/**
	 * Request code 100 is not checked in onActivityResult; instead onResume rebuilds the Tencent
	 * row from ACCESS_TOKEN when this screen comes back.
	 */
	private void toAuthorize(){
		Intent intent = new Intent(this, AuthorizeTencentActivity.class);
		intent.putExtra("tittle_name", 1);
		startActivityForResult(intent, 100);
	}

	/**
	 * Re-reads the Tencent token on each resume, so a bind finished in AuthorizeTencentActivity
	 * shows up here; the Sina row is not refreshed on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String ACCESS_TOKEN = Util.getSharePersistent(this, "ACCESS_TOKEN");
		if ("".equals(ACCESS_TOKEN)) {
			isBindTencent = false;
			setBindColor(tencentView);
		}else {
			isBindTencent = true;
			setUnbindColor(tencentView);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mTencentAuthRegistered) {
			AuthHelper.unregister(this);
			mTencentAuthRegistered = false;
		}
		super.onDestroy();
	}
	
	/**
	 * Used while a row is unbound: it shows the bind label, because a tap on that row will bind
	 * it.
	 */
	private void setBindColor(FrameItem frameItem){
		frameItem.getBindText().setTextColor(getResources().getColor(R.color.bind_text_color));
		frameItem.setBindText(getString(R.string.bind));
	}
	
	/**
	 * Used while a row is bound: it shows the unbind label in grey.
	 */
	private void setUnbindColor(FrameItem frameItem){
		frameItem.getBindText().setTextColor(getResources().getColor(R.color.grey));
		frameItem.setBindText(getString(R.string.unbind));
	}
}
