/*
 * Mutable snapshot of a record time, a type tag, the connected wifi and a wifi scan; toJson
 * serialises it to a JSON string and leaves out either wifi part that is unset.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

final class LocationRecord {
    public LocationRecord(){
    	
    }
    
    public final WifiInfoRecord getLinkedWifi(){
    	return linkedWifi;
    }
	public final String toJson() {
		JSONObject json = new JSONObject();
		// recordTime is always written, as 0 when its setter was never called.
		CommonUtil.putJson(json, "recordTime", Long.valueOf(recordTime));
		CommonUtil.putJson(json, "type", type);
		if(linkedWifi != null)
			CommonUtil.putJson(json, "linkedWifi", linkedWifi.toJson());
		if(scanWifis != null)
			CommonUtil.putJson(json, "scanWifis", scanWifis.toJson());
		return json.toString();
	}
	private long recordTime;
	private WifiInfoRecord linkedWifi = null;
	private WifiScanSet scanWifis = null;
	private String type;
	public final void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}
	public final void setLinkedWifi(WifiInfoRecord linkedWifi) {
		this.linkedWifi = linkedWifi;
	}
	public final void setScanWifis(WifiScanSet scanWifis) {
		this.scanWifis = scanWifis;
	}
	public final void setType(String type) {
		this.type = type;
	}

}
