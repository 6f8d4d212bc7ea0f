/*
 * Holds a name and four integer figures about VIP purchases.
 */
package com.quavozo.app.api.impl.entity;

public class DiamondsVipInfo {

	public String realName;
	public int normalVipBuyMonth;
	public int houseStockNum;
	public int maxBuyNum;
	public int hasBuyNum;
	
}
