package com.quavozo.app.api.impl.entity;

/**
 * Flat record that uses ints for counts and flags, floats for incomeMoney and rate, and strings
 * for times, with a toString covering all thirteen fields. As floats, rate and incomeMoney keep
 * only about seven significant digits.
 */
public class RentMoneyListInfo {

	public int isEnd;
	public int amount;
	public float incomeMoney;
	public int months;
	public int type;
	public float rate;
	public String pictureUrl;
	public String createTime;
	public String endTime;
	public String title;
	public String houseId;
	public int totals;
	public String buyId;

	@Override
	public String toString() {
		return "RentMoneyListInfo [isEnd=" + isEnd + ", amount=" + amount
				+ ", incomeMoney=" + incomeMoney + ", months=" + months
				+ ", type=" + type + ", rate=" + rate + ", pictureUrl="
				+ pictureUrl + ", createTime=" + createTime + ", endTime="
				+ endTime + ", title=" + title + ", houseId=" + houseId
				+ ", totals=" + totals + ", buyId=" + buyId + "]";
	}

}
