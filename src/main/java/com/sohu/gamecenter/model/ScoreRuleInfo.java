/*
 * Collects ScoreRule entries with a score limit, current score and expiry string.
 */
package com.sohu.gamecenter.model;

import java.util.ArrayList;

public class ScoreRuleInfo {
	public ArrayList<ScoreRule> scoreRuleList;
	public int scoreLimit;
	public int myScore;
	public String expiryDate;
}
