/*
 * Follows a game download from the home list to its finish. One test checks that the server's
 * score and the locally saved score both grow by HERO_POINTS, that the server logged the download
 * for this user, and that the APK table holds one row. The other keeps the server unreachable
 * while the download finishes, so the log row stays on the phone. It then starts the app again and
 * waits for the log to be sent and the game to appear in the server's rewarded list.
 */
package com.sohu.gamecenter.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sohu.gamecenter.AppRunner;
import com.sohu.gamecenter.R;
import com.sohu.gamecenter.local.ApkInfo;
import com.sohu.gamecenter.log.DownloadLog;
import com.sohu.gamecenter.player.PersonalInfo.UserInfoUtil;
import com.sohu.gamecenter.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.sohu.gamecenter.AppTestRunner;

/** A finished download: the APK table, the download log, the points it earns. */
@RunWith(AppTestRunner.class)
public class DownloadFinishTest {

    private static final String HERO = "org.example.game.herolegend";
    /**
     * The game's id as the server lists it under rewarded.
     */
    private static final int HERO_GID = 3;
    private static final int HERO_POINTS = 20;

    @Test
    public void finishedDownloadIsLoggedAndEarnsPoints() throws Exception {
        MainActivity main = AppRunner.startApp();
        // The score is read before the click, so only the growth is checked, not the absolute
        // value.
        int before = Phone.serverUser().getInt("score");
        main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.operation_button).performClick();
        Phone.awaitStarted();

        AppRunner.untilWithServices(() -> Phone.serverUser().optInt("score") == before + HERO_POINTS
                && UserInfoUtil.getUserInfo(main).mScore == before + HERO_POINTS);
        assertTrue(hasDownloadLog(UserInfoUtil.getUserInfo(main).mId));
        assertEquals(1, Phone.count(ApkInfo.CONTENT_URI, "package_name = ?", HERO));
    }

    @Test
    public void failedLogIsKeptAndSentOnTheNextStart() {
        MainActivity main = AppRunner.startApp();
        // The finally block makes the server reachable again even when the wait fails.
        AppRunner.serverReachable(false);
        try {
            main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.operation_button).performClick();
            Phone.awaitStarted();
            AppRunner.untilWithServices(() -> Phone.count(DownloadLog.CONTENT_URI, null) == 1);
        } finally {
            AppRunner.serverReachable(true);
        }
        // With the log unsent, the server has not yet rewarded the game.
        assertTrue(!Phone.has(Phone.serverUser().optJSONArray("rewarded"), HERO_GID));

        // A second start is what sends the stored log: the table empties and the reward arrives.
        AppRunner.startApp();
        AppRunner.untilWithServices(() -> Phone.count(DownloadLog.CONTENT_URI, null) == 0
                && Phone.has(Phone.serverUser().optJSONArray("rewarded"), HERO_GID));
    }

    /**
     * A log counts only when its type is download and its body names both this package and this
     * uid; an empty logs array gives false.
     */
    private static boolean hasDownloadLog(long uid) throws Exception {
        JSONArray logs = new JSONObject(AppRunner.serverState(uid)).getJSONArray("logs");
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            JSONObject body = log.getJSONObject("body");
            if ("download".equals(log.getString("type")) && HERO.equals(body.optString("apk_pkg_name"))
                    && body.optLong("uid") == uid) {
                return true;
            }
        }
        return false;
    }
}
