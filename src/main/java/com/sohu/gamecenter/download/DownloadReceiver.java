package com.sohu.gamecenter.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Wakes DownloadService when the network comes back, so that the downloads that stopped for the
 * network (STATUS_WAITING_FOR_NETWORK) go on. MainActivity enables it.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && Helpers.isNetworkAvailable(context)) {
            context.startService(new Intent(context, DownloadService.class));
        }
    }
}
