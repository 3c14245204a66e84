/*
 * Plain holder pairing an integer status code with a message string.
 */
package com.sohu.gamecenter.model;

public class GetCardPswResultInfo {
	public int statusCode;
	public String message;
}
