/*
 * Holds a user's balances as strings (current money, kBMoney, coupon money and amount) keyed by
 * userId. toString prints all of them except amount.
 */
package com.quavozo.app.api.impl.entity;

public class UserAccountInfo {

	public String currentMoney;
	/** 快币 */
	public String kBMoney;
	/**代金券*/
	public String couponMoney;
	/** 用户id */
	public String userId;
	
	/** 储蓄金 */
	public String amount;

	@Override
	public String toString() {
		return "UserAccountInfo [currentMoney=" + currentMoney + ", kBMoney=" + kBMoney + ", couponMoney=" + couponMoney + ", userId=" + userId
				+ "]";
	}

}
