/*
 * Holds one voucher's number, password, amount, draw time, card type and tracking number, all
 * strings except the int cardType; toString prints all six.
 */
package com.quavozo.app.api.impl.entity;

public class UserVipVouchers {
	/**
	 * 代金券ID
	 */
	public String ticketNum;
	/**
	 * 卡密
	 */
	public String ticketPsw;
	
	/**
	 * 金额
	 */
	public String amount;
	/**
	 * 抽奖时间
	 */
	public String drawTime;
	
	/**
	 * 卡券类型
	 */
	public int cardType;
	
	/**
	 * 快递单号
	 */
	public String expressNumber;

	@Override
	public String toString() {
		return "UserVipVouchers [ticketNum=" + ticketNum + ", ticketPsw=" + ticketPsw
				+ ", amount=" + amount + ", drawTime=" + drawTime + ", cardType=" + cardType
				+ ", expressNumber=" + expressNumber + "]";
	}

}
