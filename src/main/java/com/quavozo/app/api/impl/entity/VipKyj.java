/*
 * Holds a user's VIP purchase state, server and VIP times, and payout dates, and derives from them
 * which VIP screen variant to show.
 */
package com.quavozo.app.api.impl.entity;

import com.quavozo.app.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VipKyj {
	// 已购股份
	public String hasBuyNum;
	// 最大可购股份
	public String maxBuyNum;
	// 用户姓名
	public String realName;
	// 股份时长
	public int normalVipBuyMonth;
	/**
	 * 说明
	 */
	public String serviceList;
	public float money;

	public float useMoney;

	/**
	 * 当前服务器时间
	 */
	public long currentTime;

	/**
	 * vip到期时间
	 */
	public long vipEndTime;

	/**
	 * vip起始时间
	 */
	public long vipStartTime;

	public boolean isFirstBuy;

	public boolean isCanContinueBuyVip = true;

	// 分红时间list
	public List<String> returnTimes;
	// 下次房租分红时间
	public String vipReturnTime;
	// 上次房租分红时间
	public String realReturnTime;
	// 上次房租分红金额
	public String returnMoney;

	@Override
	public String toString() {
		// Omits isFirstBuy, isCanContinueBuyVip and the payout date fields.
		return "VipKyj [hasBuyNum=" + hasBuyNum + ", maxBuyNum=" + maxBuyNum + ", realName=" + realName
				+ ", normalVipBuyMonth=" + normalVipBuyMonth + ", serviceList=" + serviceList + ", money=" + money
				+ ", useMoney=" + useMoney + ", currentTime=" + currentTime + ", vipEndTime=" + vipEndTime
				+ ", vipStartTime=" + vipStartTime + "]";
	}

	/**
	 * @desc vip界面显示类型
	 * @return 显示类型 0 到 5
	 */
	public int getVipStatusType() {
		// Checks run in a fixed order and the first match wins. The result is 5 when further
		// purchase is disallowed, and 0 when isFirstBuy is false. It is 4 only once currentTime is
		// strictly past vipEndTime, so equal times count as not expired. With payout dates
		// present, it is 2 or 3 by comparing now with one month after vipStartTime; otherwise it
		// is 1. Example: both flags true, not expired and returnTimes empty gives 1.
		int type = 0;
		if (!isCanContinueBuyVip) {
			type = 5;
		} else if (!isFirstBuy) {
			type = 0;
		} else if (currentTime - vipEndTime > 0) {
			type = 4;
		} else if (returnTimes != null && returnTimes.size() > 0) {
			Date endDay = DateUtil.add(new Date(vipStartTime), Calendar.MONTH, 1);
			Date now = new Date(currentTime);
			if (DateUtil.CompareDate(now, endDay) == -1) {
				type = 2;
			} else {
				type = 3;
			}
		} else {
			type = 1;
		}

		return type;
	}

}
