package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Store.Game;
import standin.Store.Gift;
import standin.Store.Treasure;
import standin.Store.User;
import standin.Store.Version;

/**
 * Gifts and points: gift and prepaid-card lists and details, getting a gift code or a card with
 * points, the treasure box, daily sign-in and the point rules.
 */
final class GiftApi {

    private GiftApi() {
    }

    static void register(Map<String, GameServer.Handler> routes) {
        routes.put("user/gift/giftlist", (st, r) -> giftList(st, r, false));
        routes.put("user/gift/cardlist", (st, r) -> giftList(st, r, true));
        routes.put("user/gift/detail", GiftApi::detail);
        routes.put("user/gift/carddetail", GiftApi::cardDetail);
        routes.put("user/gift/gain", GiftApi::gain);
        routes.put("user/gift/getcard", GiftApi::getCard);
        routes.put("user/gift/getcardpass", GiftApi::cardPass);
        routes.put("user/gift/mytreasure", GiftApi::treasures);
        routes.put("user/score/pop", GiftApi::pop);
        routes.put("user/score/getscore", GiftApi::claim);
        routes.put("user/score/unpop", GiftApi::unpop);
        routes.put("user/option/getlist", GiftApi::rules);
    }

    private static Object giftList(Store st, Req r, boolean cards) {
        User viewer = st.user(r.uid());
        String pkg = r.s("apk_pkg_name");
        List<Gift> all = new ArrayList<Gift>();
        for (Gift g : st.mGifts.values()) {
            Game game = st.mGames.get(g.gid);
            if (g.card == cards && (pkg.isEmpty() || (game != null && game.pkg.equals(pkg)))) {
                all.add(g);
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (Gift g : Store.page(all, r.start(), r.number(15))) {
            Map<String, Object> m = st.giftItem(g, viewer);
            Game game = st.mGames.get(g.gid);
            if (game != null) {
                m.put("apk_pkg_name", game.pkg);
                m.put("gname", game.name);
            }
            items.add(m);
        }
        return StoreApi.data(Json.obj("score", viewer != null ? viewer.score : 0, "gift_info", items));
    }

    private static Gift gift(Store st, Req r, boolean card) {
        Gift g = st.mGifts.get(r.i("gift_id", 0));
        if (g == null || g.card != card) {
            throw new ApiError(30002, "no such gift");
        }
        return g;
    }

    private static Map<String, Object> giftInfo(Store st, Gift g, User viewer) {
        Map<String, Object> m = st.giftItem(g, viewer);
        m.put("gift_desc", g.desc);
        m.put("info", g.info);
        return m;
    }

    private static Object detail(Store st, Req r) {
        Gift g = gift(st, r, false);
        User viewer = st.user(r.uid());
        Game game = st.mGames.get(g.gid);
        Version v = game.latest();
        Map<String, Object> gameInfo = Json.obj(
                "gid", game.gid,
                "gname", game.name,
                "apk_pkg_name", game.pkg,
                "icon_url", st.iconUrl(game),
                "rating", Math.round(st.rating(game)),
                "downloads", String.valueOf(st.downloads(game)),
                "apk_url", st.apkUrl(game, v),
                "game_detail_url", st.detailUrl(game),
                "apk_ver_name", v.name,
                "apk_ver_code", v.code,
                "file_size", v.size,
                "cname", game.cname,
                "feecode", game.feecode,
                "safe_status", game.safe,
                "developer_name", game.developer,
                "description", game.description,
                "score", st.reward(game, viewer),
                "publish_time", v.time,
                "changelog", v.changelog);
        return StoreApi.data(Json.obj("giftinfo", giftInfo(st, g, viewer), "gameinfo", gameInfo));
    }

    private static Object cardDetail(Store st, Req r) {
        Gift g = gift(st, r, true);
        return StoreApi.data(giftInfo(st, g, st.user(r.uid())));
    }

    /** Hands out the next code or card of the gift to the user, paying its price in points. */
    private static Treasure give(Store st, User u, Gift g) {
        g.given++;
        u.score -= g.current;
        Treasure t = new Treasure();
        t.flowId = st.nextId();
        t.uid = u.uid;
        t.giftId = g.id;
        t.time = Store.now();
        t.code = g.prefix + String.format("%08d", g.id * 10000 + g.given);
        if (g.card) {
            t.pass = String.format("%012d", Math.abs((long) (t.code + ":" + u.uid).hashCode()) % 1000000000000L);
            t.phone = u.phone;
        }
        st.mTreasures.add(t);
        return t;
    }

    /** Why the user can't get the gift now: {code, message}, or null when he can. */
    private static Object[] refusal(Store st, User u, Gift g) {
        switch (st.giftStatus(g, u)) {
        case 2:
            return new Object[] {2, "礼包已被领完"};
        case 3:
            return new Object[] {4, "你已经领过这个礼包了"};
        case 4:
            return new Object[] {5, "活动还没有开始"};
        case 5:
            return new Object[] {3, "活动已经结束"};
        default:
            return u.score < g.current ? new Object[] {6, "积分不足"} : null;
        }
    }

    private static Object gain(Store st, Req r) {
        User u = st.authed(r.uid(), r.s("skey"));
        Gift g = gift(st, r, false);
        Object[] no = refusal(st, u, g);
        if (no != null) {
            return Json.obj("status", "ok", "code", no[0], "errmsg", no[1]);
        }
        Treasure t = give(st, u, g);
        st.addNotice(u.uid, "你领取了" + g.name + "，兑换码：" + t.code);
        return Json.obj("status", "ok", "code", 1, "errmsg", "领取成功，兑换码：" + t.code, "active_code", t.code);
    }

    private static Object getCard(Store st, Req r) {
        User u = st.authed(r.uid(), r.s("skey"));
        Gift g = gift(st, r, true);
        Object[] no = refusal(st, u, g);
        if (no != null) {
            return Json.obj("status", "ok", "code", no[0], "errmsg", no[1]);
        }
        Treasure t = give(st, u, g);
        st.addNotice(u.uid, "你兑换了" + g.name + "，可在我的宝箱中查看卡号和密码。");
        return Json.obj("status", "ok", "code", 1, "errmsg", "兑换成功，卡号：" + t.code + "，密码：" + t.pass);
    }

    private static Object cardPass(Store st, Req r) {
        User u = st.authed(r.uid(), r.s("skey"));
        for (Treasure t : st.mTreasures) {
            if (t.uid == u.uid && t.flowId == r.i("flow_id", 0) && t.giftId == r.i("gift_id", 0) && t.pass != null) {
                return Json.obj("status", "ok", "status_code", 1, "msg", "卡号：" + t.code + "，密码：" + t.pass);
            }
        }
        return Json.obj("status", "ok", "status_code", 2, "msg", "没有找到这张卡");
    }

    private static Object treasures(Store st, Req r) {
        User u = st.mustUser(r.uid());
        List<Treasure> all = new ArrayList<Treasure>();
        for (Treasure t : st.mTreasures) {
            if (t.uid == u.uid) {
                all.add(0, t);
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (Treasure t : Store.page(all, r.start(), r.number(15))) {
            Gift g = st.mGifts.get(t.giftId);
            Map<String, Object> m = Json.obj("gift_id", g.id, "flow_id", t.flowId, "gift_name", g.name,
                    "gift_icon", Store.HOST + "files/img/gift/" + g.id + ".png", "treasure_type", g.card ? 2 : 1);
            if (g.card) {
                m.put("receive_phone", t.phone);
            } else {
                m.put("active_code", t.code);
            }
            m.put("get_time", t.time);
            items.add(m);
        }
        return StoreApi.data(items);
    }

    /** Consecutive sign-in days counting today, and whether today's points are still to claim. */
    private static int signDays(User u) {
        long today = Store.today();
        if (u.signDay == today) {
            return u.streak;
        }
        return u.signDay == today - 1 ? u.streak + 1 : 1;
    }

    private static int signScore(Store st, int days) {
        return st.mSigninScores.get(Math.min(days, st.mSigninScores.size()) - 1);
    }

    private static Object pop(Store st, Req r) {
        User u = st.mustUser(r.uid());
        int days = signDays(u);
        int shown = Math.min(days, st.mSigninScores.size());
        List<Object> circles = new ArrayList<Object>();
        for (int i = 1; i <= st.mSigninScores.size(); i++) {
            circles.add(Json.obj("score", st.mSigninScores.get(i - 1), "score_desc", "第" + i + "天",
                    "get_status", i < shown ? 1 : i == shown ? 2 : 3));
        }
        return StoreApi.data(Json.obj("pop_title", days, "status_code", u.signDay == Store.today() ? 2 : 1,
                "score_info", circles));
    }

    private static Object claim(Store st, Req r) {
        User u = st.authed(r.uid(), r.s("skey"));
        if (u.signDay == Store.today()) {
            return Json.obj("status", "ok", "status_code", 3, "real_score", 0, "msg", "今天已经签到过了");
        }
        int days = signDays(u);
        u.streak = days;
        u.signDay = Store.today();
        int got = st.earn(u, signScore(st, days));
        return Json.obj("status", "ok", "status_code", 1, "real_score", got,
                "msg", "连续签到" + days + "天，获得" + got + "积分");
    }

    private static Object unpop(Store st, Req r) {
        st.mustUser(r.uid()).popClosedDay = Store.today();
        return StoreApi.ok();
    }

    private static Object rules(Store st, Req r) {
        User u = st.mustUser(r.uid());
        List<Object> items = new ArrayList<Object>();
        for (Object o : st.mScoreRules) {
            items.add(Json.obj("score", Json.num(o, "score", 0), "opt_desc", Json.str(o, "opt_desc"),
                    "opt_type", Json.num(o, "opt_type", 0)));
        }
        return StoreApi.data(Json.obj("score", u.score, "expiry_date", Store.now() + st.mExpiryDays * 86400L,
                "upper_limit", st.mDailyLimit, "score_info", items));
    }
}
