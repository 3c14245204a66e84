/*
 * Immutable UMTS neighbour-cell reading: network type narrowed to a byte, primary scrambling code
 * and signal strength.
 */
package com.evrovan.map.loc;

final class UmtsCell {

    public UmtsCell(int networkType, int psc, int rssi) {
        this.networkType = (byte) networkType;
        this.psc = psc;
        this.rssi = rssi;
    }

    public final byte networkType;
    public final int psc;
    public final int rssi;
}
