/*
 * Runs once Wi-Fi is enabled or was already on, and starts the actual scan under lock.
 */
package com.evrovan.map.loc;

final class WifiStartScanCallback implements LocCallback {
    private WifiLocator locator;

    WifiStartScanCallback(WifiLocator wifiLocator) {
        locator = wifiLocator;
    }

    @Override
    public final void onResult(Object obj)
    {
        synchronized(locator.lock)
        {
            boolean started = locator.wifiManager.startScan();
            Logger.log(4, "locate", (new StringBuilder("startScan() ")).append(started).append(!started && locator.pendingScan != null ? ", scan reject" : "").toString());
            // A refused start rejects the pending scan at once; an accepted one records its start
            // time and posts a 2.5 s timeout.
            if(!started)
            {
                if(locator.pendingScan != null)
                {
                    locator.pendingScan.reject(null);
                }
            } else
            {
                locator.scanStartTime = CommonUtil.nowMillis();
                locator.postTaskDelayed(locator.scanTimeoutTask, 2500L);
            }
        }
    }
}
