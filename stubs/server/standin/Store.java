/*
 * Holds the catalogue, accounts, gifts and messages read from four JSON files in the data
 * directory when it is built, plus everything the handlers add while the server runs. The
 * constructor's load order matters: accounts come before messages, so notices carry the official
 * uid and seeded trends take their author's city and phone type. Times are epoch seconds from
 * now(), and the data files give offsets in days that daysAgo and the gift loader turn into times
 * around mStart. Notices, trends, praises, comments and invites all draw their ids from the one
 * nextId counter. The rest are helpers the handlers share for URLs, ratings, follow status, gift
 * status and paging.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's state: the catalogue, accounts, gifts and messages read from data/, and
 * everything the calls store while it runs. Every handler works on it under its lock.
 */
final class Store {

    /** Every address handed out points at this server. */
    static final String HOST = "http://localhost:" + GameServer.PORT + "/";
    static final String API = HOST + "gameapi/";

    static final class Category {
        int cid;
        String name;
    }

    static final class Subject {
        int sid;
        String name;
        String keyword;
        List<Integer> gids = new ArrayList<Integer>();
    }

    static final class Version {
        int code;
        String name;
        String changelog;
        long time;
        File apk;
        String md5 = "";
        long size;
    }

    static final class Game {
        int gid;
        int cid;
        String name;
        String pkg;
        String developer;
        String feecode;
        String description;
        String keywords;
        String rcmdDesc;
        String strategy;
        String cname;
        double rating;
        long downloads;
        int safe;
        int score;
        int shots;
        int sizeKb;
        int downloadLogs;
        List<Version> versions = new ArrayList<Version>();

        Version latest() {
            return versions.get(versions.size() - 1);
        }

        Version version(int code) {
            for (Version v : versions) {
                if (v.code == code) {
                    return v;
                }
            }
            return null;
        }
    }

    static final class UserGame {
        int gid;
        int playNum;
        long time;
        long lastPlay;
    }

    static final class User {
        long uid;
        String username = "";
        String password;
        String nickname = "";
        String birthday = "";
        String signature = "";
        String city = "";
        String areaCode = "";
        String phone = "";
        String mtype = "";
        String imei = "";
        String imsi = "";
        String skey = "";
        String pushDevice = "";
        int gender;
        int score;
        int accountType;
        Double lat;
        Double lon;
        boolean online;
        byte[] head;
        byte[] bg;
        int headVer;
        int bgVer;
        long created;
        /** uid followed, to the time it was followed. */
        Map<Long, Long> follows = new LinkedHashMap<Long, Long>();
        Map<Integer, UserGame> games = new LinkedHashMap<Integer, UserGame>();
        Set<Integer> collects = new HashSet<Integer>();
        Set<Integer> rewarded = new HashSet<Integer>();
        boolean[] optGot = new boolean[6];
        Set<Integer> readNotices = new HashSet<Integer>();
        Set<Integer> pushedNotices = new HashSet<Integer>();
        Map<Long, Integer> earned = new HashMap<Long, Integer>();
        long signDay = Long.MIN_VALUE;
        int streak;
        long popClosedDay = Long.MIN_VALUE;
        /**
         * The last second whose follows the user has seen, and the last one pushed to him: follows
         * after it are new. Times are in seconds, so these start a second before the account (or the
         * server) does, and a follow in its first second is new too.
         */
        long fansSeen;
        long fansPushed;
        /** 0 no SMS yet, 1 password set by SMS, 3 SMS refused. */
        int procStatus;
        long onlineSeconds;
        /** When the user last registered, logged in or fetched the profile (System.nanoTime). */
        long seen;
    }

    static final class Trend {
        int tid;
        long uid;
        int gid;
        int type;
        String content = "";
        String city = "";
        String mtype = "";
        long time;
        List<Long> loves = new ArrayList<Long>();
    }

    static final class Comment {
        int id;
        int gid;
        long uid;
        String content;
        String verName;
        int star;
        int top;
        long time;
        Set<Long> toppedBy = new HashSet<Long>();
    }

    static final class Invite {
        int id;
        long from;
        long to;
        int gid;
        String content;
        long time;
        boolean read;
        boolean pushed;
    }

    static final class Notice {
        int id;
        long to;
        long from;
        String content;
        long time;
    }

    static final class Praise {
        int id;
        long owner;
        long liker;
        int tid;
        long time;
        boolean read;
        boolean pushed;
    }

