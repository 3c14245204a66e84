/*
 * Gathers nearby access points from the WifiManager scan results, sorted strongest first, with the
 * currently connected one placed at the front.
 */
package com.sohu.gamecenter.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WifiInfoManager {
    private WifiManager mWifiManager;

    public WifiInfoManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns null, not an empty list, when Wi-Fi is off; when it is on but there are no scan
     * results, the list holds at most the connected network.
     */
    public ArrayList<WifiInfo> getWifiInfos() {
        ArrayList<WifiInfo> wifiInfoList = null;
        if (mWifiManager.isWifiEnabled()) {
            android.net.wifi.WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();
            wifiInfoList = new ArrayList<WifiInfo>();
            List<ScanResult> list = mWifiManager.getScanResults();
            if (list != null) {
                for (ScanResult item : list) {
                    wifiInfoList.add(new WifiInfo(item.BSSID, item.level, item.SSID));
                }
                Collections.sort(wifiInfoList);
            }
            if (currentWifiInfo != null && currentWifiInfo.getBSSID() != null) {
                WifiInfo item = new WifiInfo(currentWifiInfo.getBSSID(),
                        currentWifiInfo.getRssi(), currentWifiInfo.getSSID());
                // Inserted after sorting so it stays first; the same access point may also appear
                // again among the scan entries.
                wifiInfoList.add(0, item);
            }
        }

        return wifiInfoList;
    }
}
