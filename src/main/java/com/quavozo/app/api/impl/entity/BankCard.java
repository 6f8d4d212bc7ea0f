/*
 * Holds a user's bank card details and can show the card number masked.
 */
package com.quavozo.app.api.impl.entity;

public class BankCard {
	public String id;
	public String userId;
	public String cityName;
	public String realName;
	public String cityId;
	public String bankName;
	public String branchBankName;
	public String mobile;
	
	public String cardNumber;
	public int defaultBank;
	public String provinceId;
	public String provinceName;
	
	/**
	 * 获得伪装的卡号
	 * */
	public String getBankCardNum(){
		// Keeps the first six and last four characters around four asterisks, so
		// "6222021234567890" becomes "622202****7890"; cardNumber must be non-null with at least
		// six characters or substring throws.
		int len = cardNumber.length();
		return cardNumber.substring(0, 6) + "****" + cardNumber.substring(len - 4);
	}
	
	@Override
	public String toString() {
		return "BankCard [id=" + id + ", userId=" + userId + ", cityName=" + cityName + ", realName=" + realName + ", bankName=" + bankName + ", branchBankName="
				+ branchBankName + ", mobile=" + mobile + ", cardNumber=" + cardNumber + ", defaultBank=" + defaultBank + "]";
	}

}
