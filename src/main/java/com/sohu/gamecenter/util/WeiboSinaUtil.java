/*
 * Handles Weibo sign-in: it checks a saved access token, stores a new one after login, and shows a
 * toast on error or cancellation. checkSSO and loginFinish both go through AccessTokenKeeperSina
 * for storage, and the expiry test reuses TimeUtil.isValidToken.
 */
package com.sohu.gamecenter.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sohu.gamecenter.R;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeiboSinaUtil {

	public static boolean checkSSO(Oauth2AccessToken accessToken,
			Context context) {
		boolean flag = false;
		if (accessToken.isSessionValid()) {

			try {
				// If the SDK API class is missing, this is only logged and does not change the
				// result.
				Class.forName("com.weibo.sdk.android.api.WeiboAPI");
			} catch (ClassNotFoundException e) {
				Log.i("regest", "com.weibo.sdk.android.api.WeiboAPI not found");
			}
			// A token the SDK reports as valid but whose expiry time has passed is cleared from
			// storage, so the result is true only for a live, unexpired token.
			if (!checkSinaExpires(accessToken)) {
				AccessTokenKeeperSina.clear(context);
			} else {
				flag = true;
			}
		}

		return flag;
	}

	private static boolean checkSinaExpires(Oauth2AccessToken accessToken) {
		return TimeUtil.isValidToken(accessToken.getExpiresTime());
	}

	public static void loginFinish(Bundle values, Context mContext) {

		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		// Builds the token from the access_token and expires_in strings in the login callback
		// bundle; it is saved only when the SDK reports the session as valid.
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
		if (accessToken.isSessionValid()) {

			String date = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss").format(new Date(accessToken
					.getExpiresTime()));
			Log.i("regest", "access_token: \r\n"
					+ "expires_in: "
					+ expires_in + "date" + date);
			try {
				Class.forName("com.weibo.sdk.android.api.WeiboAPI");
			} catch (ClassNotFoundException e) {
				Log.i("regest", "com.weibo.sdk.android.api.WeiboAPI not found");
			}

			AccessTokenKeeperSina.keepAccessToken(mContext, accessToken);
		}

	}

	public static void onError(Context mContext, WeiboDialogError e) {
		Toast.makeText(mContext, R.string.author_error, Toast.LENGTH_LONG)
				.show();
	}

	public static void onCancel(Context mContext) {
		Toast.makeText(mContext, R.string.author_cancel, Toast.LENGTH_LONG)
				.show();
	}

	public static void onWeiboException(Context mContext, WeiboException e) {
		Toast.makeText(mContext, R.string.author_error, Toast.LENGTH_LONG)
				.show();
	}

}
