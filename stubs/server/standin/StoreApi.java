package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Store.Comment;
import standin.Store.Game;
import standin.Store.Subject;
import standin.Store.User;
import standin.Store.UserGame;
import standin.Store.Version;

/**
 * The store paths: game lists, categories, banners, the legacy .php lists, game detail, comments,
 * search, update checks, and the download, install, play and collect reports.
 */
final class StoreApi {

    private StoreApi() {
    }

    static void register(Map<String, GameServer.Handler> routes) {
        routes.put("res/gamercmd/gamelist", StoreApi::recommend);
        routes.put("res/gamehot/getlist", StoreApi::hot);
        routes.put("res/gamecate/catelist", StoreApi::categories);
        routes.put("res/gamecate/gamelist", StoreApi::categoryGames);
        routes.put("res/gamespread/spreadlist", (st, r) -> banners(st, r, st.mSpread));
        routes.put("res/gamesubject/subjectlist", (st, r) -> banners(st, r, st.mStartSpread));
        routes.put("tab_list.php", StoreApi::tabList);
        routes.put("getmglist.php", StoreApi::appMap);
        routes.put("topic_list.php", StoreApi::topics);
        routes.put("topic_detail.php", StoreApi::topicDetail);
        routes.put("reg.php", StoreApi::devId);
        routes.put("res/gamedetail/getlist", (st, r) -> detail(st, r, st.game(r.i("gid", 0), r.s("apk_pkg_name"))));
        routes.put("res/gamedetail/getdetailbypkg", (st, r) -> detail(st, r, st.mByPkg.get(r.s("apk_pkg_name"))));
        routes.put("res/gamedetail/relateapp", StoreApi::related);
        routes.put("res/rank/getlist", StoreApi::gamePlayers);
        routes.put("res/gamecomm/commlist", StoreApi::comments);
        routes.put("res/gamecomm/addcomm", StoreApi::addComment);
        routes.put("res/gamecomm/topcomm", StoreApi::topComment);
        routes.put("res/search/gamehotkey", StoreApi::hotkeys);
        routes.put("res/search/gamelist", StoreApi::search);
        routes.put("res/upgrade/getupgradeapp", StoreApi::updates);
        routes.put("res/upgrade/gamecenter", StoreApi::clientUpdate);
        routes.put("log/userlog/download", StoreApi::downloadLog);
        routes.put("log/userlog/addinstall", StoreApi::installLog);
        routes.put("log/userlog/addonline", StoreApi::onlineLog);
        routes.put("log/userlog/addplaylog", StoreApi::playLog);
        routes.put("user/gamecollect/addcollect", StoreApi::collect);
    }

    static Map<String, Object> ok() {
        return Json.obj("status", "ok", "errmsg", "", "data", Json.obj());
    }

    static Map<String, Object> data(Object data) {
        return Json.obj("status", "ok", "data", data);
    }

    /** A page of a list whose callers take 30002 for "no more items". */
    static <T> List<T> pageOrEnd(List<T> all, Req r, int def) {
        List<T> page = Store.page(all, r.start(), r.number(def));
        if (page.isEmpty()) {
            throw new ApiError(30002, "no more data");
        }
        return page;
    }

    private static List<Game> games(Store st, List<Integer> gids) {
        List<Game> list = new ArrayList<Game>();
        for (int gid : gids) {
            Game g = st.mGames.get(gid);
            if (g != null) {
                list.add(g);
            }
        }
        return list;
    }

    private static Object recommend(Store st, Req r) {
        User viewer = st.user(r.uid());
        List<Object> items = new ArrayList<Object>();
        for (Game g : pageOrEnd(games(st, st.mRecommend), r, 15)) {
            Map<String, Object> m = st.gameCore(g, viewer, true);
            m.put("rcmd_desc", g.rcmdDesc);
            items.add(m);
        }
        return data(items);
    }

    private static List<Game> byDownloads(Store st) {
        List<Game> all = new ArrayList<Game>(st.mGames.values());
        all.sort(Comparator.comparingLong((Game g) -> st.downloads(g)).reversed());
        return all;
    }

