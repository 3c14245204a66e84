/*
 * Holds the location area code and cell id of one GSM cell, with a timestamp. A reading is valid
 * only when neither value is the -1 marker.
 */
package com.evrovan.map.loc;

final class GsmCellInfo
{
  public final int cid;
  public final int lac;
  public final long time;

  /**
   * The area code is the first argument and the cell id the second; toString prints them in that
   * same order.
   */
  public GsmCellInfo(int paramInt1, int paramInt2, long paramLong)
  {
    this.lac = paramInt1;
    this.cid = paramInt2;
    this.time = paramLong;
  }

  public final boolean isValid()
  {
    return (this.lac != -1) && (this.cid != -1);
  }

  @Override
  public final String toString()
  {
    return "[" + this.lac + ", " + this.cid + "]";
  }
}
