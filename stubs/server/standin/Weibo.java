package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Weibo calls the app makes (Constants' addresses and the Sina SDK's, on
 * whatever base the app's sina_weibo_api_string and tencent_weibo_api_string name): Sina's uid of
 * a token, friend list and status post, Tencent's idol list, post and token refresh. The Weibo users are those of
 * data/messages.json; a Sina token the server has not seen becomes a new Weibo user who follows
 * all of them.
 */
final class Weibo {

    private final Map<String, Long> mSinaTokens = new HashMap<String, Long>();
    private long mNextSinaId;
    private int mPosts;
    /** The texts posted to Sina and Tencent, oldest first. */
    final List<Object> mPostTexts = new ArrayList<Object>();

    Weibo(Store st) {
        mNextSinaId = Json.lng(Json.map(st.mWeibo, "sina"), "first_new_id", 2900000001L);
    }

    /** Answers a Weibo call by the end of its path, or returns null when the path is none of them. */
    Object handle(Store st, String path, Map<String, Object> params) {
        if (path.endsWith("2/account/get_uid.json")) {
            String token = Json.str(params, "access_token");
            if (token.isEmpty()) {
                return Json.obj("error", "invalid_access_token", "error_code", 21332);
            }
            Long uid = mSinaTokens.get(token);
            if (uid == null) {
                uid = mNextSinaId++;
                mSinaTokens.put(token, uid);
            }
            return Json.obj("uid", uid);
        }
        if (path.endsWith("statuses/update.json")) {
            Long uid = mSinaTokens.get(Json.str(params, "access_token"));
            String text = Json.str(params, "status");
            if (uid == null || text.isEmpty()) {
                return Json.obj("error", uid == null ? "invalid_access_token" : "content is null",
                        "error_code", uid == null ? 21332 : 20008, "request", "/2/statuses/update.json");
            }
            mPosts++;
            mPostTexts.add(Json.obj("to", "sina", "uid", uid, "text", text));
            return Json.obj("id", mPosts, "idstr", String.valueOf(mPosts), "text", text, "created_at",
                    new java.util.Date().toString(), "user", Json.obj("id", uid, "idstr", String.valueOf(uid)));
        }
        if (path.endsWith("2/friendships/friends.json")) {
            return sinaFriends(st, params);
        }
        if (path.endsWith("api/friends/idollist")) {
            return tencentIdols(st, params);
        }
        if (path.endsWith("api/t/add")) {
            if (Json.str(params, "content").isEmpty()) {
                return Json.obj("ret", 1, "msg", "content is empty", "errcode", 1);
            }
            mPosts++;
            mPostTexts.add(Json.obj("to", "tencent", "openid", Json.str(params, "openid"), "text",
                    Json.str(params, "content")));
            return Json.obj("ret", 0, "msg", "ok", "errcode", 0,
                    "data", Json.obj("id", String.valueOf(mPosts), "time", Store.now()));
        }
        if (path.endsWith("cgi-bin/oauth2/access_token")) {
            String refresh = Json.str(params, "refresh_token");
            return new GameServer.Raw("text/plain; charset=utf-8", ("access_token=tencent-" + st.newKey()
                    + "&expires_in=604800&refresh_token=" + refresh + "&openid="
                    + SocialApi.md5(refresh).substring(0, 16).toUpperCase()).getBytes());
        }
        return null;
    }

    private Object sinaFriends(Store st, Map<String, Object> params) {
        String uid = Json.str(params, "uid");
        List<Object> all = new ArrayList<Object>();
        for (Object u : Json.list(Json.map(st.mWeibo, "sina"), "users")) {
            String id = Json.str(u, "id");
            if (!id.equals(uid)) {
                all.add(Json.obj("id", Long.parseLong(id), "idstr", id, "name", Json.str(u, "name"),
                        "screen_name", Json.str(u, "name"), "gender", Json.str(u, "gender"),
                        "profile_image_url", Store.HOST + "files/img/head/sina" + id + ".png"));
            }
        }
        int count = Json.num(params, "count", 50);
        // the cursor is the 1-based position of the page's first friend, as the app asks it;
        // next_cursor 0 ends the list
        int from = Math.max(1, Json.num(params, "cursor", 1)) - 1;
        List<Object> page = Store.page(all, from, count);
        int next = from + page.size() < all.size() ? from + page.size() + 1 : 0;
        return Json.obj("users", page, "next_cursor", next, "previous_cursor", 0, "total_number", all.size());
    }

    private Object tencentIdols(Store st, Map<String, Object> params) {
        String me = Json.str(params, "fopenid", Json.str(params, "openid"));
        List<Object> all = new ArrayList<Object>();
        for (Object u : Json.list(Json.map(st.mWeibo, "tencent"), "users")) {
            String openid = Json.str(u, "openid");
            if (!openid.equals(me)) {
                all.add(Json.obj("headurl", Store.HOST + "files/img/head/tx" + openid, "nick", Json.str(u, "nick"),
                        "name", Json.str(u, "name"), "openid", openid));
            }
        }
        int start = Json.num(params, "startindex", 0);
        List<Object> page = Store.page(all, start, Json.num(params, "reqnum", 30));
        int next = start + page.size();
        return Json.obj("ret", 0, "msg", "ok", "errcode", 0, "data", Json.obj("totalnum", all.size(),
                "nextstartpos", next, "hasnext", next < all.size() ? 0 : 1, "info", page));
    }
}
