/*
 * Plain holder for a pushed notification's title, text and type id.
 */
package com.sohu.gamecenter.ui.util;

/**
 * Notification的数据结构
 */

public class NotificationMessage {
	public String nTittle;
	public String nMessage;
	public int nTypeId;

}
