/*
 * Pairs a point value and a description with a rule type code.
 */
package com.sohu.gamecenter.model;

public class ScoreRule {
	public int score;
	public String description;
	/**0:签到,1:分享 */
	public int type;
}
