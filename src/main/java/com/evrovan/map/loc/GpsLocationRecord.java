/*
 * Holds one GPS fix as an immutable set of measurements plus a mutable type label and Wi-Fi state.
 * It renders all of them as a JSON string. The type stays null and wifiState stays 0 until their
 * setters are called.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

final class GpsLocationRecord
{
  /**
   * A value of -1 marks accuracy as unknown; it is only replaced through the constructor.
   */
  private float accuracy = -1.0F;
  private double altitude = 0.0D;
  private float bearing = 0.0F;
  private long gpsTime = 0L;
  private double latitude = 0.0D;
  private double longitude = 0.0D;
  private long recordTime = 0L;
  private float speed = 0.0F;
  private String type = null;
  private int wifiState;

  /**
   * Longitude comes before latitude in the parameter list. The second long is the record time,
   * while the first is the fix's own GPS time.
   */
  public GpsLocationRecord(double paramDouble1, double paramDouble2, double paramDouble3, float paramFloat1, long paramLong1, float paramFloat2, float paramFloat3, long paramLong2)
  {
    this.longitude = paramDouble1;
    this.latitude = paramDouble2;
    this.altitude = paramDouble3;
    this.accuracy = paramFloat1;
    this.gpsTime = paramLong1;
    this.speed = paramFloat2;
    this.bearing = paramFloat3;
    this.recordTime = paramLong2;
  }

  public final long getRecordTime()
  {
    return this.recordTime;
  }

  public final String getType()
  {
    return this.type;
  }

  public final void setWifiState(int paramInt)
  {
    this.wifiState = paramInt;
  }

  public final void setType(String paramString)
  {
    this.type = paramString;
  }

  public final String toJson()
  {
    JSONObject localJSONObject = new JSONObject();
    CommonUtil.putJson(localJSONObject, "longitude", Double.valueOf(this.longitude));
    CommonUtil.putJson(localJSONObject, "latitude", Double.valueOf(this.latitude));
    CommonUtil.putJson(localJSONObject, "altitude", Double.valueOf(this.altitude));
    CommonUtil.putJson(localJSONObject, "accuracy", Float.valueOf(this.accuracy));
    CommonUtil.putJson(localJSONObject, "speed", Float.valueOf(this.speed));
    CommonUtil.putJson(localJSONObject, "bearing", Float.valueOf(this.bearing));
    CommonUtil.putJson(localJSONObject, "gpsTime", Long.valueOf(this.gpsTime));
    // gainTime and recordTime both come from recordTime, so they are always equal; gpsTime is the
    // only timestamp taken from the fix itself.
    CommonUtil.putJson(localJSONObject, "gainTime", Long.valueOf(this.recordTime));
    CommonUtil.putJson(localJSONObject, "recordTime", Long.valueOf(this.recordTime));
    CommonUtil.putJson(localJSONObject, "wifiState", Integer.valueOf(this.wifiState));
    CommonUtil.putJson(localJSONObject, "type", this.type);
    return localJSONObject.toString();
  }
}
