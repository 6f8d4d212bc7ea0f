/*
 * Carries a server outcome as a string, along with order, payment-amount, ticket and gift fields.
 * isTrue reads that outcome. price starts as an empty string rather than null, and the int
 * counters start at 0.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleResult {

	public String result;
	public String houseId;
	public String orderNo;
	public String url;
	public int shouldPayAmount;
	public int realPayAmount;
	/** 快有家券单价 */
	public String price = "";
	/** 钻石会员抵用券数量 */
	public String vipATicktNum;
	/** 钻石会员房修券数量 */
	public String vipPubHouseTicktNum;
	public int currentGift;
	public int monthOfStock;
	public String ticketPwd;
	public int giftStockNum;
	
	/**
	 * 优惠券批量赠送 
	 */
	public int giftCard;

	/**
	 * Case-insensitive, so "TRUE" or "True" counts. A null result, or any other text such as "1",
	 * yields false.
	 */
	public boolean isTrue() {
		return "true".equalsIgnoreCase(result);
	}

	@Override
	public String toString() {
		// Leaves out giftStockNum and giftCard.
		return "SimpleResult [result=" + result + ", houseId=" + houseId + ", orderNo=" + orderNo + ", url=" + url + ", shouldPayAmount="
				+ shouldPayAmount + ", realPayAmount=" + realPayAmount + ", price=" + price + ", vipATicktNum=" + vipATicktNum
				+ ", vipPubHouseTicktNum=" + vipPubHouseTicktNum + ", currentGift=" + currentGift + ", monthOfStock=" + monthOfStock
				+ ", ticketPwd=" + ticketPwd + "]";
	}
}
