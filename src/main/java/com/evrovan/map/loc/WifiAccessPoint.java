/*
 * One scanned access point, holding the BSSID packed into a long and the SSID as bytes; toJson
 * converts both back to strings and adds level, frequency, capabilities and a fixed wifi type.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

class WifiAccessPoint {

	public final long bssid;
	public final int level;
	public int frequency;
	public String capabilities;
	private final byte ssidBytes[];

	private WifiAccessPoint(long bssid, byte[] ssidBytes, int level) {
		this.bssid = bssid;
		this.ssidBytes = ssidBytes;
		this.level = level;
	}

	public WifiAccessPoint(String bssid, String ssid, int level) {
		this(CommonUtil.macToLong(bssid), CommonUtil.toBytes(ssid), level);
	}

	public final String getSsid() {
		return this.ssidBytes != null ? new String(ssidBytes) : null;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		CommonUtil.putJson(json, "ssid", getSsid());
		CommonUtil.putJson(json, "bbsid", CommonUtil.longToMac(this.bssid));
		CommonUtil.putJson(json, "level", Integer.valueOf(this.level));
		CommonUtil.putJson(json, "capabilities", this.capabilities);
		CommonUtil.putJson(json, "frequency", Integer.valueOf(this.frequency));
		CommonUtil.putJson(json, "type", "wifi");
		return json;
	}

	public final boolean isValid() {
		// A BSSID of -1 or missing SSID bytes marks the entry as not valid.
		return this.bssid != -1L && this.ssidBytes != null;
	}

	private final static byte EMPTY_BYTES[] = new byte[0];

	public final byte[] getSsidBytes() {
		// Never returns null: a missing SSID yields one shared empty array.
		return this.ssidBytes != null ? this.ssidBytes : EMPTY_BYTES;
	}

	public final String getBssid() {
		return CommonUtil.longToMac(this.bssid);
	}

}
