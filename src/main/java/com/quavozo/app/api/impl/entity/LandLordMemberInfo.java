package com.quavozo.app.api.impl.entity;

/**
 * Plain data holder for a landlord's member quota; all fields are public and default to zero or
 * null when the source omits them.
 */
public class LandLordMemberInfo {
	public int maxBuyNum;//房东可购买人头数量
	public int hasBuyNum;//房东已购买人头数量
	public int houseStockNum;//房东房子的库存
	public int normalVipBuyMonth;//房东普通购买vip的月份数量
	public String realName;//房东真实姓名
}
