package com.sohu.gamecenter.location;

/**
 * 基站信息类
 */
public class CellIdInfo {
		/**
		 * Country and network codes are held as strings; area code and cell ID are ints.
		 */
		public String mobileCountryCode;           //MCC
		public String mobileNetworkCode;           //MNC
		public int locationAreaCode;        //LAC
		public int cellId;            //小区ID是CID
		public String radioType;            //为GSM, CDMA等

}
