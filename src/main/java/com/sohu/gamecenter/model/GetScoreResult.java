package com.sohu.gamecenter.model;

/**
 * Get score result.
 */
public class GetScoreResult {
	/**
	 * -1: WAP存档失败
	 * 1:成功 
	 * 0:已领取
	 * 2:登陆态过期
	 * 3:获取分值失败
	 */
	public int status;

	/**
	 * Text that goes with status. got_score holds the points actually claimed.
	 */
	public String desc;

	/**
	 * 领取的分值。
	 */
	public int got_score;
}
