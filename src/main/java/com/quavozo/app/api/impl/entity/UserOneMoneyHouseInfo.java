/*
 * Carries one house entry returned for a user, with purchase, rental-month and payment-record
 * fields. It formats the rent total and each payment line for display.
 */
package com.quavozo.app.api.impl.entity;

import com.quavozo.app.util.DateUtil;

import java.util.Date;
import java.util.List;

public class UserOneMoneyHouseInfo {

	public long luckNum;
	public int sailNum;
	public int prizeNum;
	public long prizeTime;
	public String luckUserId;
	public String luckUserMobile;

	public float quotedPrice;
	public int totalNum;
	public int totalJoin;
	public long remainSecond;
	public int audit;
	public String pictureUrl;
	public int userId;
	public int periodId;
	public String mobile;
	public String buyId;
	public String houseId;
	public String title;
	public String state;

	public boolean isShowDetail = false;
	public String num;
	public boolean hasComment;
	public boolean hasComplain;

	public int rentMonth;
	public int hasApplyRentMonth;
	public int isCanDelay;

	public List<PayTimeEntry> payTimes;

	public String getHousePrice() {
		// The float product is floored. For example, quotedPrice 1500.5 and rentMonth 3 give
		// 4501.5, so the result is "4501元(3个月)"; rentMonth 0 gives "0元(0个月)".
		int mPrice = (int) Math.floor(quotedPrice * rentMonth);
		return mPrice + "元(" + rentMonth + "个月)";
	}

	public class PayTimeEntry {
		public double price;
		public long date;

		public String getStr() {
			// The date is read as epoch milliseconds, and the int cast drops any fraction of
			// price, so 2999.9 prints as 2999.
			String payStr = DateUtil.format(new Date(date)) + "   支付房东房租" + (int) price + "元 \n\n";
			return payStr;
		}
	}

}
