package com.quavozo.app.api.impl.entity;

/**
 * Data holder for one order-grab record; every value, amount and time included, is kept as text as
 * received.
 */
public class LandMoneyFY {	
	public String logoUrl;// 头像
	public String name; // 姓名
	public String title; //称号 
	public String mobile; // 手机
	public String amount; // 抢单金额
	public String createTime; // 抢单时间
	public String typeDesc; // 类型描述
	}
