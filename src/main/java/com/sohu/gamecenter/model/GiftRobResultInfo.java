/*
 * Plain holder pairing an integer result code with a result string.
 */
package com.sohu.gamecenter.model;

public class GiftRobResultInfo {
	public int resultCode;
	public String resultStr;
}
