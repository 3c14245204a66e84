/*
 * Starts Tencent Weibo authorization and the friend-invite screen, and wraps the HTTP calls that
 * list friends and post a message. auth reads the stored access token and asks checkTencentVerify
 * to start a background refresh through refreshTencentToken when TimeUtil reports the token stale.
 * It runs the SDK login flow only when no token is stored, and otherwise opens the invite list at
 * once. Token fields are kept in the SDK's persistent store under fixed keys (ACCESS_TOKEN,
 * EXPIRES_IN, OPEN_ID, REFRESH_TOKEN, AUTHORIZETIME), written both by the login callback and by
 * upadateToken after a refresh.
 */
package com.sohu.gamecenter.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpClient;
import com.loopj.android.http.RequestParams;
import com.sohu.gamecenter.Constants;
import com.sohu.gamecenter.model.UserCursor;
import com.sohu.gamecenter.player.PersonalInfo.AuthorizeTencentActivity;
import com.sohu.gamecenter.player.PlayerRel.TencentWeiboInviteFriendsListActivity;
import com.sohu.gamecenter.player.model.UserInfo;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WeiboTencentUtil {
	
    /**
     * Shared by all instances and set only by refreshTencentToken, lazily on the first refresh;
     * the friend-list and send methods fetch their own HttpClient instance instead.
     */
    static HttpClient client;
    public void auth(final Activity mContext) {
		// Long.valueOf throws NumberFormatException when APP_KEY is missing or not numeric, before
		// any token check runs.
		long appid=Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		String app_secket= Util.getConfig().getProperty("APP_KEY_SEC");
		
		String accessToken = Util.getSharePersistent(mContext, "ACCESS_TOKEN");
		// The refresh is asynchronous, so the branch below still sees the old token and opens the
		// invite list without waiting for the refresh to finish.
		checkTencentVerify(mContext,accessToken);
		// Only an empty stored token runs the login flow; any stored token, even a stale one, goes
		// straight to the invite list.
		if ("".equals(accessToken)) {
			// The listener is registered before AuthHelper.auth below starts the flow, because the
			// SDK reports the outcome through it.
			AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {

		        //未安装腾讯微博客户端
				@Override
		        public void onWeiBoNotInstalled() {
					// Without the client app, the invite list is opened and the in-app
					// authorization screen is started on top of it with request code 100, so the
					// result comes back to mContext's onActivityResult.
					gotoTencentActivity(mContext);
		            	Intent intent=new Intent(mContext, AuthorizeTencentActivity.class);
		            	intent.putExtra("tittle_name", 2);
		            	mContext.startActivityForResult(intent, 100);
					LogTag.showTAG_e("weiboUtil", "腾讯微博客户端没有安装");
		        }

				//安装的腾讯微博版本不支持
		        public void onWeiboVersionMisMatch() {
					gotoTencentActivity(mContext);
		           Intent intent=new Intent(mContext, AuthorizeTencentActivity.class);
		           intent.putExtra("tittle_name", 2);
		           mContext.startActivityForResult(intent, 100);
					LogTag.showTAG_e("weiboUtil", "腾讯微博版本不符合");
		         }

		        // A failed login only logs the error; nothing is stored and no screen is opened.
		        public void onAuthFail(int result, String err) {
					LogTag.showTAG_e("weiboUtil", err);
		        }

				public void onAuthPassed(String name, WeiboToken token) {
					Util.saveSharePersistent(mContext, "ACCESS_TOKEN", token.accessToken);
					Util.saveSharePersistent(mContext, "EXPIRES_IN", token.expiresIn);
					Util.saveSharePersistent(mContext, "OPEN_ID", token.openID);
					// Kept for refreshTencentToken once the access token expires.
					Util.saveSharePersistent(mContext, "REFRESH_TOKEN", token.refreshToken);
					Util.saveSharePersistent(mContext, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
					// Saved in whole seconds: the millisecond clock is divided by 1000, so 4,999
					// ms is stored as 4.
					Util.saveSharePersistent(mContext, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis()/1000L));

					gotoTencentActivity(mContext);
		        }
		    });
			AuthHelper.auth(mContext, "");
		} else {
			
			gotoTencentActivity(mContext);
		}
	}
    
    /**
     * Only a non-empty token is checked, and a refresh starts only when
     * TimeUtil.isTencentWeiboToken returns false.
     */
    private void checkTencentVerify(Activity mContext,String token){
    	if (!"".equals(token)) {
    		boolean validToken = TimeUtil.isTencentWeiboToken(mContext);
    		if (!validToken) {
    			refreshTencentToken(mContext);
    		}
    	}
    }
    
    /**
     * Does nothing when no refresh token is stored; otherwise the request URL is built by
     * Constants.refreshTencentToken from the app key and the refresh token.
     */
    private void refreshTencentToken(final Activity mContext) {
    	String appid=Util.getConfig().getProperty("APP_KEY");
    	String refreshToken = Util.getSharePersistent(mContext, "REFRESH_TOKEN");
    	if (!"".equals(refreshToken)) {
    		String refreshTencentToken = Constants.refreshTencentToken(appid,refreshToken);
    		if (client == null) {
    		 client = HttpClient.getInstance(mContext);
    		}
			client.get(mContext, refreshTencentToken, new AsyncHttpResponseHandler() {	
				@Override
				public void onFailure(Throwable error) {
					LogTag.showTAG_e("tag", error.toString());
					// A failed refresh clears the whole persistent store, so the next auth call
					// sees an empty token and runs the login flow again.
					Util.clearSharePersistent(mContext);
				}
				
				@Override
				public void onSuccess(Object content) {
					// The response body is handed to upadateToken as a key=value list.
					WeiboTencentUtil.this.upadateToken(content.toString(),mContext);
				}
			});
		 }
	 }
    
    // 解析形如 key=value&key=value 的刷新结果并保存
    private void upadateToken(String message,Context mContext){
    	// Fields are read by position, not by key: the first four pairs must be access token,
    	// expiry, refresh token and open id, in that order. For example, "a=T&b=3600&c=R&d=O"
    	// stores T, 3600, R and O. Fewer than four pairs, or a pair without '=', throws inside the
    	// try and is dropped, while pairs saved before the throw stay stored.
    	try {
    		String[] split = message.split("&");
        	String accessToken = split[0].split("=")[1];
        	Util.saveSharePersistent(mContext, "ACCESS_TOKEN", accessToken);
        	
        	String EXPIRES_IN = split[1].split("=")[1];
        	Util.saveSharePersistent(mContext, "EXPIRES_IN", EXPIRES_IN);
        	
        	String REFRESH_TOKEN = split[2].split("=")[1];
        	Util.saveSharePersistent(mContext, "REFRESH_TOKEN", REFRESH_TOKEN);
        	
        	String OPENID = split[3].split("=")[1];
        	Util.saveSharePersistent(mContext, "OPEN_ID", OPENID);
        	
        	// AUTHORIZETIME is rewritten in seconds, in the same form the login callback uses.
        	Util.saveSharePersistent(mContext, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis()/1000L));
		} catch (Exception e) {
			 
		}
    	
    }
    public void gotoTencentActivity(Context context){


    	// No new-task flag is set, so context should be an Activity.
    	Intent intent = new Intent(context,TencentWeiboInviteFriendsListActivity.class);   
    	
    	context.startActivity(intent);
    }
    
    /**
     * Returns the first non-loopback address across all interfaces, in the order the platform
     * enumerates them, so it may be an IPv6 address. Returns null when there is none or when
     * enumeration fails.
     */
    public String getClientIp(){
    	try {
    		for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces(); mEnumeration.hasMoreElements();) {
	    		NetworkInterface intf = mEnumeration.nextElement();
	    		for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements();) {
	    			InetAddress inetAddress = enumIPAddr.nextElement();
		    		// 如果不是回环地址
		    		if (!inetAddress.isLoopbackAddress()) {
		    			// 直接返回本地IP地址
		    				    			
		    			return inetAddress.getHostAddress().toString();
		    		}
		    	}
	    	}
    	} catch (SocketException e) {
    		Log.e("Error", e.toString());
    	}
    		return null;
    } 
    	
    public void getTecentFriendList(WeiboToken token,Activity context,AsyncHttpResponseHandler asyncHttpResponseHandler,UserCursor userCursor) {
    	String clientIp= "203.0.113.10";
    	// Requests a page of 30 friends starting at userCursor.nextCursor; the caller's handler
    	// receives the response, and the caller advances the cursor for the next page.
    	String tencentUserInfoUrl = Constants.getTencentUserListUrl(token.openID,userCursor.nextCursor,"30", token.accessToken,"YOUR_TENCENT_APP_KEY",token.openID,clientIp);
		HttpClient client = HttpClient.getInstance(context);
		RequestParams params = new RequestParams();
		client.get(context, tencentUserInfoUrl, params, asyncHttpResponseHandler);
    }
    
    public void sendTencentWeibo(WeiboToken token,Activity context,AsyncHttpResponseHandler asyncHttpResponseHandler,UserInfo userInfo){

		// A null token sends nothing, so the handler is never called.
		if (token!=null) {
			String tencentSendUrl = Constants.getTencentSendUrl();
	    	HttpClient client = HttpClient.getInstance(context);
	    	RequestParams params = new RequestParams();
	    	
	    	String sendText = Constants.getSendText(context,userInfo,false);
	    	
	    	params.put("format", "json");
	    	params.put("content", sendText);
	    	params.put("clientip", "0");
	    	params.put("syncflag", "0");
	    	params.put("access_token", token.accessToken);
	    	params.put("oauth_consumer_key", "YOUR_TENCENT_APP_KEY");
	    	params.put("openid", token.openID);
	    	params.put("oauth_version", "2.a");
	    	params.put("scope", "all");
	    	params.put("clientip", "0");
	    	// Posted asynchronously; the caller's handler receives the success or failure.
	    	client.post(context, tencentSendUrl, params, asyncHttpResponseHandler);
	    }
    }
}
