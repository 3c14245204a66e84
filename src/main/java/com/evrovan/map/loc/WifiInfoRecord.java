/*
 * Describes the connected Wi-Fi access point, adding link details to the fields of the base
 * access-point class, and serialises it as a JSON object rather than a string.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

final class WifiInfoRecord extends WifiAccessPoint
{
  public long gainTime;
  public int ipAddress;
  public String macAddress;
  public int networkId;
  public int linkSpeed;
  /**
   * The default state is 4 until a caller assigns another value.
   */
  public int wifiState = 4;

  public WifiInfoRecord(String paramString1, String paramString2, int paramInt)
  {
    super(paramString1, paramString2, paramInt);
  }

  @Override
  public final JSONObject toJson()
  {
    JSONObject localJSONObject = new JSONObject();
    CommonUtil.putJson(localJSONObject, "type", "wifi");
    CommonUtil.putJson(localJSONObject, "ssid", getSsid());
    // The JSON key is spelled "bbsid", and the value is the BSSID passed through
    // CommonUtil.encode, not the raw string.
    CommonUtil.putJson(localJSONObject, "bbsid", CommonUtil.encode(this.bssid));
    // The signal level is written under the key rssi; gainTime is reported as set by the caller
    // and is 0 if never assigned.
    CommonUtil.putJson(localJSONObject, "rssi", Integer.valueOf(this.level));
    CommonUtil.putJson(localJSONObject, "ip_address", Integer.valueOf(this.ipAddress));
    CommonUtil.putJson(localJSONObject, "network_id", Integer.valueOf(this.networkId));
    CommonUtil.putJson(localJSONObject, "phoneNetCardMacAddress", this.macAddress);
    CommonUtil.putJson(localJSONObject, "link_speed", Integer.valueOf(this.linkSpeed));
    CommonUtil.putJson(localJSONObject, "wifiState", Integer.valueOf(this.wifiState));
    CommonUtil.putJson(localJSONObject, "gainTime", Long.valueOf(this.gainTime));
    return localJSONObject;
  }
}
