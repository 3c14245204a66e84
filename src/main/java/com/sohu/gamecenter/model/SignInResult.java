package com.sohu.gamecenter.model;

import java.util.ArrayList;

/**
 * scoreList is null until assigned. status values are listed on the field below.
 */
public class SignInResult {
	/**
	 * -1: 登陆失败
	 * 1: 成功
	 * 0: 已登陆
	 */
	public int status;
	
	/**
	 * 有几项。
	 */
	public ArrayList<ScoreInfo> scoreList;
	
	/**
	 * 本次是连续登录的第X天。
	 */
	public int loginDays;
}
