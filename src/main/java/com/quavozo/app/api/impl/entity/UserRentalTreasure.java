/*
 * Plain holder of twelve public fields with no behavior beyond toString, which prints all twelve
 * in declaration order. amount is an int, income a double and rate a float, so callers format each
 * separately.
 */
package com.quavozo.app.api.impl.entity;

public class UserRentalTreasure {
	public int amount;
	public double income;
	public String createTime;
	public String nextCreateTime;
	public String mobile;
	public int month;
	public String showPayDate;
	public int state;
	public String periodId;
	public float rate;
	public int totals;
	public int days;
	@Override
	public String toString() {
		return "UserRentalTreasure [amount=" + amount + ", income=" + income + ", createTime="
				+ createTime + ", nextCreateTime=" + nextCreateTime + ", mobile=" + mobile + ", month="
				+ month + ", showPayDate=" + showPayDate + ", state=" + state + ", periodId=" + periodId
				+ ", rate=" + rate + ", totals=" + totals + ", days=" + days + "]";
	}

}