    static final class Gift {
        int id;
        boolean card;
        int gid;
        String name;
        String instruction;
        String desc;
        String info;
        String prefix;
        int total;
        int given;
        long start;
        long end;
        int original;
        int current;
    }

    static final class Treasure {
        int flowId;
        long uid;
        int giftId;
        String code;
        String pass;
        String phone;
        long time;
    }

    final File mDataDir;
    final Rsa mRsa;
    final long mStart = now();
    final SecureRandom mRandom = new SecureRandom();

    final Map<Integer, Category> mCategories = new LinkedHashMap<Integer, Category>();
    final Map<Integer, Subject> mSubjects = new LinkedHashMap<Integer, Subject>();
    final Map<Integer, Game> mGames = new LinkedHashMap<Integer, Game>();
    final Map<String, Game> mByPkg = new HashMap<String, Game>();
    Game mClient;
    final List<Integer> mRecommend = new ArrayList<Integer>();
    List<Object> mSpread;
    List<Object> mStartSpread;
    final List<String> mHotkeys = new ArrayList<String>();
    final Map<String, Integer> mSearches = new HashMap<String, Integer>();

    final Map<Long, User> mUsers = new LinkedHashMap<Long, User>();
    long mNextUid;
    long mOfficialUid;
    String mSpcode;
    int mDailyLimit;
    int mExpiryDays;
    final int[] mProfileRewards = new int[6];
    final List<Integer> mSigninScores = new ArrayList<Integer>();
    List<Object> mScoreRules;
    List<Object> mRankTypes;
    String mWelcome;

    final Map<Integer, Gift> mGifts = new LinkedHashMap<Integer, Gift>();
    final List<Treasure> mTreasures = new ArrayList<Treasure>();

    final List<Trend> mTrends = new ArrayList<Trend>();
    final List<Comment> mComments = new ArrayList<Comment>();
    final List<Invite> mInvites = new ArrayList<Invite>();
    final List<Notice> mNotices = new ArrayList<Notice>();
    final List<Praise> mPraises = new ArrayList<Praise>();
    final List<Map<String, Object>> mFeedback = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> mLogs = new ArrayList<Map<String, Object>>();
    /** (uid + ":" + type) to the Weibo id the user reported. */
    final Map<String, String> mWeiboIds = new HashMap<String, String>();
    Map<String, Object> mWeibo;
    int mNextId = 1;

    Store(File dataDir) throws Exception {
        mDataDir = dataDir;
        mRsa = new Rsa(new File(dataDir, "rsa_private_key.txt"));
        loadGames(read("games.json"));
        loadAccounts(read("accounts.json"));
        loadGifts(read("gifts.json"));
        loadMessages(read("messages.json"));
    }

