package com.evrovan.map.loc;

final class CellFields {

	 public  int latitude;
	 public  int longitude;
	 public  int networkId;

	 public  int systemId;
	 public  int cellId;

	 public  int lac;
	 public int signalStrength;

}
