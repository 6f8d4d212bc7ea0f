/*
 * Holds three daily counts as ints, each 0 until assigned.
 */
package com.quavozo.app.api.impl.entity;

 public class TenantMainEntry {

	/** 当天电脑端订阅的vip租客数 */
	public int todayVipNum;
	
	/** 当天新增房源数 */
	public int todayHouseNum;
	
	/** 当天新增房东加入数 */
	public int todayJoinNum;

}
