/*
 * Relays wifi connect and disconnect events to the collector's wifiController as a connected flag,
 * logging each change.
 */
package com.evrovan.map.loc;

class WifiStateListener {

    public void onWifiConnected() {
        Logger.log("wifi connected");
        service.wifiController.setWifiConnected(true);
    }

    public void onWifiDisconnected() {
        Logger.log("wifi disconnected");
        service.wifiController.setWifiConnected(false);
    }

    final DataCollector service;

    WifiStateListener(DataCollector service) {
        this.service = service;
    }
}
