/*
 * Carries an order outcome: a success flag, order number, price, contact and agent fields, and int
 * counters that default to 0.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleOrderNoResult {

	public boolean result;
	public String orderNo;
	public String price;
	public String mobile;
	public String demandId;
	public String agentName;
	public int recommendResult;
	public int totalSeeNum;
	/** 支付状态 */
	public Boolean isPay;

	@Override
	public String toString() {
		// Prints only result and orderNo; the other fields stay out of log output.
		return "SimpleOrderNoResult [result=" + result + ", orderNo=" + orderNo + "]";
	}

}