    private Map<String, Object> read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8);
        return Json.parseObject(text);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The local day number of a time in seconds. */
    static long day(long seconds) {
        return java.time.Instant.ofEpochSecond(seconds).atZone(java.time.ZoneId.systemDefault()).toLocalDate()
                .toEpochDay();
    }

    static long today() {
        return day(now());
    }

    long daysAgo(Object m, String key) {
        return mStart - Json.lng(m, key, 0) * 86400L;
    }

    int nextId() {
        return mNextId++;
    }

    // ---- loading

    private void loadGames(Map<String, Object> data) {
        for (Object o : Json.list(data, "categories")) {
            Category c = new Category();
            c.cid = Json.num(o, "cid", 0);
            c.name = Json.str(o, "cname");
            mCategories.put(c.cid, c);
        }
        for (Object o : Json.list(data, "subjects")) {
            Subject s = new Subject();
            s.sid = Json.num(o, "sid", 0);
            s.name = Json.str(o, "subject_name");
            s.keyword = Json.str(o, "keyword");
            for (Object gid : Json.list(o, "gids")) {
                s.gids.add(((Number) gid).intValue());
            }
            mSubjects.put(s.sid, s);
        }
        for (Object o : Json.list(data, "games")) {
            Game g = game(o);
            mGames.put(g.gid, g);
            mByPkg.put(g.pkg, g);
        }
        mClient = game(Json.map(data, "client"));
        for (Object gid : Json.list(data, "recommend")) {
            mRecommend.add(((Number) gid).intValue());
        }
        mSpread = Json.list(data, "spread");
        mStartSpread = Json.list(data, "start_spread");
        for (Object k : Json.list(data, "hotkeys")) {
            mHotkeys.add((String) k);
        }
    }

    private Game game(Object o) {
        Game g = new Game();
        g.gid = Json.num(o, "gid", 0);
        g.cid = Json.num(o, "cid", 0);
        g.name = Json.str(o, "gname");
        g.pkg = Json.str(o, "pkg");
        g.developer = Json.str(o, "developer");
        g.feecode = Json.str(o, "feecode");
        g.description = Json.str(o, "description");
        g.keywords = Json.str(o, "keywords");
        g.rcmdDesc = Json.str(o, "rcmd_desc");
        g.strategy = Json.str(o, "strategy");
        Category c = mCategories.get(g.cid);
        g.cname = c != null ? c.name : Json.str(o, "cname");
        g.rating = Json.dbl(o, "rating", 3);
        g.downloads = Json.lng(o, "downloads", 0);
        g.safe = Json.num(o, "safe_status", 1);
        g.score = Json.num(o, "score", 0);
        g.shots = Json.num(o, "shots", 2);
        g.sizeKb = Json.num(o, "size_kb", 100);
        for (Object vo : Json.list(o, "versions")) {
            Version v = new Version();
            v.code = Json.num(vo, "code", 1);
            v.name = Json.str(vo, "name");
            v.changelog = Json.str(vo, "changelog");
            v.time = daysAgo(vo, "days_ago");
            g.versions.add(v);
        }
        return g;
    }

    private void loadAccounts(Map<String, Object> data) {
        mOfficialUid = Json.lng(data, "official_uid", 10000);
        mNextUid = Json.lng(data, "first_new_uid", 20001);
        mSpcode = Json.str(data, "spcode");
        mDailyLimit = Json.num(data, "daily_limit", 300);
        mExpiryDays = Json.num(data, "expiry_days", 365);
        List<Object> rewards = Json.list(data, "profile_rewards");
        for (int i = 0; i < 6 && i < rewards.size(); i++) {
            mProfileRewards[i] = ((Number) rewards.get(i)).intValue();
        }
        for (Object s : Json.list(data, "signin_scores")) {
            mSigninScores.add(((Number) s).intValue());
        }
        mScoreRules = Json.list(data, "score_rules");
        mRankTypes = Json.list(data, "rank_types");
        for (Object o : Json.list(data, "users")) {
            User u = new User();
            u.uid = Json.lng(o, "uid", 0);
            u.username = Json.str(o, "username");
            u.password = Json.str(o, "password", null);
            u.nickname = Json.str(o, "nickname");
            u.gender = Json.num(o, "gender", 0);
            u.birthday = Json.str(o, "birthday");
            u.signature = Json.str(o, "signature");
            u.city = Json.str(o, "city");
            u.score = Json.num(o, "score", 0);
            u.accountType = Json.num(o, "account_type", 0);
            u.phone = Json.str(o, "phone");
            u.mtype = Json.str(o, "mtype");
            if (Json.str(o, "lat", null) != null) {
                u.lat = Json.dbl(o, "lat", 0);
                u.lon = Json.dbl(o, "lon", 0);
            }
            u.skey = newKey();
            u.created = mStart - 400 * 86400L;
            u.optGot[0] = !u.username.isEmpty();
            u.optGot[1] = !u.nickname.isEmpty();
            u.optGot[2] = !u.signature.isEmpty();
            u.optGot[5] = u.password != null;
            String sina = Json.str(o, "sina_uid", null);
            if (sina != null) {
                mWeiboIds.put(u.uid + ":1", sina);
            }
            String tencent = Json.str(o, "tencent_openid", null);
            if (tencent != null) {
                mWeiboIds.put(u.uid + ":2", tencent);
            }
            long followTime = mStart - 30 * 86400L;
            for (Object f : Json.list(o, "follows")) {
                u.follows.put(((Number) f).longValue(), followTime);
            }
            for (Object go : Json.list(o, "games")) {
                UserGame ug = new UserGame();
                ug.gid = Json.num(go, "gid", 0);
                ug.playNum = Json.num(go, "play_num", 0);
                ug.time = daysAgo(go, "days_ago");
                ug.lastPlay = ug.time;
                u.games.put(ug.gid, ug);
            }
            u.fansSeen = mStart - 1;
            u.fansPushed = mStart - 1;
            mUsers.put(u.uid, u);
        }
    }

    private void loadGifts(Map<String, Object> data) {
        for (String kind : new String[] {"gifts", "cards"}) {
            for (Object o : Json.list(data, kind)) {
                Gift g = new Gift();
                g.card = "cards".equals(kind);
                g.id = Json.num(o, "gift_id", 0);
                g.gid = Json.num(o, "gid", 0);
                g.name = Json.str(o, "gift_name");
                g.instruction = Json.str(o, "instruction");
                g.desc = Json.str(o, "gift_desc");
                g.info = Json.str(o, "info");
                g.prefix = Json.str(o, g.card ? "card_prefix" : "code_prefix");
                g.total = Json.num(o, "total", 0);
                g.start = mStart + Json.lng(o, "start_days", 0) * 86400L;
                g.end = mStart + Json.lng(o, "end_days", 0) * 86400L;
                g.original = Json.num(o, "original_price", 0);
                g.current = Json.num(o, "current_price", 0);
                mGifts.put(g.id, g);
            }
        }
    }

    private void loadMessages(Map<String, Object> data) {
        mWelcome = Json.str(data, "welcome");
        for (Object o : Json.list(data, "notices")) {
            Notice n = new Notice();
            n.id = nextId();
            n.to = Json.lng(o, "to", 0);
            n.from = mOfficialUid;
            n.content = Json.str(o, "content");
            n.time = daysAgo(o, "days_ago");
            mNotices.add(n);
        }
        for (Object o : Json.list(data, "trends")) {
            Trend t = addTrend(Json.lng(o, "uid", 0), Json.num(o, "gid", 0), Json.num(o, "trend_type", 1),
                    Json.str(o, "content"));
            t.time = daysAgo(o, "days_ago");
            for (Object l : Json.list(o, "loves")) {
                long liker = ((Number) l).longValue();
                t.loves.add(liker);
                Praise p = new Praise();
                p.id = nextId();
                p.owner = t.uid;
                p.liker = liker;
                p.tid = t.tid;
                p.time = t.time + 3600;
                p.read = true;
                p.pushed = true;
                mPraises.add(p);
            }
        }
        for (Object o : Json.list(data, "comments")) {
            Comment c = new Comment();
            c.id = nextId();
            c.gid = Json.num(o, "gid", 0);
            c.uid = Json.lng(o, "uid", 0);
            c.content = Json.str(o, "content");
            c.star = Json.num(o, "star", 5);
            c.top = Json.num(o, "top", 0);
            c.time = daysAgo(o, "days_ago");
            Game g = mGames.get(c.gid);
            c.verName = g != null ? g.latest().name : "";
            mComments.add(c);
        }
        for (Object o : Json.list(data, "invites")) {
            Invite i = new Invite();
            i.id = nextId();
            i.from = Json.lng(o, "from", 0);
            i.to = Json.lng(o, "to", 0);
            i.gid = Json.num(o, "gid", 0);
            i.content = Json.str(o, "content");
            i.time = daysAgo(o, "days_ago");
            mInvites.add(i);
        }
        mWeibo = Json.map(data, "weibo");
    }

    // ---- accounts

    String newKey() {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    User user(long uid) {
        return mUsers.get(uid);
    }

    /** The user the uid names, or a 30002 error. */
    User mustUser(long uid) {
        User u = mUsers.get(uid);
        if (u == null) {
            throw new ApiError(30002, "no such user");
        }
        return u;
    }

    /** Checks an RSA-encrypted skey against the user's key; a wrong one is refused with 30003. */
    User authed(long uid, String encryptedKey) {
        User u = mustUser(uid);
        String key = mRsa.decrypt(encryptedKey);
        if (key == null || !key.equals(u.skey)) {
            throw new ApiError(30003, "invalid skey");
        }
        return u;
    }

    User newUser() {
        User u = new User();
        u.uid = mNextUid++;
        u.nickname = "玩家" + u.uid;
        u.skey = newKey();
        u.created = now();
        u.fansSeen = u.created - 1;
        u.fansPushed = u.created - 1;
        mUsers.put(u.uid, u);
        return u;
    }

    /** Adds points, up to the daily limit; returns the points actually added. */
    int earn(User u, int points) {
        if (points <= 0) {
            return 0;
        }
        long day = today();
        int got = u.earned.containsKey(day) ? u.earned.get(day) : 0;
        int add = Math.max(0, Math.min(points, mDailyLimit - got));
        u.earned.put(day, got + add);
        u.score += add;
        return add;
    }

    int earnedToday(User u) {
        Integer got = u.earned.get(today());
        return got == null ? 0 : got;
    }

    boolean follows(long a, long b) {
        User u = mUsers.get(a);
        return u != null && u.follows.containsKey(b);
    }

    /** attention_status of target as the viewer sees it: 0 mutual, 1 following, 2 none, 3 fan. */
    int attention(long viewer, long target) {
        if (viewer == 0 || viewer == target) {
            return 2;
        }
        boolean a = follows(viewer, target);
        boolean b = follows(target, viewer);
        return a && b ? 0 : a ? 1 : b ? 3 : 2;
    }

    List<User> fans(long uid) {
        List<User> list = new ArrayList<User>();
        for (User u : mUsers.values()) {
            if (u.follows.containsKey(uid)) {
                list.add(u);
            }
        }
        list.sort((a, b) -> Long.compare(b.follows.get(uid), a.follows.get(uid)));
        return list;
    }

    int age(User u) {
        try {
            return Period.between(LocalDate.parse(u.birthday), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    int trendCount(long uid) {
        int n = 0;
        for (Trend t : mTrends) {
            if (t.uid == uid) {
                n++;
            }
        }
        return n;
    }

    String headUrl(User u) {
        if (u == null) {
            return HOST + "files/img/head/u0.png";
        }
        return u.head != null ? HOST + "files/user/" + u.uid + "/head.png?v=" + u.headVer
                : HOST + "files/img/head/u" + u.uid + ".png";
    }

    String bgUrl(User u) {
        return u.bg != null ? HOST + "files/user/" + u.uid + "/bg.png?v=" + u.bgVer
                : HOST + "files/img/bg/u" + u.uid + ".png";
    }

    String nick(long uid) {
        User u = mUsers.get(uid);
        return u == null ? "" : u.nickname;
    }

    Trend addTrend(long uid, int gid, int type, String content) {
        Trend t = new Trend();
        t.tid = nextId();
        t.uid = uid;
        t.gid = gid;
        t.type = type;
        t.content = content == null ? "" : content;
        t.time = now();
        User u = mUsers.get(uid);
        if (u != null) {
            t.city = u.city;
            t.mtype = u.mtype;
        }
        mTrends.add(t);
        return t;
    }

    void addNotice(long to, String content) {
        Notice n = new Notice();
        n.id = nextId();
        n.to = to;
        n.from = mOfficialUid;
        n.content = content;
        n.time = now();
        mNotices.add(n);
    }

    List<Notice> notices(User u) {
        List<Notice> list = new ArrayList<Notice>();
        for (Notice n : mNotices) {
            if ((n.to == u.uid || n.to == 0) && n.time >= u.created - 30 * 86400L) {
                list.add(n);
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    // ---- games

    Game game(int gid, String pkg) {
        Game g = mGames.get(gid);
        if (g == null && pkg != null) {
            g = mByPkg.get(pkg);
        }
        return g;
    }

    double rating(Game g) {
        double sum = g.rating * 20;
        int n = 20;
        for (Comment c : mComments) {
            if (c.gid == g.gid) {
                sum += c.star;
                n++;
            }
        }
        return sum / n;
    }

    long downloads(Game g) {
        return g.downloads + g.downloadLogs;
    }

    String iconUrl(Game g) {
        return HOST + "files/img/icon/g" + g.gid + ".png";
    }

    String detailUrl(Game g) {
        return API + "res/gamedetail/detail?gid=" + g.gid;
    }

    String apkUrl(Game g, Version v) {
        return HOST + "files/apk/" + g.pkg + "-" + v.code + ".apk";
    }

    String patchName(Game g, Version from) {
        return g.pkg + "-" + from.code + "-" + g.latest().code + ".patch";
    }

    File patchFile(Game g, Version from) {
        return from.apk == null ? null : new File(from.apk.getParentFile(), patchName(g, from));
    }

    String strategyUrl(Game g) {
        return g.strategy.isEmpty() ? "" : detailUrl(g) + "&strategy=1";
    }

    List<Gift> gameGifts(Game g) {
        List<Gift> list = new ArrayList<Gift>();
        for (Gift gift : mGifts.values()) {
            if (!gift.card && gift.gid == g.gid && now() <= gift.end) {
                list.add(gift);
            }
        }
        return list;
    }

    /** Download points the viewer still gets for the game (once per user and game). */
    int reward(Game g, User viewer) {
        return viewer != null && viewer.rewarded.contains(g.gid) ? 0 : g.score;
    }

    /** The game fields most lists share: GAME core with the rating 0-5, or 0-10 when halved. */
    Map<String, Object> gameCore(Game g, User viewer, boolean tenScale) {
        Version v = g.latest();
        double r = rating(g);
        Map<String, Object> m = Json.obj(
                "gid", g.gid,
                "gname", g.name,
                "icon_url", iconUrl(g),
                "game_detail_url", detailUrl(g),
                "rating", tenScale ? Math.round(r * 2) : Math.round(r),
                "downloads", String.valueOf(downloads(g)),
                "apk_url", apkUrl(g, v),
                "file_size", v.size,
                "apk_pkg_name", g.pkg,
                "apk_ver_code", v.code,
                "apk_ver_name", v.name,
                "cname", g.cname);
        putGift(m, g);
        m.put("score", reward(g, viewer));
        return m;
    }

    void putGift(Map<String, Object> m, Game g) {
        List<Gift> gifts = gameGifts(g);
        m.put("gift_show_way", gifts.isEmpty() ? 0 : gifts.size() == 1 ? 1 : 2);
        if (gifts.size() == 1) {
            m.put("gift_id", gifts.get(0).id);
            m.put("gift_name", gifts.get(0).name);
        }
    }

    /** The legacy .php item (APPINFO), its star 0-10. */
    Map<String, Object> appInfo(Game g, User viewer) {
        Version v = g.latest();
        List<Gift> gifts = gameGifts(g);
        return Json.obj(
                "appid", String.valueOf(g.gid),
                "app_name", g.name,
                "app_pkg_name", g.pkg,
                "app_ver_code", String.valueOf(v.code),
                "app_ver_name", v.name,
                "icon_url", iconUrl(g),
                "file_url", apkUrl(g, v),
                "star", String.valueOf(Math.round(rating(g) * 2)),
                "keyword", g.rcmdDesc,
                "size", String.valueOf(v.size),
                "gift_show_way", gifts.isEmpty() ? 0 : gifts.size() == 1 ? 1 : 2,
                "score", reward(g, viewer),
                "app_type", g.cname,
                "downloadnum", String.valueOf(downloads(g)),
                "update_desc", v.changelog,
                "last_up_time", v.time);
    }

    /** Games whose name, keywords or category hold the text, case-insensitively. */
    List<Game> search(String key) {
        String k = key.trim().toLowerCase(Locale.ROOT);
        List<Game> list = new ArrayList<Game>();
        if (k.isEmpty()) {
            return list;
        }
        for (Game g : mGames.values()) {
            if (g.name.toLowerCase(Locale.ROOT).contains(k) || g.keywords.toLowerCase(Locale.ROOT).contains(k)
                    || g.cname.toLowerCase(Locale.ROOT).contains(k) || g.pkg.toLowerCase(Locale.ROOT).contains(k)) {
                list.add(g);
            }
        }
        return list;
    }

    /** The players of a game, most plays first. */
    List<User> players(int gid) {
        List<User> list = new ArrayList<User>();
        for (User u : mUsers.values()) {
            if (u.games.containsKey(gid)) {
                list.add(u);
            }
        }
        list.sort((a, b) -> Integer.compare(b.games.get(gid).playNum, a.games.get(gid).playNum));
        return list;
    }

    int playerRank(User u, int gid) {
        return players(gid).indexOf(u) + 1;
    }

    // ---- gifts

    /**
     * gift_status for the viewer: 1 can get, 2 none left, 3 got, 4 not started, 5 ended. A gift's
     * code goes once to each user; a prepaid card may be bought again, as the app keeps it at 1.
     */
    int giftStatus(Gift g, User viewer) {
        long now = now();
        if (viewer != null && !g.card) {
            for (Treasure t : mTreasures) {
                if (t.uid == viewer.uid && t.giftId == g.id) {
                    return 3;
                }
            }
        }
        if (now < g.start) {
            return 4;
        }
        if (now > g.end) {
            return 5;
        }
        return g.given >= g.total ? 2 : 1;
    }

    Map<String, Object> giftItem(Gift g, User viewer) {
        return Json.obj(
                "gift_id", g.id,
                "gift_name", g.name,
                "gift_icon", HOST + "files/img/gift/" + g.id + ".png",
                "instruction", g.instruction,
                "total_num", g.total,
                "remain_num", g.total - g.given,
                "start_time", g.start,
                "end_time", g.end,
                "gift_status", giftStatus(g, viewer),
                "original_price", g.original,
                "current_price", g.current);
    }

    // ---- paging

    static <T> List<T> page(List<T> all, int start, int number) {
        if (start < 0) {
            start = 0;
        }
        if (number <= 0) {
            number = 15;
        }
        if (start >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(start, Math.min(all.size(), start + number)));
    }
}