    private static Object hot(Store st, Req r) {
        User viewer = st.user(r.uid());
        List<Object> items = new ArrayList<Object>();
        for (Game g : pageOrEnd(byDownloads(st), r, 15)) {
            items.add(st.gameCore(g, viewer, false));
        }
        return data(items);
    }

    private static Object categories(Store st, Req r) {
        List<Object> items = new ArrayList<Object>();
        for (Store.Category c : st.mCategories.values()) {
            items.add(Json.obj("cid", c.cid, "cname", c.name, "icon_url", Store.HOST + "files/img/cate/c" + c.cid + ".png"));
        }
        if (items.isEmpty()) {
            throw new ApiError(30002, "no categories");
        }
        return data(items);
    }

    /** Games of a category or, as subject banners open this list with cid = sid, of a subject. */
    private static List<Game> listOf(Store st, int id) {
        List<Game> list = new ArrayList<Game>();
        if (st.mCategories.containsKey(id)) {
            for (Game g : st.mGames.values()) {
                if (g.cid == id) {
                    list.add(g);
                }
            }
        } else if (st.mSubjects.containsKey(id)) {
            list = games(st, st.mSubjects.get(id).gids);
        } else {
            throw new ApiError(30002, "no such category");
        }
        return list;
    }

    private static Object categoryGames(Store st, Req r) {
        User viewer = st.user(r.uid());
        List<Game> all;
        if (r.has("cid")) {
            all = listOf(st, r.i("cid", 0));
        } else if (r.has("sid")) {
            all = listOf(st, r.i("sid", 0));
        } else {
            all = new ArrayList<Game>(st.mGames.values());
        }
        List<Object> items = new ArrayList<Object>();
        for (Game g : pageOrEnd(all, r, all.size())) {
            items.add(st.gameCore(g, viewer, true));
        }
        return data(items);
    }

    private static Object banners(Store st, Req r, List<Object> spread) {
        User viewer = st.user(r.uid());
        List<Object> items = new ArrayList<Object>();
        for (Object b : spread) {
            int sid = Json.num(b, "sid", 0);
            Subject s = st.mSubjects.get(sid);
            Game g = st.mGames.get(Json.num(b, "gid", 0));
            if (s != null) {
                items.add(Json.obj("subject_type", 1, "sid", s.sid, "subject_name", s.name,
                        "pic_url", Store.HOST + "files/img/banner/s" + s.sid + ".png"));
            } else if (g != null) {
                Map<String, Object> m = Json.obj("subject_type", 2);
                m.putAll(st.gameCore(g, viewer, false));
                m.put("pic_url", Store.HOST + "files/img/banner/g" + g.gid + ".png");
                items.add(m);
            }
        }
        if (items.isEmpty()) {
            throw new ApiError(30002, "no banners");
        }
        return data(items);
    }

    private static Object tabList(Store st, Req r) {
        int menu = r.i("menu_id", 0);
        List<Game> all;
        if (menu > 0 && (st.mCategories.containsKey(menu) || st.mSubjects.containsKey(menu))) {
            all = listOf(st, menu);
        } else {
            all = new ArrayList<Game>(st.mGames.values());
            switch (r.i("two_tabid", 0)) {
            case 101:
                all = games(st, st.mRecommend);
                break;
            case 105:
                all.sort(Comparator.comparingDouble((Game g) -> st.rating(g)).reversed());
                break;
            case 106:
                all.sort(Comparator.comparingLong((Game g) -> g.latest().time).reversed());
                break;
            default:
                all = byDownloads(st);
            }
        }
        return appList(st, r, all);
    }

    private static Object appList(Store st, Req r, List<Game> all) {
        User viewer = st.user(r.uid());
        List<Object> items = new ArrayList<Object>();
        for (Game g : pageOrEnd(all, r, 15)) {
            items.add(st.appInfo(g, viewer));
        }
        return Json.obj("status", "ok", "appinfo", items);
    }

