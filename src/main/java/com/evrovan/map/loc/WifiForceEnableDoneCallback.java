/*
 * Clears WifiLocator.pendingForce once the force-enable promise ends either way, since tryScan2
 * passes this callback as both then-handlers.
 */
package com.evrovan.map.loc;

final class WifiForceEnableDoneCallback implements LocCallback {
    private WifiLocator locator;

    WifiForceEnableDoneCallback(WifiLocator wifiLocator) {
        locator = wifiLocator;
    }

    @Override
    public final void onResult(Object obj)
    {
        locator.pendingForce = null;
    }
}
