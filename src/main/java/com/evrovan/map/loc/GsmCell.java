/*
 * Immutable GSM neighbour-cell reading; the network type is stored through a narrowing cast to
 * byte.
 */
package com.evrovan.map.loc;

final class GsmCell {
    public final byte networkType;
    public final int lac;
    public final int cid;
    public final int rssi;

    public GsmCell(int type, int lac, int cid, int rssi) {
        this.networkType = (byte)type;
        this.lac = lac;
        this.cid = cid;
        this.rssi = rssi;
    }
}
