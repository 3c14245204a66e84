/*
 * Runs when the force-enable step is rejected and rejects the waiting scan, whose handlers from
 * tryScan2 include WifiScanDoneCallback for cleanup.
 */
package com.evrovan.map.loc;

final class WifiScanRejectCallback implements LocCallback
{
    private WifiLocator locator;

    WifiScanRejectCallback(WifiLocator wifiLocator)
    {
        locator = wifiLocator;
    }

    @Override
    public final  void onResult(Object obj)
    {
        if(locator.pendingScan != null)
        {
            Logger.debug("force fail, scan reject");
            locator.pendingScan.reject(null);
        }
    }
}