    private static Object appMap(Store st, Req r) {
        List<Object> items = new ArrayList<Object>();
        for (Object a : r.list("appinfo")) {
            Game g = st.mByPkg.get(Json.str(a, "pkg_name"));
            if (g != null) {
                items.add(st.appInfo(g, st.user(r.uid())));
            }
        }
        return Json.obj("status", "ok", "appinfo", items);
    }

    private static Object topics(Store st, Req r) {
        List<Object> items = new ArrayList<Object>();
        for (Subject s : st.mSubjects.values()) {
            items.add(Json.obj("menu_id", String.valueOf(s.sid), "menu_name", s.name,
                    "icon_url", Store.HOST + "files/img/banner/s" + s.sid + ".png", "keyword", s.keyword));
        }
        return Json.obj("status", "ok", "topic_info", items);
    }

    private static Object topicDetail(Store st, Req r) {
        Subject s = st.mSubjects.get(r.i("id", 0));
        if (s == null) {
            throw new ApiError(30002, "no such topic");
        }
        return appList(st, r, games(st, s.gids));
    }

    private static Object devId(Store st, Req r) {
        StringBuilder sb = new StringBuilder(String.valueOf(System.currentTimeMillis()));
        while (sb.length() < 28) {
            sb.append(st.mRandom.nextInt(10));
        }
        return Json.obj("status", "ok", "devid", sb.substring(0, 28));
    }

    private static Object detail(Store st, Req r, Game g) {
        if (g == null) {
            throw new ApiError(30002, "no such game");
        }
        User viewer = st.user(r.uid());
        Version v = g.latest();
        Map<String, Object> info = Json.obj(
                "gid", g.gid,
                "gname", g.name,
                "icon_url", st.iconUrl(g),
                "rating", Math.round(st.rating(g)),
                "downloads", String.valueOf(st.downloads(g)),
                "file_size", v.size,
                "cname", g.cname,
                "description", g.description,
                "changelog", v.changelog,
                "developer_name", g.developer,
                "last_up_time", v.time,
                "feecode", g.feecode,
                "safe_status", g.safe,
                "apk_url", st.apkUrl(g, v),
                "apk_pkg_name", g.pkg,
                "apk_ver_code", v.code,
                "apk_ver_name", v.name,
                "game_detail_url", st.detailUrl(g),
                "score", st.reward(g, viewer),
                "strategy", st.strategyUrl(g));
        st.putGift(info, g);
        List<Object> shots = new ArrayList<Object>();
        for (int i = 1; i <= g.shots; i++) {
            String base = Store.HOST + "files/img/shot/g" + g.gid + "-" + i;
            shots.add(Json.obj("pic_url_small", base + "-s.png", "pic_url_big", base + "-b.png"));
        }
        return data(Json.obj("gameinfo", info, "imageinfo", shots));
    }

