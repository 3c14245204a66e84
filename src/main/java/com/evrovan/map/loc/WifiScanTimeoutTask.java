/*
 * Timer task that settles a scan still pending when it fires: it resolves with the stored results
 * if they arrived after the scan started, otherwise it rejects.
 */
package com.evrovan.map.loc;

final class WifiScanTimeoutTask implements Runnable {
    private WifiLocator locator;

    WifiScanTimeoutTask(WifiLocator wifiLocator) {
        locator = wifiLocator;
    }

    @Override
    public final void run() {
        synchronized(locator.lock)
        {
            if(locator.pendingScan != null)
            {
                Logger.log(4, "locate", "scan timeout");
                // Example: start at 1000 and results at 2200 resolve; with the start still
                // Long.MAX_VALUE no result qualifies, so the scan is rejected.
                if(locator.scanResultTime >= locator.scanStartTime)
                {
                    if(locator.pendingScan != null)
                    {
                        Logger.debug("scan resolve");
                        locator.pendingScan.resolve(LocationHelper.wifiScanResults(locator.scanResults, locator.scanResultTime));
                    }
                } else
                {
                    locator.pendingScan.reject(null);
                }
            }
        }
    }
}
