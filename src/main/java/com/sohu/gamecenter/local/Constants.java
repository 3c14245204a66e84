/*
 * Intent extra key and scan-type codes LocalService accepts, ALL through APP.
 */
package com.sohu.gamecenter.local;

public class Constants {
	public static final String TYPE = "type";
	
	public static final int ALL = 100;
	public static final int APK = 101;
	public static final int APP = 102;
	
}
