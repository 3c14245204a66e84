/*
 * Cleans up after a scan promise ends either way: clears pendingScan, rejects any open force step,
 * cancels the timeout and, when Wi-Fi was forced on, re-enables the networks disabled for it,
 * switches Wi-Fi off and clears forcingWifi.
 */
package com.evrovan.map.loc;

import java.util.Iterator;

final class WifiScanDoneCallback implements LocCallback {
    private WifiLocator locator;

    WifiScanDoneCallback(WifiLocator wifiLocator) {
        locator = wifiLocator;
    }

    @Override
    public final void onResult(Object obj)
    {
        locator.pendingScan = null;
        if(locator.pendingForce != null)
        {
            locator.pendingForce.reject(null);
        }
        locator.cancelTask(locator.scanTimeoutTask);
        if(locator.forcingWifi)
        {
            // 恢复强开 WiFi 时禁用的网络，再关闭 WiFi
            Iterator iterator = locator.disabledNetworkIds.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                Integer networkId = (Integer)iterator.next();
                // Passing false re-enables this network without disabling the others.
                locator.wifiManager.enableNetwork(networkId.intValue(), false);
            } while( true );
            locator.disabledNetworkIds.clear();
            locator.forceWifiEnabled(false);
            locator.forcingWifi = false;
        }
        return;
    }
}
