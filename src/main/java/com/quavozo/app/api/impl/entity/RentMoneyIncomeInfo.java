package com.quavozo.app.api.impl.entity;

public class RentMoneyIncomeInfo {

	/**
	 * payDate (string): 打款日 ,
	 * month (integer): 当前期数 ,
	 * rate (number): 利率 ,
	 * totalMoney (integer): 本金 ,
	 * totalInterest (number): 收益
	 */

	public String payDate;
	/**
	 * Fields mirror the payload in the comment above; rate and totalInterest are float, so
	 * fractional values lose precision.
	 */
	public int month;
	public float rate;
	public int totalMoney;
	public float totalInterest;

	@Override
	public String toString() {
		return "RentMoneyIncomeInfo [payDate=" + payDate + ", month=" + month
				+ ", rate=" + rate + ", totalMoney=" + totalMoney
				+ ", totalInterest=" + totalInterest + "]";
	}

	

}
