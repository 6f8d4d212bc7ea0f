package com.quavozo.app.api.impl.entity;

/**
 * Viewing quota, with isSVip as a 0/1 flag, and the house itself (houseInfo).
 */
public class DDHouseDetail {
	//0：不是sVip，1：是sVip
	public int isSVip;
	//今日查看总次数
	public int todayRemainSeeNum;
	//SVIP本月剩余次数
	public int remainNum;
	//房源详情
	public House houseInfo;
}
