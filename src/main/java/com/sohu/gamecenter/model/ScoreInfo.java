/*
 * Holds a boxed score, which can be null, plus a description and a status.
 */
package com.sohu.gamecenter.model;

/**
 * 每次登陆后获得的积分数目，和介绍。
 */
public class ScoreInfo {
	public Integer score;
	public String desc;
	/**
	 * 0:任务未完成、1:已完成、2:可领取
	 */
	public int getStatus;
}
