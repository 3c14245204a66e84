/*
 * Broadcast receiver that refreshes a NetworkMonitor's cached active network on each connectivity
 * change, then tells the monitor's wifi listener whether wifi is now connected or not.
 */
package com.evrovan.map.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver {

    public final void onReceive(Context context, Intent intent) {
        // Any other action is ignored; NetworkMonitor registers this receiver with a filter for
        // this action alone.
        if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))
        {
            // The cache must be refreshed first, because isWifiConnected reads activeNetwork
            // instead of querying the system.
            monitor.activeNetwork = monitor.connectivityManager == null ? null : monitor.connectivityManager.getActiveNetworkInfo();
            Logger.log((new StringBuilder("Net.CONNECTIVITY_ACTION: ")).append(monitor.activeNetwork == null ? "" : monitor.activeNetwork.getTypeName()).toString());
            // With no listener set, only the cache and the log line are updated.
            if(monitor.wifiListener != null)
            {
                if(monitor.isWifiConnected())
                {
                    Logger.log("trigger onWifiConnected");
                    WifiStateListener wifistatelistener = monitor.wifiListener;
                    NetworkInfo networkinfo1 = monitor.activeNetwork;
                    wifistatelistener.onWifiConnected();
                } else
                {
                    Logger.log("trigger onWifiDisconnected");
                    monitor.wifiListener.onWifiDisconnected();
                }
            }
        }
    }

    private NetworkMonitor monitor;

    ConnectivityReceiver(NetworkMonitor networkmonitor) {
        super();
        monitor = networkmonitor;
    }
}
