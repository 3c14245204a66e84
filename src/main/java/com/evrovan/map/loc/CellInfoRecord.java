/*
 * Gathers one cell snapshot and serialises it as a JSON string. The snapshot holds the current
 * time, operator codes, an optional serving GSM or CDMA cell, neighbouring cells and signal
 * strength. Callers fill it through the setters in any order and then call toJson. The GSM and
 * CDMA setters drop null or invalid cells, so a cell that reaches the output always passed its
 * isValid check. Any part left unset is simply left out of the JSON.
 */
package com.evrovan.map.loc;

import org.json.JSONObject;

final class CellInfoRecord
{
  private CdmaCellInfo cdmaCell;
  private GsmCellInfo gsmCell;
  private CellInfoSet neighboringCells;
  private CellFields signalStrength;
  private long time;

  private String mcc;
  private String mnc;

  /**
   * Builds a flat object of type, mcc, mnc and timestamps, then adds one nested object for each
   * part that is set.
   */
  public final String toJson()
  {
    JSONObject localJSONObject1 = new JSONObject();
    CommonUtil.putJson(localJSONObject1, "type", "cell");
    CommonUtil.putJson(localJSONObject1, "mcc", this.mcc);
    CommonUtil.putJson(localJSONObject1, "mnc", this.mnc);
    // Both gainTime and recordTime take the single time field, so they always carry the same
    // value.
    CommonUtil.putJson(localJSONObject1, "gainTime", Long.valueOf(this.time));
    CommonUtil.putJson(localJSONObject1, "recordTime", Long.valueOf(this.time));
    // The GSM and CDMA blocks are independent, so a record may carry both, one or neither.
    if (this.gsmCell != null)
    {
      GsmCellInfo localGsmCellInfo = this.gsmCell;
      JSONObject localJSONObject4 = new JSONObject();
      CommonUtil.putJson(localJSONObject4, "cid", Integer.valueOf(localGsmCellInfo.cid));
      CommonUtil.putJson(localJSONObject4, "lac", Integer.valueOf(localGsmCellInfo.lac));
      CommonUtil.putJson(localJSONObject1, "gsmCell", localJSONObject4);
    }
    if (this.cdmaCell != null)
    {
      CdmaCellInfo localCdmaCellInfo = this.cdmaCell;
      JSONObject localJSONObject3 = new JSONObject();
      CommonUtil.putJson(localJSONObject3, "networkId", Integer.valueOf(localCdmaCellInfo.networkId));
      CommonUtil.putJson(localJSONObject3, "systemId", Integer.valueOf(localCdmaCellInfo.systemId));
      CommonUtil.putJson(localJSONObject3, "baseStationId", Integer.valueOf(localCdmaCellInfo.baseStationId));
      CommonUtil.putJson(localJSONObject3, "baseStationLongitude", Integer.valueOf(localCdmaCellInfo.baseStationLongitude));
      CommonUtil.putJson(localJSONObject3, "baseStationLatitude", Integer.valueOf(localCdmaCellInfo.baseStationLatitude));
      CommonUtil.putJson(localJSONObject1, "cdmaCell", localJSONObject3);
    }
    // Neighbours are serialised by CellInfoSet itself as an array, unlike the other parts, which
    // are flattened here.
    if (this.neighboringCells != null)
      CommonUtil.putJson(localJSONObject1, "neighboringCells", this.neighboringCells.toJsonArray());
    // All seven signal values are copied as plain ints, whatever technology the device is using.
    if (this.signalStrength != null)
    {
      CellFields localCellFields = this.signalStrength;
      JSONObject localJSONObject5 = new JSONObject();
      CommonUtil.putJson(localJSONObject5, "cdmaDbm", Integer.valueOf(localCellFields.cdmaDbm));
      CommonUtil.putJson(localJSONObject5, "cdmaEcio", Integer.valueOf(localCellFields.cdmaEcio));
      CommonUtil.putJson(localJSONObject5, "evdoDbm", Integer.valueOf(localCellFields.evdoDbm));
      CommonUtil.putJson(localJSONObject5, "evdoEcio", Integer.valueOf(localCellFields.evdoEcio));
      CommonUtil.putJson(localJSONObject5, "evdoSnr", Integer.valueOf(localCellFields.evdoSnr));
      CommonUtil.putJson(localJSONObject5, "gsmBitErrorRate", Integer.valueOf(localCellFields.gsmBitErrorRate));
      CommonUtil.putJson(localJSONObject5, "gsmSignalStrength", Integer.valueOf(localCellFields.gsmSignalStrength));
      CommonUtil.putJson(localJSONObject1, "signalStrength", localJSONObject5);
    }
    return localJSONObject1.toString();
  }

  public final void setTime(long paramLong)
  {
    this.time = paramLong;
  }

  /**
   * An invalid or null cell leaves any cell set earlier in place rather than clearing it.
   */
  public final void setCdmaCell(CdmaCellInfo paramCdmaCellInfo)
  {
    if ((paramCdmaCellInfo != null) && (paramCdmaCellInfo.isValid()))
      this.cdmaCell = paramCdmaCellInfo;
  }

  /**
   * Same rule as setCdmaCell: a null or invalid cell keeps the previous value.
   */
  public final void setGsmCell(GsmCellInfo paramGsmCellInfo)
  {
    if ((paramGsmCellInfo != null) && (paramGsmCellInfo.isValid()))
      this.gsmCell = paramGsmCellInfo;
  }

  public final void setNeighboringCells(CellInfoSet paramCellInfoSet)
  {
    this.neighboringCells = paramCellInfoSet;
  }

  public final void setSignalStrength(CellFields paramCellFields)
  {
    this.signalStrength = paramCellFields;
  }

  /**
   * Splits an operator code into a three-character mcc and the rest as mnc; for example, "12345"
   * gives "123" and "45". Strings that are null or shorter than five characters leave both fields
   * unchanged.
   */
  public final void setMccMnc(String paramString)
  {
    if ((paramString != null) && (paramString.length() >= 5))
    {
      this.mcc = paramString.substring(0, 3);
      this.mnc = paramString.substring(3);
    }
  }
}
