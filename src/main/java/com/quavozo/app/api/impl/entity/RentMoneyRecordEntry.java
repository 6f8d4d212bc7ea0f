package com.quavozo.app.api.impl.entity;

/**
 * One purchase record with amount and rate stored as doubles; toString leaves out logoUrl, so that
 * field does not appear in logs.
 */
public class RentMoneyRecordEntry {

	public double amount;
	public String  createTime;
	public String houseId;
	public String mobile;
	public double rate;
	public String logoUrl;

	@Override
	public String toString() {
		return "RentMoneyRecordEntry [amount=" + amount + ", createTime="
				+ createTime + ", houseId=" + houseId + ", mobile=" + mobile
				+ ", rate=" + rate + "]";
	}

}
