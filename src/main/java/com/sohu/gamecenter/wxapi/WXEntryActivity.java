/*
 * Receives callbacks from WeChat. The Activity hands its launch intent, and every later intent, to
 * the shared WeChatManager API, which calls onReq for requests coming from WeChat and onResp for
 * results of messages this app sent. A type 4 request opens the player screen with the numeric id
 * carried in the message, and a type 3 request opens it with no id. Every response shows a
 * share-result toast. Responses and type 3 or 4 requests finish the Activity.
 */
package com.sohu.gamecenter.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.sohu.gamecenter.player.PlayerRel.PlayerActivity;
import com.sohu.gamecenter.util.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeChatManager.get(getApplicationContext()).getApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent just delivered.
		setIntent(intent);
		WeChatManager.get(getApplicationContext()).getApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, req.toString(), Toast.LENGTH_LONG).show();
		switch (req.getType()) {
		case 3:
			// 微信请求App提供内容， 当前暂时不用
			Intent intent = new Intent(this, PlayerActivity.class);
			startActivity(intent);
			finish();
			break;
		case 4:
			// 微信请求App显示内容
			goToShowMsg((ShowMessageFromWX.Req) req);
			finish();
			break;
		default:
			break;
		}	
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		// Only messages that carry a WXAppExtendObject are shown; any other media type is ignored.
		if (!(wxMsg.mediaObject instanceof WXAppExtendObject)) {
			return;
		}
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		String data = obj.extInfo;
		
		Intent intent = new Intent(this,PlayerActivity.class);
		// extInfo must be a decimal integer; null or other text is ignored.
		Integer id;
		try {
			// A null extInfo also throws NumberFormatException here, so it ends the same way as
			// non-numeric text.
			id = Integer.valueOf(data);
		} catch (NumberFormatException e) {
			return;
		}
		intent.putExtra("id", id);
		startActivity(intent);
	}

	// 接受来自微信的响应， 这里是微信分享到朋友圈之类的点击事件，也是走的这个，所以一定要注意
	@Override
	public void onResp(BaseResp resp) {
		int stringResId = 0;
		// errCode 0 counts as success and -2 as cancel; any other code, for example -4, shows the
		// failure text.
		switch (resp.errCode) {
		case 0:
			stringResId = R.string.share_success;
			break;
		case -2:
			stringResId = R.string.share_cancel;
			break;
		default:
			stringResId = R.string.share_failed;
			break;
		}
		Toast.makeText(getApplicationContext(), stringResId, ToastUtil.LONG).show();
		finish();
	}

}
