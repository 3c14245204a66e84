package com.sohu.gamecenter.model;

import java.io.Serializable;

/**
 * 礼包
 */
public class GiftInfo implements Serializable{

	/**
	 * There is no explicit serialVersionUID, so the JVM derives one from the class shape. Adding
	 * or removing fields stops earlier stored copies from deserializing. gameInfo nests an App
	 * inside.
	 */
	public int mId;

	/**
	 * 礼包类型
	 */
	public int type;

	/**
	 * 礼包名
	 */
	public String name;

	/**
	 * 礼包图片
	 */
	public String iconUrl;

	/**
	 * 礼包总个数
	 */
	public int sum;

	/**
	 * 礼包剩余个数
	 */
	public int surplus;

	/**
	 * 礼包状态
	 */
	public int state;

	/**
	 * 礼包开始时间
	 */
	public String startTime;

	/**
	 * 礼包领取时间
	 */
	public String gotTime;

	/**
	 * 礼包使用时间
	 */
	public String endTime;

	/**
	 * 礼包
	 */
	public String content;

	/**
	 * 礼包原始价值
	 */
	public int original;

	/**
	 * 礼包现价值
	 */
	public int current;

	/**
	 * 礼包使用方法
	 */
	public String declare;

	/**
	 * 礼包卡号
	 */
	public String number;

	/**
	 * 礼包使用说明
	 */
	public String note;

	/**
	 * 游戏所需积分
	 */
	public int score;

	/**
	 * 流水号
	 */
	public int flowId;
	
	/**
	 * 游戏信息
	 */
	public App gameInfo;
	
	/**
	 * 礼包的显示状态
	 */
	public int giftShowState;
	
	public boolean btnState;
}
