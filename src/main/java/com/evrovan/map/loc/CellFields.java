/*
 * Plain mutable holder of integer cell-site fields: coordinates, network, system, cell and area
 * identifiers, plus CDMA, EVDO and GSM signal readings.
 */
package com.evrovan.map.loc;

final class CellFields {

	 public  int latitude;
	 public  int longitude;
	 public  int networkId;

	 public  int systemId;
	 public  int cellId;

	 public  int lac;
	 public int signalStrength;

	 public int cdmaDbm;
	 public int cdmaEcio;
	 public int evdoDbm;
	 public int evdoEcio;
	 public int evdoSnr;
	 public int gsmBitErrorRate;
	 public int gsmSignalStrength;

}
