package com.sohu.gamecenter;

import android.app.Activity;
import android.content.Context;

import com.sohu.gamecenter.player.model.UserInfo;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * App-wide constants: the package name that the providers' authorities and MIME types are built
 * on, run flags, the loading tips, the invite text and the addresses of the Weibo and WeChat
 * calls.
 *
 * The Weibo addresses are built on base addresses that the string resources
 * "sina_weibo_api_string" and "tencent_weibo_api_string" may set (each ending in "/"), like the
 * game server's sohu_store_service_string; without them the public Weibo addresses are used.
 */
public class Constants {

	public static final String PACKAGE_NAME = "com.sohu.gamecenter";

	/** Set once the main screen has been created in this process. */
	public static boolean APP_IS_LAUNCHED = false;

	/** Set when a list screen is opened to load a further page. */
	public static boolean isLoadMore = false;

	/** Tips shown on the loading views, one picked at random each time (27 entries). */
	public static final String[] FUNC_GUIDE_ARRAY = new String[] {
			"下载游戏可以赚取金币，金币能换礼包",
			"每天签到领金币，连续签到得到的更多",
			"在“礼包”页抢礼包，抢到的礼包在“我的宝库”里",
			"礼包的激活码可以在“我的宝库”中复制",
			"完善个人资料可以获得金币奖励",
			"长按“玩”页中的游戏，可以评论、邀请好友或分享",
			"“玩”页会显示手机里已安装的游戏，点一下就能启动",
			"有新版本的游戏会在“更新”中提醒你",
			"不想更新的游戏可以忽略，忽略的游戏在“已忽略”里找回",
			"没有Wi-Fi时下载会先提醒，设置中可以关闭提醒",
			"设置中可以选择下载到手机或SD卡",
			"安装完成后可以自动删除安装包，节省空间",
			"下载管理中可以暂停、继续或删除下载任务",
			"本地管理可以卸载游戏、清理安装包",
			"应用搬家可以把游戏移到SD卡，腾出手机空间",
			"收藏喜欢的游戏，以后在“我的收藏”中找到它",
			"在游戏详情页可以查看截图、评论和玩家排行",
			"给游戏写评论，和其他玩家交流心得",
			"关注玩家，在“动态”中看到他们玩什么",
			"“附近”可以找到身边玩游戏的人",
			"通过手机通讯录找到正在玩游戏的朋友",
			"绑定微博后可以邀请微博好友一起玩",
			"可以把好玩的游戏分享到微信朋友圈",
			"玩家排行榜展示最活跃的玩家",
			"同兴趣推荐帮你找到爱玩同类游戏的玩家",
			"“消息”里有邀请、赞和系统通知",
			"搜索可以找游戏，也可以找玩家"
	};

	private static final String SINA_API_URL = "https://api.weibo.com/";
	private static final String TENCENT_API_URL = "https://open.t.qq.com/";

	/** Sina Weibo: the uid of the token's owner ({"uid":...}). */
	public static String getUidUrl(Oauth2AccessToken accessToken) {
		return getBaseUrl("sina_weibo_api_string", SINA_API_URL) + "2/account/get_uid.json?access_token="
				+ encode(accessToken.getToken());
	}

	/** Sina Weibo: one page of the users that uid follows. */
	public static String getFriendsUrl(Long uid, String accessToken, int count, int cursor) {
		return getBaseUrl("sina_weibo_api_string", SINA_API_URL) + "2/friendships/friends.json?uid=" + uid
				+ "&access_token=" + encode(accessToken) + "&count=" + count + "&cursor=" + cursor;
	}

	/** Tencent Weibo: one page of the users that fopenid follows (its "idol" list). */
	public static String getTencentUserListUrl(String fopenid, int startIndex, String reqNum,
			String accessToken, String appKey, String openId, String clientIp) {
		return getBaseUrl("tencent_weibo_api_string", TENCENT_API_URL) + "api/friends/idollist?format=json"
				+ "&reqnum=" + encode(reqNum) + "&startindex=" + startIndex + "&mode=0&install=0"
				+ "&fopenid=" + encode(fopenid) + "&access_token=" + encode(accessToken)
				+ "&oauth_consumer_key=" + encode(appKey) + "&openid=" + encode(openId)
				+ "&clientip=" + encode(clientIp) + "&oauth_version=2.a&scope=all";
	}

	/** Tencent Weibo: posts a message (the parameters go in the POST body). */
	public static String getTencentSendUrl() {
		return getBaseUrl("tencent_weibo_api_string", TENCENT_API_URL) + "api/t/add";
	}

	/**
	 * Tencent Weibo: a new access token for the refresh token, answered as
	 * "access_token=...&expires_in=...&refresh_token=...&openid=...".
	 */
	public static String refreshTencentToken(String appId, String refreshToken) {
		return getBaseUrl("tencent_weibo_api_string", TENCENT_API_URL)
				+ "cgi-bin/oauth2/access_token?client_id=" + encode(appId)
				+ "&grant_type=refresh_token&refresh_token=" + encode(refreshToken);
	}

	/** The page about this app that a WeChat share links to, on the game server. */
	public static String getWeixinUrl(Context context) {
		return context.getString(R.string.sohu_store_service_string) + "client/download";
	}

	/**
	 * The invite text of SMS, Weibo and WeChat: the app's name, the user's nickname and id when
	 * known, and with withLink the address of the app's page.
	 */
	public static String getSendText(Activity activity, UserInfo userInfo, boolean withLink) {
		StringBuilder text = new StringBuilder();
		text.append("我在玩“").append(activity.getString(R.string.app_name)).append("”，下载游戏、抢礼包、找玩家，快来一起玩吧！");
		if (userInfo != null && userInfo.mId != 0) {
			text.append("我的ID：").append(userInfo.mId);
			if (userInfo.mNickName != null && userInfo.mNickName.length() > 0) {
				text.append("（").append(userInfo.mNickName).append("）");
			}
		}
		if (withLink) {
			text.append(" ").append(getWeixinUrl(activity));
		}
		return text.toString();
	}

	/**
	 * The base address set by the string resource of that name, or the default. The calls that
	 * need it have no context, so the running application is asked for its resources.
	 */
	private static String getBaseUrl(String resourceName, String defaultUrl) {
		try {
			Context context = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			if (context != null) {
				int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
				if (id != 0) {
					return context.getString(id);
				}
			}
		} catch (Exception e) {
			// No application to ask: the default stands.
		}
		return defaultUrl;
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
