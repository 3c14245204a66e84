/*
 * Answers the community routes that register puts into the route map; each handler takes the Store
 * and the parsed request and returns a Json map. Handlers gather users, follows, trends, invites,
 * praises or notices from the Store, filter and sort them (ties broken by uid where the sort names
 * one), then cut one page with Store.page or StoreApi.pageOrEnd. Listing invites, likes or notices
 * marks them read, and push marks what it returns as pushed, so a repeated call gives different
 * status values or fewer items. Unknown users, games, trends or rankings end in ApiError 30002,
 * and unfollow's failed skey check in 30003.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

import standin.Store.Game;
import standin.Store.Invite;
import standin.Store.Notice;
import standin.Store.Praise;
import standin.Store.Trend;
import standin.Store.User;
import standin.Store.Version;

/**
 * The player community: follows and fans, player rankings, players with common games and nearby,
 * phone-book and Weibo matching, invites, likes, notices, the feed and pushes, and the player
 * searches.
 */
final class SocialApi {

    private SocialApi() {
    }

    static void register(Map<String, GameServer.Handler> routes) {
        routes.put("relation/attention/fanslist", SocialApi::fans);
        routes.put("relation/attention/attelist", SocialApi::follows);
        routes.put("relation/attention/addatte", SocialApi::follow);
        routes.put("relation/attention/removeatte", SocialApi::unfollow);
        routes.put("user/playerrank/rankinfo", SocialApi::rankTypes);
        routes.put("user/playerrank/rankdetail", SocialApi::ranking);
        routes.put("user/playerrank/interest", SocialApi::interest);
        routes.put("user/playerrank/around", SocialApi::around);
        routes.put("user/userinfo/getaddresslistinfo", SocialApi::phoneBook);
        routes.put("user/userinfo/getactivetoplist", SocialApi::activeUsers);
        routes.put("user/userinfo/getuserinfo", SocialApi::searchUsers);
        routes.put("user/account/getfriend", SocialApi::weiboFriends);
        routes.put("msg/invite/batchsend", SocialApi::invite);
        routes.put("msg/invite/getinvite", SocialApi::invites);
        routes.put("msg/trend/praise", SocialApi::praises);
        routes.put("msg/notice/getnotice", SocialApi::notices);
        routes.put("msg/trend/trendlist", SocialApi::trends);
        routes.put("msg/trend/trendlove", SocialApi::love);
        routes.put("msg/trend/share", SocialApi::share);
        routes.put("msg/push/getpushmsg", SocialApi::push);
    }

    private static Map<String, Object> person(Store st, User u, long viewer, String idKey) {
        return Json.obj(idKey, u.uid, "username", u.username, "nickname", u.nickname, "gender", u.gender,
                "headpic_url", st.headUrl(u), "signature", u.signature, "attention_status", st.attention(viewer, u.uid));
    }

    private static Object fans(Store st, Req r) {
        long viewer = r.uid();
        long owner = r.l("other_uid") != 0 ? r.l("other_uid") : viewer;
        User o = st.mustUser(owner);
        List<User> all = st.fans(owner);
        List<Object> items = new ArrayList<Object>();
        for (User u : Store.page(all, r.start(), r.number(15))) {
            items.add(person(st, u, viewer, "fid"));
        }
        if (owner == viewer && r.start() == 0) {
            o.fansSeen = Store.now();
        }
        return Json.obj("status", "ok", "count", all.size(), "data", items);
    }

