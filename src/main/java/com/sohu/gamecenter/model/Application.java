/*
 * Install-location codes for App.mInstallLocation, kept as constants 0, 1 and 2.
 */
package com.sohu.gamecenter.model;

public class Application {
	/**
	 * 0:不移动, 1:移动至手机, 2:移动至SD卡
	 */
	public static final int INSTALL_LOCATION_NOT_MOVE = 0;
	public static final int INSTALL_LOCATION_MOVE_TO_PHONE = 1;
	public static final int INSTALL_LOCATION_MOVE_TO_SD_CARD = 2;
}
