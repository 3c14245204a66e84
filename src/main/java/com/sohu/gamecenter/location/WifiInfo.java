/*
 * Holds one Wi-Fi access point reading, turns it into a JSON object with fixed key names, and
 * orders readings strongest signal first.
 */
package com.sohu.gamecenter.location;

import org.json.JSONObject;

/**
 * wifi连接信息类
 */
public class WifiInfo implements Comparable<WifiInfo> {

    public final String mac;

    public final String ssid;

    public final int dBm;

    public WifiInfo(String mac, int dbm, String ssid) {
        this.mac = mac;
        this.dBm = dbm;
        this.ssid = ssid;
    }

    public JSONObject getGoogleLoc() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("mac_address", mac);
            jo.put("signal_strength", dBm);
            jo.put("ssid", ssid);
            jo.put("age", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jo;
    }

    @Override
    public int compareTo(WifiInfo another) {
        // Descending by dBm: with this at -40 and another at -70, -70 - (-40) = -30, so this sorts
        // first.
        return another.dBm - dBm;
    }

}