    private static Object follows(Store st, Req r) {
        long viewer = r.uid();
        long owner = r.l("other_uid") != 0 ? r.l("other_uid") : viewer;
        User o = st.mustUser(owner);
        List<User> all = new ArrayList<User>();
        for (long uid : o.follows.keySet()) {
            User u = st.user(uid);
            if (u != null) {
                all.add(0, u);
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (User u : Store.page(all, r.start(), r.number(15))) {
            Map<String, Object> m = person(st, u, viewer, "aid");
            m.put("flag", st.follows(u.uid, owner) ? 1 : 0);
            items.add(m);
        }
        return Json.obj("status", "ok", "count", all.size(), "data", items);
    }

    private static Object follow(Store st, Req r) {
        User u = st.mustUser(r.uid());
        User target = st.mustUser(r.l("aid"));
        if (target.uid != u.uid && !u.follows.containsKey(target.uid)) {
            u.follows.put(target.uid, Store.now());
        }
        return Json.obj("status", "ok", "errmsg", "", "data",
                Json.obj("attention_status", st.attention(u.uid, target.uid)));
    }

    private static Object unfollow(Store st, Req r) {
        User u = st.authed(r.uid(), r.s("skey"));
        u.follows.remove(r.l("aid"));
        return Json.obj("status", "ok", "errmsg", "", "data",
                Json.obj("attention_status", st.attention(u.uid, r.l("aid"))));
    }

    private static Object rankTypes(Store st, Req r) {
        List<Object> items = new ArrayList<Object>();
        for (Object t : st.mRankTypes) {
            String id = Json.str(t, "rank_id");
            items.add(Json.obj("rank_id", id, "rank_name", Json.str(t, "rank_name"),
                    "rank_icon", Store.HOST + "files/img/rank/" + id + ".png"));
        }
        return StoreApi.data(items);
    }

    private static ToIntFunction<User> metric(Store st, String by) {
        switch (by) {
        case "games":
            return u -> u.games.size();
        case "fans":
            return u -> st.fans(u.uid).size();
        case "trends":
            return u -> st.trendCount(u.uid);
        default:
            return u -> u.score;
        }
    }

    private static Object ranking(Store st, Req r) {
        Object type = null;
        for (Object t : st.mRankTypes) {
            if (Json.str(t, "rank_id").equals(r.s("rank_id"))) {
                type = t;
            }
        }
        if (type == null) {
            throw new ApiError(30002, "no such ranking");
        }
        ToIntFunction<User> metric = metric(st, Json.str(type, "by"));
        String desc = Json.str(type, "desc");
        List<User> all = new ArrayList<User>();
        for (User u : st.mUsers.values()) {
            if (u.accountType == 0) {
                all.add(u);
            }
        }
        all.sort(Comparator.comparingInt(metric).reversed().thenComparingLong(u -> u.uid));
        long viewer = r.uid();
        Map<String, Object> data = Json.obj();
        User me = st.user(viewer);
        if (me != null && all.contains(me)) {
            data.put("me", Json.obj("uid", me.uid, "position", all.indexOf(me) + 1, "nickname", me.nickname,
                    "gender", me.gender, "user_headpic", st.headUrl(me), "signature", me.signature,
                    "detail_desc", metric.applyAsInt(me) + desc));
        }
        List<Object> others = new ArrayList<Object>();
        for (User u : Store.page(all, r.start(), r.number(10))) {
            others.add(Json.obj("uid", u.uid, "position", all.indexOf(u) + 1, "nickname", u.nickname,
                    "gender", u.gender, "user_headpic", st.headUrl(u), "signature", u.signature,
                    "attention_status", st.attention(viewer, u.uid), "detail_desc", metric.applyAsInt(u) + desc));
        }
        data.put("other", others);
        return StoreApi.data(data);
    }

    private static Object interest(Store st, Req r) {
        User me = st.mustUser(r.uid());
        List<User> all = new ArrayList<User>();
        for (User u : st.mUsers.values()) {
            if (u != me && u.accountType == 0 && common(me, u) > 0) {
                all.add(u);
            }
        }
        all.sort(Comparator.comparingInt((User u) -> common(me, u)).reversed().thenComparingLong(u -> u.uid));
        List<Object> items = new ArrayList<Object>();
        for (User u : Store.page(all, r.start(), r.number(15))) {
            items.add(Json.obj("uid", u.uid, "nickname", u.nickname, "gender", u.gender, "user_headpic", st.headUrl(u),
                    "signature", u.signature, "attention_status", st.attention(me.uid, u.uid),
                    "detail_desc", common(me, u) + "款共同游戏"));
        }
        return StoreApi.data(items);
    }

    private static int common(User a, User b) {
        int n = 0;
        for (int gid : a.games.keySet()) {
            n += b.games.containsKey(gid) ? 1 : 0;
        }
        return n;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Object around(Store st, Req r) {
        User me = st.mustUser(r.uid());
        double lat = r.d("latitude", 0);
        double lon = r.d("longitude", 0);
        if (lat != 0 || lon != 0) {
            me.lat = lat;
            me.lon = lon;
        }
        List<User> all = new ArrayList<User>();
        if (me.lat != null) {
            for (User u : st.mUsers.values()) {
                if (u != me && u.lat != null && u.accountType == 0) {
                    all.add(u);
                }
            }
        }
        all.sort(Comparator.comparingDouble(u -> distance(me.lat, me.lon, u.lat, u.lon)));
        List<Object> items = new ArrayList<Object>();
        for (User u : Store.page(all, r.start(), r.number(15))) {
            double d = distance(me.lat, me.lon, u.lat, u.lon);
            String text = d < 1000 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000);
            items.add(Json.obj("uid", u.uid, "nickname", u.nickname, "gender", u.gender, "user_headpic", st.headUrl(u),
                    "signature", u.signature, "attention_status", st.attention(me.uid, u.uid), "age", st.age(u),
                    "distance", text));
        }
        return StoreApi.data(items);
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The member whose phone number has this MD5 (the number as stored, or without +86). */
    private static User byPhoneMd5(Store st, String md5) {
        for (User u : st.mUsers.values()) {
            if (u.phone.isEmpty()) {
                continue;
            }
            String digits = u.phone.replaceAll("[^0-9]", "");
            String local = digits.startsWith("86") && digits.length() == 13 ? digits.substring(2) : digits;
            for (String form : new String[] {u.phone, digits, local, "+86" + local}) {
                if (md5(form).equalsIgnoreCase(md5)) {
                    return u;
                }
            }
        }
        return null;
    }

    private static Object phoneBook(Store st, Req r) {
        long viewer = r.uid();
        List<Object> items = new ArrayList<Object>();
        int id = 0;
        for (Object contact : r.list("mobilelist")) {
            User member = null;
            for (Object n : Json.list(contact, "phonemd5")) {
                User u = byPhoneMd5(st, Json.str(n, "md5"));
                if (u != null && u.uid != viewer) {
                    member = u;
                    break;
                }
            }
            Map<String, Object> m = Json.obj("id", id++, "sort", Json.str(contact, "sort"), "name",
                    Json.str(contact, "name"), "is_member", member != null ? 1 : 0);
            if (member != null) {
                m.put("attention_status", st.attention(viewer, member.uid));
                m.put("uid", member.uid);
                m.put("nickname", member.nickname);
            }
            items.add(m);
        }
        return StoreApi.data(items);
    }

    /** Players ordered by what they did: trends, then fans, then games. */
    private static List<User> active(Store st) {
        List<User> all = new ArrayList<User>();
        for (User u : st.mUsers.values()) {
            if (u.accountType == 0) {
                all.add(u);
            }
        }
        all.sort(Comparator.comparingInt((User u) -> st.trendCount(u.uid) * 10 + st.fans(u.uid).size() * 3
                + u.games.size()).reversed().thenComparingLong(u -> u.uid));
        return all;
    }

    private static Object activeUsers(Store st, Req r) {
        List<Object> items = new ArrayList<Object>();
        for (User u : Store.page(active(st), 0, 10)) {
            items.add(Json.obj("uid", u.uid, "nickname", u.nickname, "gender", u.gender, "headpic_url", st.headUrl(u)));
        }
        return StoreApi.data(items);
    }

    private static Object searchUsers(Store st, Req r) {
        String key = r.s("nickname").trim().toLowerCase(Locale.ROOT);
        long viewer = r.uid();
        List<User> found = new ArrayList<User>();
        if (!key.isEmpty()) {
            for (User u : st.mUsers.values()) {
                if (u.nickname.toLowerCase(Locale.ROOT).contains(key) || u.username.toLowerCase(Locale.ROOT).contains(key)
                        || String.valueOf(u.uid).equals(key)) {
                    found.add(u);
                }
            }
        }
        // No match: count 0, and active players as the recommendation.
        List<User> shown = found.isEmpty() ? active(st) : found;
        List<Object> items = new ArrayList<Object>();
        for (User u : Store.page(shown, r.start(), r.number(15))) {
            items.add(person(st, u, viewer, "uid"));
        }
        return Json.obj("status", "ok", "count", found.size(), "data", items);
    }

    private static Object weiboFriends(Store st, Req r) {
        long uid = r.uid();
        int type = r.i("type", 1);
        String own = r.s("openid");
        if (uid != 0 && !own.isEmpty() && !"null".equals(own)) {
            st.mWeiboIds.put(uid + ":" + type, own);
        }
        List<Object> items = new ArrayList<Object>();
        for (Object f : r.list("friends")) {
            String openid = Json.str(f, "openid");
            for (Map.Entry<String, String> e : st.mWeiboIds.entrySet()) {
                if (e.getKey().endsWith(":" + type) && e.getValue().equals(openid)) {
                    User u = st.user(Long.parseLong(e.getKey().substring(0, e.getKey().indexOf(':'))));
                    if (u != null && u.uid != uid) {
                        items.add(Json.obj("openid", openid, "uid", u.uid, "nickname", u.nickname,
                                "attention_status", st.attention(uid, u.uid)));
                    }
                }
            }
        }
        return Json.obj("status", "ok", "data", items);
    }

    private static Object invite(Store st, Req r) {
        User u = st.mustUser(r.uid());
        Game g = st.mGames.get(r.i("gid", 0));
        if (g == null) {
            throw new ApiError(30002, "no such game");
        }
        int sent = 0;
        for (Object o : r.list("receive_uids")) {
            long to = Json.lng(o, "receive_uid", 0);
            if (to != u.uid && st.user(to) != null) {
                Invite i = new Invite();
                i.id = st.nextId();
                i.from = u.uid;
                i.to = to;
                i.gid = g.gid;
                i.content = r.s("content");
                i.time = Store.now();
                st.mInvites.add(i);
                sent++;
            }
        }
        if (sent == 0) {
            throw new ApiError(30002, "no receivers");
        }
        return StoreApi.data(Json.obj("sent", sent));
    }

    private static void putGame(Store st, Map<String, Object> m, Game g, boolean apkUrl) {
        Version v = g.latest();
        m.put("gid", g.gid);
        m.put("gname", g.name);
        m.put("icon_url", st.iconUrl(g));
        m.put("game_detail_url", st.detailUrl(g));
        m.put("rating", Math.round(st.rating(g)));
        m.put("downloads", String.valueOf(st.downloads(g)));
        m.put("file_size", v.size);
        m.put("cname", g.cname);
        if (apkUrl) {
            m.put("apk_url", st.apkUrl(g, v));
        }
        m.put("apk_pkg_name", g.pkg);
        m.put("apk_ver_code", v.code);
        m.put("apk_ver_name", v.name);
    }

    private static Object invites(Store st, Req r) {
        User u = st.mustUser(r.uid());
        List<Invite> all = new ArrayList<Invite>();
        for (Invite i : st.mInvites) {
            if (i.to == u.uid) {
                all.add(i);
            }
        }
        all.sort(Comparator.comparingLong((Invite i) -> i.time).reversed());
        List<Object> items = new ArrayList<Object>();
        for (Invite i : StoreApi.pageOrEnd(all, r, 15)) {
            User from = st.user(i.from);
            Map<String, Object> m = Json.obj("invite_id", i.id, "send_uid", i.from, "nickname", st.nick(i.from),
                    "user_headpic", st.headUrl(from), "content", i.content);
            putGame(st, m, st.mGames.get(i.gid), true);
            m.put("record_time", i.time);
            m.put("status", i.read ? 0 : 1);
            i.read = true;
            items.add(m);
        }
        return StoreApi.data(items);
    }

    private static Object praises(Store st, Req r) {
        User u = st.mustUser(r.uid());
        List<Praise> all = new ArrayList<Praise>();
        for (Praise p : st.mPraises) {
            if (p.owner == u.uid) {
                all.add(p);
            }
        }
        all.sort(Comparator.comparingLong((Praise p) -> p.time).reversed());
        List<Object> items = new ArrayList<Object>();
        for (Praise p : StoreApi.pageOrEnd(all, r, 15)) {
            Trend t = trend(st, p.tid);
            Game g = st.mGames.get(t.gid);
            Version v = g.latest();
            items.add(Json.obj("tid", t.tid, "uid", p.liker, "type", 1, "nickname", st.nick(p.liker),
                    "user_headpic", st.headUrl(st.user(p.liker)), "record_time", p.time, "status", p.read ? 0 : 1,
                    "trendinfo", Json.obj("uid", t.uid, "nickname", st.nick(t.uid), "gid", g.gid, "gname", g.name,
                            "content", t.content, "apk_pkg_name", g.pkg, "apk_ver_code", v.code,
                            "apk_ver_name", v.name, "trend_type", t.type)));
            p.read = true;
        }
        return StoreApi.data(items);
    }

    private static Object notices(Store st, Req r) {
        User u = st.mustUser(r.uid());
        List<Object> items = new ArrayList<Object>();
        for (Notice n : StoreApi.pageOrEnd(st.notices(u), r, 15)) {
            User from = st.user(n.from);
            items.add(Json.obj("nid", n.id, "send_uid", n.from, "nickname", st.nick(n.from),
                    "user_headpic", st.headUrl(from), "content", n.content, "record_time", n.time,
                    "status", u.readNotices.contains(n.id) ? 0 : 1));
            u.readNotices.add(n.id);
        }
        return StoreApi.data(items);
    }

    private static Trend trend(Store st, int tid) {
        for (Trend t : st.mTrends) {
            if (t.tid == tid) {
                return t;
            }
        }
        throw new ApiError(30002, "no such trend");
    }

    /** type 0: the user's own trends; type 1: the user's feed, his and those of whom he follows. */
    private static Object trends(Store st, Req r) {
        User u = st.mustUser(r.uid());
        boolean feed = r.i("type", 0) == 1;
        List<Trend> all = new ArrayList<Trend>();
        for (Trend t : st.mTrends) {
            if ((t.uid == u.uid || (feed && u.follows.containsKey(t.uid))) && st.mGames.containsKey(t.gid)) {
                all.add(t);
            }
        }
        all.sort(Comparator.comparingLong((Trend t) -> t.time).reversed());
        List<Trend> page = Store.page(all, r.start(), r.number(15));
        if (page.isEmpty() && r.start() > 0) {
            throw new ApiError(30002, "no more trends");
        }
        List<Object> items = new ArrayList<Object>();
        for (Trend t : page) {
            User author = st.user(t.uid);
            Map<String, Object> m = Json.obj("tid", t.tid, "uid", t.uid, "nickname", st.nick(t.uid),
                    "user_headpic", st.headUrl(author), "gender", author != null ? author.gender : 0,
                    "content", t.content, "trend_type", t.type, "city", t.city, "mtype", t.mtype,
                    "record_time", t.time);
            putGame(st, m, st.mGames.get(t.gid), false);
            List<Object> loves = new ArrayList<Object>();
            for (long liker : t.loves) {
                loves.add(Json.obj("uid", liker, "user_headpic", st.headUrl(st.user(liker))));
            }
            m.put("lovetime", t.loves.size());
            m.put("loveinfo", loves);
            items.add(m);
        }
        return Json.obj("status", "ok", "count", all.size(), "data", items);
    }

    private static Object love(Store st, Req r) {
        User u = st.mustUser(r.uid());
        Trend t = trend(st, r.i("tid", 0));
        if (!t.loves.contains(u.uid)) {
            t.loves.add(u.uid);
            if (t.uid != u.uid) {
                Praise p = new Praise();
                p.id = st.nextId();
                p.owner = t.uid;
                p.liker = u.uid;
                p.tid = t.tid;
                p.time = Store.now();
                st.mPraises.add(p);
            }
        }
        return StoreApi.data(Json.obj("lovetime", t.loves.size()));
    }

    private static Object share(Store st, Req r) {
        User u = st.mustUser(r.uid());
        Game g = st.mGames.get(r.i("gid", 0));
        if (g == null) {
            throw new ApiError(30002, "no such game");
        }
        Trend t = st.addTrend(u.uid, g.gid, 1, r.s("content"));
        return StoreApi.data(Json.obj("tid", t.tid));
    }

    /**
     * What the user has not been told of yet, newest first, in the app's types: 1 notices,
     * 2 likes, 3 fans, 4 invites.
     */
    private static Object push(Store st, Req r) {
        User u = st.mustUser(r.uid());
        List<Object[]> pending = new ArrayList<Object[]>();
        for (Invite i : st.mInvites) {
            if (i.to == u.uid && !i.read && !i.pushed) {
                pending.add(new Object[] {i.time, i, 4, "新的邀请", st.nick(i.from) + "邀请你玩" + st.mGames.get(i.gid).name});
            }
        }
        for (Praise p : st.mPraises) {
            if (p.owner == u.uid && !p.read && !p.pushed) {
                pending.add(new Object[] {p.time, p, 2, "新的赞", st.nick(p.liker) + "赞了你的动态"});
            }
        }
        for (Notice n : st.notices(u)) {
            if (!u.readNotices.contains(n.id) && !u.pushedNotices.contains(n.id)) {
                pending.add(new Object[] {n.time, n, 1, "系统通知", n.content});
            }
        }
        for (User f : st.fans(u.uid)) {
            if (f.follows.get(u.uid) > u.fansPushed) {
                pending.add(new Object[] {f.follows.get(u.uid), f, 3, "新的粉丝", f.nickname + "关注了你"});
            }
        }
        pending.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Object> items = new ArrayList<Object>();
        for (Object[] p : Store.page(pending, 0, Math.max(1, r.i("num", 1)))) {
            items.add(Json.obj("type", p[2], "title", p[3], "content", p[4]));
            if (p[1] instanceof Invite) {
                ((Invite) p[1]).pushed = true;
            } else if (p[1] instanceof Praise) {
                ((Praise) p[1]).pushed = true;
            } else if (p[1] instanceof Notice) {
                u.pushedNotices.add(((Notice) p[1]).id);
            } else {
                u.fansPushed = Math.max(u.fansPushed, (Long) p[0]);
            }
        }
        return StoreApi.data(items);
    }
}
