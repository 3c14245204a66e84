package com.sohu.gamecenter.player.PersonalInfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.sohu.gamecenter.R;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

/**
 * The Tencent Weibo sign-in screen, opened for result (request code 100) when the Tencent Weibo
 * client is missing or too old. Extra "tittle_name" says who opened it: 1 the bind screen, 2 the
 * invite flow. It signs in on Tencent's web page through the SDK and keeps the token under the
 * SDK's shared-persistence keys, the same way the callers' onAuthPassed does, so the caller reads
 * it back from there (WeiboBindActivity in onResume). It returns RESULT_OK with a token, else
 * RESULT_CANCELED.
 */
public class AuthorizeTencentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int titleName = getIntent().getIntExtra("tittle_name", 1);
        setTitle(titleName == 2 ? R.string.tencent_invited_friend : R.string.bind);

        String appKey = Util.getConfig().getProperty("APP_KEY");
        WeiboToken token = AuthHelper.authorizeOnWeb(this, Long.valueOf(appKey));
        if (token == null || TextUtils.isEmpty(token.accessToken)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Stored as onAuthPassed does, the refresh token with it. AUTHORIZETIME is in seconds.
        Util.saveSharePersistent(this, "ACCESS_TOKEN", token.accessToken);
        Util.saveSharePersistent(this, "EXPIRES_IN", token.expiresIn);
        Util.saveSharePersistent(this, "OPEN_ID", token.openID);
        Util.saveSharePersistent(this, "REFRESH_TOKEN", token.refreshToken);
        Util.saveSharePersistent(this, "CLIENT_ID", appKey);
        Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
        setResult(RESULT_OK);
        finish();
    }
}
