package com.sohu.gamecenter.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.gamecenter.model.App;
import com.sohu.gamecenter.player.db.NativeGameDao;

import java.util.List;

/**
 * Target of GameMonitorService's broadcast every three seconds: when one of the player's games
 * (the native_game table of the play tab) comes to the front, it counts one more play and stores
 * the start time, by which the play tab orders the games.
 */
public class GameMonitorAlarmReceiver extends BroadcastReceiver {

    /** The package that was in front at the last broadcast. */
    private static String sLastTopPackage;

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return;
        }
        String top = tasks.get(0).topActivity.getPackageName();
        if (top.equals(sLastTopPackage)) {
            return;
        }
        sLastTopPackage = top;
        NativeGameDao dao = new NativeGameDao(context.getApplicationContext());
        App game = dao.query(top);
        if (game != null) {
            game.mPlayNum++;
            game.mStartData = System.currentTimeMillis() / 1000;
            dao.update(game);
        }
    }
}
