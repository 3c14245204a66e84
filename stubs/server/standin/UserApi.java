/*
 * Answers the app's account requests against the in-memory Store, so its code shows nothing about
 * the real server. register puts one handler per request path into the routes map; each handler
 * reads fields from the Req, reads or changes User records held in the shared Store, and builds
 * its reply with StoreApi.data, StoreApi.ok or Json.obj. When is_encrypt is 1, the login and
 * device fields pass through plain, which decrypts them with st.mRsa. The password path has two
 * halves: sms, called for a gateway text, sets procStatus to 1 or 3, and the getprocstatus handler
 * reports that value once and then sets it back to 0.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.Store.Game;
import standin.Store.Invite;
import standin.Store.Notice;
import standin.Store.Praise;
import standin.Store.User;
import standin.Store.UserGame;

/**
 * The account paths: device registration, login, own and other profiles, profile edits and
 * uploads, name checks, the SMS password service, the user's games, position and feedback.
 */
final class UserApi {

    private UserApi() {
    }

    static void register(Map<String, GameServer.Handler> routes) {
        routes.put("user/device/register", UserApi::registerDevice);
        routes.put("user/device/active", UserApi::active);
        routes.put("user/userinfo/login", UserApi::login);
        routes.put("user/userinfo/getlist", UserApi::selfInfo);
        routes.put("user/userinfo/getother", UserApi::otherInfo);
        routes.put("user/score/modiuserinfo", UserApi::modify);
        routes.put("user/check/checkusername", (st, r) -> nameCheck(st, r, "username"));
        routes.put("user/check/checknickname", (st, r) -> nameCheck(st, r, "nickname"));
        routes.put("user/check/getspcode", (st, r) -> StoreApi.data(Json.obj("spcode", st.mSpcode)));
        routes.put("user/check/getprocstatus", UserApi::procStatus);
        routes.put("user/userinfo/headpic", (st, r) -> upload(st, r, true));
        routes.put("user/userinfo/bgpic", (st, r) -> upload(st, r, false));
        routes.put("user/userinfo/updonlinestatus", UserApi::online);
        routes.put("msg/aota/bindaota", UserApi::bindPush);
        routes.put("user/userinfo/addposition", UserApi::position);
        routes.put("user/userinfo/addfeed", UserApi::feedback);
        routes.put("user/userinfo/getusergame", UserApi::myGames);
        routes.put("user/userinfo/adduserapp", UserApi::addApp);
        routes.put("user/userinfo/removeuserapp", UserApi::removeApp);
        routes.put("user/userinfo/batchadduserapp", UserApi::batchAdd);
        routes.put("user/userinfo/otherusergame", UserApi::otherGames);
    }

    private static String plain(Store st, Req r, String key) {
        if (r.i("is_encrypt", 0) == 1) {
            String text = st.mRsa.decrypt(r.s(key));
            if (text == null) {
                throw new ApiError(30003, "cannot decrypt " + key);
            }
            return text;
        }
        return r.s(key);
    }

    private static void device(Store st, User u, Req r, Map<String, Object> info) {
        String imei = Json.str(info, "imei", r.s("imei"));
        String imsi = Json.str(info, "imsi", r.s("imsi"));
        u.imei = imei.isEmpty() ? u.imei : imei;
        u.imsi = imsi.isEmpty() ? u.imsi : imsi;
        String mtype = Json.str(info, "mtype", Json.str(r.mTop, "mtype"));
        u.mtype = mtype.isEmpty() ? u.mtype : mtype;
        String phone = Json.str(r.mTop, "phone");
        if (!phone.isEmpty() && !"null".equals(phone)) {
            u.phone = phone;
        }
        u.online = true;
        u.seen = System.nanoTime();
    }

    private static Object registerDevice(Store st, Req r) {
        Map<String, Object> info = r.i("is_encrypt", 0) != 1 && Json.map(r.mCond, "deviceinfo") != null
                ? Json.map(r.mCond, "deviceinfo") : Json.parseObject(plain(st, r, "deviceinfo"));
        if (info == null) {
            throw new ApiError(30003, "bad deviceinfo");
        }
        User u = st.newUser();
        device(st, u, r, info);
        st.addNotice(u.uid, st.mWelcome);
        User helper = st.user(st.mOfficialUid);
        return StoreApi.data(Json.obj("uid", u.uid, "skey", u.skey,
                "sysmsg", Json.obj("nickname", helper != null ? helper.nickname : "", "message", st.mWelcome)));
    }

    private static Object active(Store st, Req r) {
        st.mLogs.add(Json.obj("type", "active", "body", r.mCond, "time", Store.now()));
        return StoreApi.ok();
    }