    private static Object related(Store st, Req r) {
        Game g = st.mGames.get(r.i("gid", 0));
        if (g == null) {
            throw new ApiError(30002, "no such game");
        }
        List<Game> list = new ArrayList<Game>();
        for (Game o : st.mGames.values()) {
            if (o.cid == g.cid && o != g) {
                list.add(o);
            }
        }
        for (Game o : byDownloads(st)) {
            if (o != g && !list.contains(o) && list.size() < 8) {
                list.add(o);
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (Game o : list) {
            Map<String, Object> m = st.gameCore(o, st.user(r.uid()), false);
            items.add(m);
        }
        return data(items);
    }

    private static Object gamePlayers(Store st, Req r) {
        Game g = st.mGames.get(r.i("gid", 0));
        if (g == null) {
            throw new ApiError(30002, "no such game");
        }
        long viewer = r.uid();
        List<Object> items = new ArrayList<Object>();
        int rank = 0;
        for (User u : st.players(g.gid)) {
            rank++;
            items.add(Json.obj("uid", u.uid, "nickname", u.nickname, "gender", u.gender,
                    "user_headpic", st.headUrl(u), "rank", rank, "playnum", u.games.get(g.gid).playNum,
                    "mtype", u.mtype, "city", u.city, "attention_status", st.attention(viewer, u.uid)));
        }
        return data(items);
    }

    private static Object comments(Store st, Req r) {
        Game g = st.game(r.i("gid", 0), r.s("app_pkg_name"));
        if (g == null) {
            throw new ApiError(30002, "no such game");
        }
        List<Comment> all = new ArrayList<Comment>();
        for (Comment c : st.mComments) {
            if (c.gid == g.gid) {
                all.add(c);
            }
        }
        Collections.reverse(all);
        all.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
        List<Object> items = new ArrayList<Object>();
        for (Comment c : pageOrEnd(all, r, 15)) {
            items.add(Json.obj("commid", String.valueOf(c.id), "uid", String.valueOf(c.uid), "nickname", st.nick(c.uid),
                    "content", c.content, "top_time", String.valueOf(c.top), "star", String.valueOf(c.star),
                    "apk_ver_name", c.verName, "record_time", c.time));
        }
        return data(items);
    }

    private static Object addComment(Store st, Req r) {
        User u = st.mustUser(r.uid());
        Game g = st.game(r.i("gid", 0), r.s("apk_pkg_name"));
        if (g == null) {
            throw new ApiError(30002, "no such game");
        }
        String content = r.s("content").trim();
        if (content.isEmpty()) {
            throw new ApiError(30004, "empty comment");
        }
        Comment c = new Comment();
        c.id = st.nextId();
        c.gid = g.gid;
        c.uid = u.uid;
        c.content = content;
        c.star = Math.max(0, Math.min(5, r.i("star", 5)));
        c.verName = r.s("apk_ver_name").isEmpty() ? g.latest().name : r.s("apk_ver_name");
        c.time = Store.now();
        st.mComments.add(c);
        return data(Json.obj("commid", c.id));
    }

    private static Object topComment(Store st, Req r) {
        for (Comment c : st.mComments) {
            if (c.id == r.i("commid", 0)) {
                if (r.uid() == 0 || c.toppedBy.add(r.uid())) {
                    c.top++;
                }
                return data(Json.obj("commid", c.id, "top_time", c.top));
            }
        }
        throw new ApiError(30002, "no such comment");
    }

    private static Object hotkeys(Store st, Req r) {
        List<String> keys = new ArrayList<String>(st.mHotkeys);
        for (String k : st.mSearches.keySet()) {
            if (!keys.contains(k) && !st.search(k).isEmpty()) {
                keys.add(k);
            }
        }
        List<String> order = new ArrayList<String>(keys);
        keys.sort((a, b) -> {
            int c = Integer.compare(st.mSearches.getOrDefault(b, 0), st.mSearches.getOrDefault(a, 0));
            return c != 0 ? c : Integer.compare(order.indexOf(a), order.indexOf(b));
        });
        List<Object> items = new ArrayList<Object>();
        for (String k : keys) {
            items.add(Json.obj("search_key", k));
        }
        return data(items);
    }

    private static Object search(Store st, Req r) {
        String key = r.s("searchkey").trim();
        User viewer = st.user(r.uid());
        List<Game> found = st.search(key);
        if (!found.isEmpty() && r.start() == 0) {
            st.mSearches.merge(key.toLowerCase(Locale.ROOT), 1, Integer::sum);
        }
        // No match: count 0, and the recommended games in place of the results.
        List<Game> shown = found.isEmpty() ? games(st, st.mRecommend) : found;
        List<Object> items = new ArrayList<Object>();
        for (Game g : Store.page(shown, r.start(), r.number(15))) {
            items.add(st.gameCore(g, viewer, false));
        }
        return Json.obj("status", "ok", "count", found.size(), "data", items);
    }

    /** One update entry: the newer version, and a patch when the posted APK is one the server has. */
    private static Map<String, Object> update(Store st, Game g, User viewer, int fromCode, String md5) {
        Map<String, Object> m = st.gameCore(g, viewer, false);
        Version from = g.version(fromCode);
        java.io.File patch = from != null ? st.patchFile(g, from) : null;
        if (patch != null && patch.isFile() && md5 != null && md5.equalsIgnoreCase(from.md5)) {
            m.put("upgrade_pkg_url", Store.HOST + "files/patch/" + patch.getName());
            m.put("upgrade_pkg_size", patch.length());
        }
        m.put("publish_time", g.latest().time);
        m.put("changelog", g.latest().changelog);
        return m;
    }

    private static Object updates(Store st, Req r) {
        User viewer = st.user(r.uid());
        List<Object> apps = r.mCond.containsKey("apps") ? Json.list(r.mCond, "apps") : r.list("appinfo");
        List<Object> items = new ArrayList<Object>();
        List<Object> appinfo = new ArrayList<Object>();
        for (Object a : apps) {
            String pkg = Json.str(a, "apk_pkg_name", Json.str(a, "app_pkg_name"));
            int code = Json.num(a, "apk_ver_code", Json.num(a, "app_ver_code", 0));
            Game g = st.mByPkg.get(pkg);
            if (g != null && g.latest().code > code) {
                items.add(update(st, g, viewer, code, Json.str(a, "apk_md5", null)));
                appinfo.add(st.appInfo(g, viewer));
            }
        }
        if (items.isEmpty()) {
            throw new ApiError(30002, "no updates");
        }
        return Json.obj("status", "ok", "data", items, "appinfo", appinfo);
    }

    private static Object clientUpdate(Store st, Req r) {
        List<Object> items = new ArrayList<Object>();
        for (Object a : r.list("apps")) {
            Game c = st.mClient;
            if (c.pkg.equals(Json.str(a, "apk_pkg_name")) && c.latest().code > Json.num(a, "apk_ver_code", 0)) {
                items.add(update(st, c, null, Json.num(a, "apk_ver_code", 0), null));
            }
        }
        return data(items);
    }

    private static Object downloadLog(Store st, Req r) {
        st.mLogs.add(Json.obj("type", "download", "body", r.mCond, "time", Store.now()));
        Game g = st.game(r.i("gid", 0), r.s("apk_pkg_name"));
        int score = 0;
        if (g != null) {
            g.downloadLogs++;
            User u = st.user(r.uid());
            if (u != null && g.score > 0 && u.rewarded.add(g.gid)) {
                score = st.earn(u, g.score);
            }
        }
        return data(Json.obj("score", score));
    }

    private static Object installLog(Store st, Req r) {
        st.mLogs.add(Json.obj("type", "install", "body", r.mCond, "time", Store.now()));
        return ok();
    }

    private static Object onlineLog(Store st, Req r) {
        User u = st.user(r.uid());
        for (Object o : r.list("onlineinfo")) {
            long span = Json.lng(o, "end_time", 0) - Json.lng(o, "start_time", 0);
            if (u != null && span > 0) {
                u.onlineSeconds += span;
            }
        }
        st.mLogs.add(Json.obj("type", "online", "body", r.mCond, "time", Store.now()));
        return ok();
    }

    private static Object playLog(Store st, Req r) {
        User u = st.mustUser(r.uid());
        Game g = st.game(r.i("gid", 0), r.s("apk_pkg_name"));
        if (g == null) {
            throw new ApiError(30002, "no such game");
        }
        UserGame ug = addGame(st, u, g, false);
        boolean playedToday = ug.playNum > 0 && Store.day(ug.lastPlay) == Store.today();
        ug.playNum++;
        ug.lastPlay = Store.now();
        if (!playedToday) {
            st.addTrend(u.uid, g.gid, 4, "");
        }
        return ok();
    }

    /** Adds the game to the user's games; a new install makes an install trend when asked. */
    static UserGame addGame(Store st, User u, Game g, boolean trend) {
        UserGame ug = u.games.get(g.gid);
        if (ug == null) {
            ug = new UserGame();
            ug.gid = g.gid;
            ug.time = Store.now();
            u.games.put(g.gid, ug);
            if (trend) {
                st.addTrend(u.uid, g.gid, 2, "");
            }
        }
        return ug;
    }

    private static Object collect(Store st, Req r) {
        User u = st.mustUser(r.uid());
        Game g = st.mGames.get(r.i("gid", 0));
        if (g == null) {
            throw new ApiError(30002, "no such game");
        }
        if (u.collects.add(g.gid)) {
            st.addTrend(u.uid, g.gid, 3, "");
        }
        return ok();
    }
}
