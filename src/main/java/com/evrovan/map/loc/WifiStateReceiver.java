/*
 * Turns Wi-Fi broadcasts into WifiLocator state changes and promise outcomes. State broadcasts
 * update wifiState, resolve the force step once Wi-Fi is enabled, and reject pending work on any
 * state other than enabling or enabled. Scan-result broadcasts store the list and its time and
 * resolve the pending scan, except that a first empty result while Wi-Fi is forced on triggers one
 * more scan.
 */
package com.evrovan.map.loc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

final class WifiStateReceiver extends BroadcastReceiver {
    private WifiLocator locator;
    
    WifiStateReceiver(WifiLocator wifiLocator) {
        super();
        locator = wifiLocator;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("android.net.wifi.WIFI_STATE_CHANGED".equals(action))
        {
            // The default 4 equals WifiManager.WIFI_STATE_UNKNOWN, so a missing extra lands in the
            // rejecting default branch.
            locator.wifiState = intent.getIntExtra("wifi_state", 4);
            locator.previousWifiState = intent.getIntExtra("previous_wifi_state", 4);
            Logger.debug((new StringBuilder("WIFI_STATE_CHANGED_ACTION: ")).append(locator.previousWifiState).append(" -> ").append(locator.wifiState).append(", ").append(locator.forcingWifi).toString());
            synchronized(locator.lock)
            {
                // Wi-Fi leaving the enabled state outside forcing marks the stored results as no
                // longer valid.
                if(!locator.forcingWifi && locator.wifiState != WifiManager.WIFI_STATE_ENABLED && locator.previousWifiState == WifiManager.WIFI_STATE_ENABLED)
                {
                    locator.scanValid = false;
                }
                switch(locator.wifiState)
                {
                    // Still turning on: keep waiting, neither resolving nor rejecting.
                    case WifiManager.WIFI_STATE_ENABLING:
                        break;

                    case WifiManager.WIFI_STATE_ENABLED:
                        // 强开 WiFi 时禁用已保存的网络，避免自动连接
                        if(locator.forcingWifi)
                        {
                            List<WifiConfiguration> list = locator.wifiManager.getConfiguredNetworks();
                            if(list != null)
                            {
                                for(WifiConfiguration configuration : list)
                                {
                                    // Only networks this call actually disabled are recorded, so
                                    // WifiScanDoneCallback re-enables just those.
                                    if(configuration.status != WifiConfiguration.Status.DISABLED && locator.wifiManager.disableNetwork(configuration.networkId))
                                    {
                                        locator.disabledNetworkIds.add(Integer.valueOf(configuration.networkId));
                                    }
                                }
                            }
                        }
                        if(locator.pendingForce != null)
                        {
                            // Resolving the force step lets WifiStartScanCallback start the scan.
                            locator.pendingForce.resolve(null);
                        }
                        break;

                    default:
                        // Any other state, such as disabling, disabled or unknown, ends both the
                        // scan and the force step in failure.
                        if(locator.pendingScan != null)
                        {
                            Logger.debug("scan reject by wifistate");
                            locator.pendingScan.reject(null);
                        }
                        if(locator.pendingForce != null)
                        {
                            locator.pendingForce.reject(null);
                        }
                        break;
                }
            }
        } else
        if("android.net.wifi.SCAN_RESULTS".equals(action))
        {
            // Taken before fetching the list and stored as scanResultTime, the value the timeout
            // compares against scanStartTime.
            long now = CommonUtil.nowMillis();
            List<ScanResult> list = locator.wifiManager.getScanResults();
            Object size = list == null ? "null" : (Object) Integer.valueOf(list.size());
            Logger.debug((new StringBuilder("SCAN_RESULTS_AVAILABLE_ACTION, size: ")).append(size).append(", ").append(locator.wifiState).toString());
            // A null list is ignored, leaving any pending scan to the timeout.
            if(list != null)
            {
                synchronized(locator.lock)
                {
                    // Results seen while Wi-Fi is forced on do not mark scanning as valid.
                    if(!locator.forcingWifi)
                    {
                        locator.scanValid = true;
                    }
                    locator.scanResults = list;
                    locator.scanResultTime = now;
                    // 强开 WiFi 后首次结果为空时再扫描一次
                    if(locator.forcingWifi && list.size() == 0 && locator.scanRetries <= 0)
                    {
                        // scanRetries is reset to 0 only when forcing starts, so this rescan
                        // happens at most once per forced enable and the next result, even an
                        // empty one, resolves.
                        locator.scanRetries = 1 + locator.scanRetries;
                        Logger.log(4, "locate", "startScan again");
                        locator.wifiManager.startScan();
                    } else
                    {
                        if(locator.pendingScan != null)
                        {
                            Logger.debug("scan resolve");
                            locator.pendingScan.resolve(LocationHelper.wifiScanResults(locator.scanResults, locator.scanResultTime));
                        }
                    }
                }
            }
        }
    }
}