    private static User byLogin(Store st, String name) {
        for (User u : st.mUsers.values()) {
            if (!u.username.isEmpty() && u.username.equals(name)) {
                return u;
            }
        }
        try {
            return st.user(Long.parseLong(name.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object login(Store st, Req r) {
        String name = plain(st, r, "loginname");
        String pass = plain(st, r, "passwd");
        User u = byLogin(st, name);
        if (u == null || u.password == null || !u.password.equals(pass) || u.accountType == 1) {
            return Json.obj("status", "fail", "data", Json.arr(), "errmsg", "用户名或密码错误");
        }
        u.skey = st.newKey();
        device(st, u, r, Json.obj());
        return StoreApi.data(self(st, u));
    }

    private static Object selfInfo(Store st, Req r) {
        User u = st.user(r.uid());
        String key = st.mRsa.decrypt(r.s("skey"));
        if (u == null || key == null || !key.equals(u.skey)) {
            return Json.obj("status", "fail", "data", Json.arr(), "errmsg", "登录已失效，请重新登录");
        }
        device(st, u, r, Json.obj());
        return StoreApi.data(self(st, u));
    }

    /** The SELF shape of getlist and login: every key, score_info always six entries. */
    static Map<String, Object> self(Store st, User u) {
        int newInvites = 0;
        int invites = 0;
        for (Invite i : st.mInvites) {
            if (i.to == u.uid) {
                invites++;
                newInvites += i.read ? 0 : 1;
            }
        }
        int newPraises = 0;
        int praises = 0;
        for (Praise p : st.mPraises) {
            if (p.owner == u.uid) {
                praises++;
                newPraises += p.read ? 0 : 1;
            }
        }
        List<Notice> notices = st.notices(u);
        int newNotices = 0;
        for (Notice n : notices) {
            newNotices += u.readNotices.contains(n.id) ? 0 : 1;
        }
        int newFans = 0;
        List<User> fans = st.fans(u.uid);
        for (User f : fans) {
            newFans += f.follows.get(u.uid) > u.fansSeen ? 1 : 0;
        }
        long today = Store.today();
        List<Object> scoreInfo = new ArrayList<Object>();
        for (int i = 0; i < 6; i++) {
            scoreInfo.add(Json.obj("opt_id", i + 1, "score", st.mProfileRewards[i], "is_get", u.optGot[i] ? 1 : 0));
        }
        Map<String, Object> m = Json.obj(
                "uid", u.uid,
                "skey", u.skey,
                "username", u.username,
                "birthday", u.birthday,
                "nickname", u.nickname,
                "gender", u.gender,
                "age", st.age(u),
                "area_name", u.city,
                "score", u.score,
                "signature", u.signature,
                "trend_num", st.trendCount(u.uid),
                "atte_num", u.follows.size(),
                "fans_num", fans.size(),
                "headpic_url", st.headUrl(u),
                "bgpic_url", st.bgUrl(u),
                "msg_num", invites + praises + notices.size(),
                "app_num", u.games.size(),
                "is_setpass", u.password != null ? 1 : 0,
                "new_fans_num", newFans,
                "new_invite_num", newInvites,
                "new_comm_num", newPraises,
                "new_notice_num", newNotices,
                "is_pop", u.signDay != today && u.popClosedDay != today ? 1 : 0,
                "daily_score", st.earnedToday(u),
                "limit_score", st.mDailyLimit,
                "score_info", scoreInfo);
        return m;
    }

    /** The profile another user sees (getother), with the relation between them. */
    private static Object otherInfo(Store st, Req r) {
        User u = st.mustUser(r.l("other_uid"));
        return StoreApi.data(Json.obj(
                "uid", u.uid,
                "username", u.username,
                "nickname", u.nickname,
                "gender", u.gender,
                "age", st.age(u),
                "area_name", u.city,
                "score", u.score,
                "signature", u.signature,
                "trend_num", st.trendCount(u.uid),
                "atte_num", u.follows.size(),
                "fans_num", st.fans(u.uid).size(),
                "headpic_url", st.headUrl(u),
                "bgpic_url", st.bgUrl(u),
                "attention_status", st.attention(r.uid(), u.uid),
                "account_type", u.accountType));
    }

    private static boolean taken(Store st, long uid, String field, String name) {
        for (User o : st.mUsers.values()) {
            String v = "username".equals(field) ? o.username : o.nickname;
            if (o.uid != uid && v.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static Object nameCheck(Store st, Req r, String field) {
        String name = r.s(field).trim();
        boolean exists = name.isEmpty() || taken(st, r.uid(), field, name);
        return StoreApi.data(Json.obj("is_exist", exists ? 1 : 0));
    }

    private static Map<String, Object> edited(int status, int real, int theory, String msg) {
        return Json.obj("status", "ok", "status_code", status, "real_score", real, "theory_score", theory, "msg", msg);
    }

    /** A one-time reward for a profile item (opt_id 1..6): the points actually added. */
    static int reward(Store st, User u, int optId) {
        if (u.optGot[optId - 1]) {
            return 0;
        }
        u.optGot[optId - 1] = true;
        return st.earn(u, st.mProfileRewards[optId - 1]);
    }

    private static Object modify(Store st, Req r) {
        User u = st.authed(r.uid(), r.s("skey"));
        int type = r.i("opt_type", 0);
        String value = "";
        switch (type) {
        case 1:
        case 2:
            String field = type == 1 ? "username" : "nickname";
            value = r.s(field).trim();
            if (value.isEmpty() || taken(st, u.uid, field, value)) {
                return edited(4, 0, st.mProfileRewards[type - 1], type == 1 ? "用户名已被使用" : "昵称已被使用");
            }
            if (type == 1) {
                u.username = value;
            } else {
                u.nickname = value;
            }
            break;
        case 3:
            u.signature = r.s("signature");
            break;
        case 4:
            int gender = r.i("gender", -1);
            if (gender != 0 && gender != 1) {
                return edited(4, 0, 0, "性别不正确");
            }
            u.gender = gender;
            break;
        case 5:
            try {
                LocalDate.parse(r.s("birthday"));
            } catch (RuntimeException e) {
                return edited(4, 0, 0, "生日格式不正确");
            }
            u.birthday = r.s("birthday");
            break;
        default:
            return edited(4, 0, 0, "未知的修改项");
        }
        if (type <= 3) {
            int got = reward(st, u, type);
            if (got > 0) {
                return edited(1, got, st.mProfileRewards[type - 1], "修改成功，获得" + got + "积分");
            }
            return edited(3, 0, st.mProfileRewards[type - 1], "修改成功");
        }
        return edited(3, 0, 0, "修改成功");
    }

    private static Object procStatus(Store st, Req r) {
        User u = st.user(r.uid());
        if (u == null) {
            return StoreApi.data(Json.obj("proc_status", 3));
        }
        int status = u.procStatus;
        if (status == 1) {
            u.procStatus = 0;
            return StoreApi.data(Json.obj("proc_status", 1, "skey", u.skey));
        }
        if (status == 3) {
            u.procStatus = 0;
            return StoreApi.data(Json.obj("proc_status", 3));
        }
        return StoreApi.data(Json.obj("proc_status", 2));
    }

    /**
     * The SMS gateway's side of setting a password: the text the app sent, "uid-imsi-imei-password",
     * sets the user's password and a new skey; getprocstatus then reports it done.
     */
    static String sms(Store st, String to, String text) {
        String[] parts = text.trim().split("-", 4);
        if (to != null && !to.isEmpty() && !to.equals(st.mSpcode)) {
            return "not our number";
        }
        if (parts.length < 4) {
            return "bad text";
        }
        String imei = parts[2].trim();
        User u;
        try {
            u = st.user(Long.parseLong(parts[0].trim()));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null && "0".equals(parts[0].trim())) {
            u = byDevice(st, imei);
        }
        if (u == null) {
            return "no such user";
        }
        if (parts[3].isEmpty() || (known(u.imei) && known(imei) && !u.imei.equals(imei))) {
            u.procStatus = 3;
            return "refused";
        }
        u.password = parts[3];
        u.skey = st.newKey();
        u.procStatus = 1;
        reward(st, u, 6);
        return "ok";
    }

    /**
     * A logged-out app sends uid 0 (recovering a password): the gateway takes the account last
     * used on the phone of that IMEI.
     */
    private static User byDevice(Store st, String imei) {
        User found = null;
        for (User u : st.mUsers.values()) {
            if (known(imei) && imei.equals(u.imei) && (found == null || u.seen > found.seen)) {
                found = u;
            }
        }
        return found;
    }

    private static boolean known(String s) {
        return s != null && !s.isEmpty() && !"null".equals(s);
    }

    private static Object upload(Store st, Req r, boolean head) {
        User u = st.mustUser(Json.lng(Json.obj("uid", r.text("uid")), "uid", 0));
        byte[] file = r.mFiles.get("file");
        if (file == null || file.length == 0) {
            throw new ApiError(30004, "no file");
        }
        if (head) {
            u.head = file;
            u.headVer++;
        } else {
            u.bg = file;
            u.bgVer++;
        }
        int got = reward(st, u, head ? 4 : 5);
        String what = head ? "头像" : "背景图";
        if (got > 0) {
            return edited(1, got, st.mProfileRewards[head ? 3 : 4], what + "上传成功，获得" + got + "积分");
        }
        return edited(3, 0, st.mProfileRewards[head ? 3 : 4], what + "上传成功");
    }

    private static Object online(Store st, Req r) {
        User u = st.mustUser(r.uid());
        u.online = r.i("is_online", 1) == 1;
        return StoreApi.ok();
    }

    private static Object bindPush(Store st, Req r) {
        User u = st.mustUser(r.uid());
        u.pushDevice = r.i("type", 1) == 1 ? r.s("deviceid") : "";
        return StoreApi.ok();
    }

    private static Object position(Store st, Req r) {
        User u = st.mustUser(r.uid());
        if (r.has("latitude") && r.has("longitude")) {
            u.lat = r.d("latitude", 0);
            u.lon = r.d("longitude", 0);
        }
        if (!r.s("cityname").isEmpty() && !"null".equals(r.s("cityname"))) {
            u.city = r.s("cityname");
        }
        u.areaCode = r.s("areacode");
        return StoreApi.ok();
    }

    private static Object feedback(Store st, Req r) {
        String content = r.s("content").trim();
        if (content.isEmpty()) {
            throw new ApiError(30004, "empty feedback");
        }
        st.mFeedback.add(Json.obj("uid", r.uid(), "content", content, "contact", r.s("contact"), "time", Store.now()));
        return StoreApi.ok();
    }

    /** A game of a user's list (getusergame, otherusergame). */
    private static Map<String, Object> userGame(Store st, User u, Game g, UserGame ug) {
        return Json.obj(
                "gid", g.gid,
                "gname", g.name,
                "apk_pkg_name", g.pkg,
                "rank", u == null ? 0 : st.playerRank(u, g.gid),
                "play_num", ug == null ? 0 : ug.playNum,
                "record_time", ug == null ? Store.now() : ug.time,
                "icon_url", st.iconUrl(g),
                "game_detail_url", st.detailUrl(g));
    }

    /** The games among the posted installed packages; they become the user's games. */
    private static Object myGames(Store st, Req r) {
        User u = st.user(r.uid());
        List<Object> items = new ArrayList<Object>();
        List<Game> found = new ArrayList<Game>();
        for (Object a : r.list("apps")) {
            Game g = st.mByPkg.get(Json.str(a, "apk_pkg_name"));
            if (g != null && !found.contains(g)) {
                found.add(g);
            }
        }
        for (Game g : Store.page(found, r.start(), r.number(500))) {
            UserGame ug = u != null ? StoreApi.addGame(st, u, g, false) : null;
            Map<String, Object> m = userGame(st, u, g, ug);
            Map<String, Object> core = st.gameCore(g, u, false);
            for (String k : new String[] {"rating", "downloads", "file_size", "cname", "apk_ver_code", "apk_ver_name"}) {
                m.put(k, core.get(k));
            }
            m.put("strategy", st.strategyUrl(g));
            st.putGift(m, g);
            items.add(m);
        }
        return StoreApi.data(items);
    }

    private static Object addApp(Store st, Req r) {
        Game g = st.mByPkg.get(r.s("apk_pkg_name"));
        if (g == null) {
            return StoreApi.data(Json.obj("is_game", "n", "apk_pkg_name", r.s("apk_pkg_name")));
        }
        User u = st.user(r.uid());
        UserGame ug = u != null ? StoreApi.addGame(st, u, g, true) : null;
        return StoreApi.data(Json.obj("is_game", "y", "gid", g.gid, "apk_pkg_name", g.pkg, "gname", g.name,
                "ranking", u != null ? st.playerRank(u, g.gid) : 0, "playnum", ug != null ? ug.playNum : 0));
    }

    private static Object removeApp(Store st, Req r) {
        User u = st.mustUser(r.uid());
        Game g = st.mByPkg.get(r.s("apk_pkg_name"));
        if (g != null) {
            u.games.remove(g.gid);
        }
        return StoreApi.ok();
    }

    private static Object batchAdd(Store st, Req r) {
        User u = st.authed(r.uid(), r.s("skey"));
        int added = 0;
        for (Object a : r.list("apps")) {
            Game g = st.mByPkg.get(Json.str(a, "apk_pkg_name"));
            if (g != null && !u.games.containsKey(g.gid)) {
                StoreApi.addGame(st, u, g, true);
                added++;
            }
        }
        return StoreApi.data(Json.obj("added", added));
    }

    private static Object otherGames(Store st, Req r) {
        User u = st.mustUser(r.uid());
        List<UserGame> all = new ArrayList<UserGame>(u.games.values());
        all.sort(Comparator.comparingLong((UserGame ug) -> ug.time).reversed());
        List<Object> items = new ArrayList<Object>();
        for (UserGame ug : Store.page(all, r.start(), r.number(100))) {
            Game g = st.mGames.get(ug.gid);
            if (g != null) {
                items.add(userGame(st, u, g, ug));
            }
        }
        return StoreApi.data(items);
    }
}
