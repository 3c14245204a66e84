/*
 * Tracks the device's active network: register caches the current NetworkInfo and subscribes a
 * ConnectivityReceiver, which refreshes that cache on each connectivity change and notifies the
 * wifi listener. isConnected and isWifiConnected read only the cache, so they reflect the last
 * broadcast or register call, not a fresh query. The receiver field records whether the receiver
 * is subscribed, so repeated register or unregister calls do nothing.
 */
package com.evrovan.map.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkMonitor {

    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Volatile so the value written by the receiver is visible to readers on other threads.
     */
    volatile NetworkInfo activeNetwork;
    final ConnectivityManager connectivityManager;
    WifiStateListener wifiListener;
    private BroadcastReceiver receiver;
    private final Context context;
    
    public NetworkMonitor(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    }

    public final void register() {
        activeNetwork = (connectivityManager == null) ? null : connectivityManager.getActiveNetworkInfo();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.setPriority(1000);

        // The cache above is refreshed on every call, even when the receiver is already
        // registered.
        if(receiver == null)
        {
            context.registerReceiver(connectivityReceiver, filter);
            receiver = connectivityReceiver;
        }
    }

    public final void setWifiListener(WifiStateListener listener) {
        wifiListener = listener;
    }

    public final boolean isConnected() {
        // Copied to a local so the null check and isConnected act on the same object even if the
        // receiver replaces the field meanwhile.
        NetworkInfo info = activeNetwork;
        return null != info && info.isConnected();
    }

    public final void unregister() {
        if(receiver != null)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public final boolean isWifiConnected() {
        return null != activeNetwork && ConnectivityManager.TYPE_WIFI == activeNetwork.getType() && activeNetwork.isConnected();
    }

}
