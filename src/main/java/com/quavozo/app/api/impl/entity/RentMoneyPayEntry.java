package com.quavozo.app.api.impl.entity;

public class RentMoneyPayEntry {
	/**
	 * All three values are doubles.
	 */
	public double num; // 劵值
	public double price; // 投资金额
	public double tikcet; // 代金券值

}
