/*
 * Holds the identifiers and base-station coordinates of one CDMA cell together with a timestamp. A
 * reading counts as usable only when none of its three identifiers is the -1 marker.
 */
package com.evrovan.map.loc;

final class CdmaCellInfo
{
  public final int baseStationId;
  public final int baseStationLatitude;
  public final int baseStationLongitude;
  public final int networkId;
  public final int systemId;
  public final long time;

  /**
   * Arguments arrive in the order network, system, station, longitude, latitude; toString prints
   * the station id first, so the two orders differ.
   */
  public CdmaCellInfo(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, long paramLong)
  {
    this.networkId = paramInt1;
    this.systemId = paramInt2;
    this.baseStationId = paramInt3;
    this.baseStationLongitude = paramInt4;
    this.baseStationLatitude = paramInt5;
    this.time = paramLong;
  }

  /**
   * Coordinates and time are not checked; for example, networkId 5, systemId -1, baseStationId 9
   * gives false.
   */
  public final boolean isValid()
  {
    return (this.networkId != -1) && (this.systemId != -1) && (this.baseStationId != -1);
  }

  @Override
  public final String toString()
  {
    return "[" + this.baseStationId + ", " + this.networkId + ", " + this.systemId + "]";
  }
}
