/*
 * Wraps the WeChat SDK for sharing. A lazily created singleton registers the app id once and holds
 * the IWXAPI handle, which both sends share requests and, through WXEntryActivity, decodes
 * WeChat's callbacks. sendUrl shares the link from Constants.getWeixinUrl with a thumbnail, after
 * checking that WeChat is installed and, for timeline posts, that its API is supported. sendImage
 * shares a bitmap without those checks. Both truncate the description, tag the request with a
 * transaction string, and pick the chat or timeline scene from sendType.
 */
package com.sohu.gamecenter.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.util.ApkUtil;
import com.sohu.gamecenter.util.ImageUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeChatManager {

	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Created on the first get call and kept in a static field, so the first Context passed stays
	 * held for the life of the process; WXEntryActivity passes the application context.
	 */
	private static WeChatManager sInstance;
	
	private Context mContext;
	private IWXAPI mApi;
	
	/**
	 * Both flags are read at construction and read again before each URL share, so a later WeChat
	 * install or upgrade is seen.
	 */
	private boolean wxAppInstalled;
	private boolean wxAppSupportAPI;
	
	private WeChatManager(Context context) {
		synchronized (this) {
			mContext = context;
			// 微信分享都是走的这里
			mApi = WXAPIFactory.createWXAPI(mContext, WECHAT_APP_ID, true);
			mApi.registerApp(WECHAT_APP_ID);
			// 判断微信是否在安装
			wxAppInstalled = mApi.isWXAppInstalled();
			// 判断微信的版本时候支持微信分享
			wxAppSupportAPI = mApi.isWXAppSupportAPI();
		}
	}

	public static WeChatManager get(Context context) {
		if (sInstance == null) {
			sInstance = new WeChatManager(context);
		}
		return sInstance;
	}
	
	public IWXAPI getApi() {
		if (mApi == null) {
			mApi = WXAPIFactory.createWXAPI(mContext, WECHAT_APP_ID, true);
		}
		return mApi;
	}
	
	/**
	 * 分享网址到微信 
	 * @param title		分享网页的名称
	 * @param desc		分享网页副标题
	 * @param url		分享网页地址（未使用）
	 * @param bm		分享图片缩略图
	 * @param sendType 	分享到好友：1  分享到朋友圈 2
	 */
	public void sendUrl(String title, String desc, String url, Bitmap bm, int sendType ) {
		// The package check runs first. If the package is present but the SDK still reports WeChat
		// as not installed, the version-too-low message below is shown.
		boolean mark = ApkUtil.isAppInstalled(mContext, "com.tencent.mm");
		// 判断是否安装微信
		if (mark == false) {
			Toast.makeText(mContext, R.string.wechat_uninstall, Toast.LENGTH_LONG).show();
			return;
		}
		wxAppInstalled = mApi.isWXAppInstalled();
		wxAppSupportAPI = mApi.isWXAppSupportAPI();
		// SDK未检测到可用的微信时提示版本过低
		if (!wxAppInstalled) {
			Toast.makeText(mContext, R.string.wechat_version_low, Toast.LENGTH_LONG).show();
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = Constants.getWeixinUrl(mContext);
		
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title; // 分享网页的名称
		message.description = cutDescStr(desc); // 描述过长时截断
		
		message.thumbData = ImageUtil.bitmap2Data(bm);	
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(WECHAT_APP_ID);
		req.message = message;
		
		// 在SendMessageToWX.Req有这么两个变量： 
		// 
		// WXSceneSession = 0;
		// WXSceneTimeline = 1;
		// 一个是到好友另一个是到朋友圈
		
		switch (sendType) {
		// Any sendType other than 1 or 2 leaves req.scene at the value Req starts with.
		case 1:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case 2:
			// Only the timeline scene is gated on wxAppSupportAPI; chat shares skip that check.
			if (!wxAppSupportAPI) {
				Toast.makeText(mContext, R.string.wechat_wxAppSupportAPI, Toast.LENGTH_LONG).show();
				return;
			}
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;

		default:
			break;
		}
		
		mApi.sendReq(req);
	}
	
	public void sendImage(String title, String desc, Bitmap portrait, String tranType, Bitmap bm, int sendType) {
		// No install or API check is made here. portrait is the shared image, and bm only becomes
		// the thumbnail.
		WXImageObject imgObj = new WXImageObject(portrait);
		
		WXMediaMessage message = new WXMediaMessage();
		message.title = title;
		message.description = cutDescStr(desc);
		message.mediaObject = imgObj;
		
		message.thumbData = ImageUtil.bitmap2Data(bm);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(tranType);
		req.message = message;
		switch (sendType) {
		case 1:
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		case 2:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		default:
			break;
		}
		
		mApi.sendReq(req);
		
	}
	
	private String buildTransaction(final String type) {
		// A null type yields only the millisecond clock, for example "123456"; otherwise the type
		// is prefixed, giving "img123456" for "img".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private String cutDescStr(String desc) {
		// A description longer than 42 characters keeps its first 41: a 50-character text becomes
		// 41 characters, while a 42-character one is kept whole. A null desc throws
		// NullPointerException.
		return desc.length() > 42 ? desc.substring(0, 41) : desc;
	}
}
