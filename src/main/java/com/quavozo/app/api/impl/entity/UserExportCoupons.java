/*
 * Holds one money-draw record, with the user's identity, safe code, amount, receiving account type
 * and the matching payment-account or bank-and-region details. Two helpers format fields for
 * display: getAccountTypeName maps receiveType to a label, and getTime formats createTime through
 * DateUtil.
 */
package com.quavozo.app.api.impl.entity;

import com.quavozo.app.util.DateUtil;

public class UserExportCoupons {

	/** 用户id */
	public String userId;
	/** 用户名 */
	public String userName;
	/** 手机号 */
	public String mobile;
	/** 安全码 */
	public String safeCode;
	/** 提取金额 */
	public String drawMoney;
	/** 账户类型：0-支付宝， 1-银行, 2-快有家账户 */
	public int receiveType;
	/** 真实姓名 */
	public String realName;
	/** 支付宝 */
	public String alipayAccount;
	/** 城市ID */
	public String cityId;
	/** 城市名称 */
	public String cityName;
	/** 省份ID */
	public String provinceId;
	/** 省份名称 */
	public String provinceName;
	/** 银行名称 */
	public String bankName;
	/** 支行名称 */
	public String branchBankName;
	/** 银行卡号 */
	public String cardNumber;
	/** 备注 */
	public String desc;
	/** 创建时间 */
	public String createTime;

	/**
	 * receiveType 0, 1 and 2 map to labels, and anything else returns an empty string. An unset
	 * record has receiveType 0 by default, so it reads as the first label.
	 */
	public String getAccountTypeName() {
		String accountName = "";
		if (receiveType == 0) {
			accountName = "支付宝";
		} else if (receiveType == 1) {
			accountName = "银行卡";
		} else if (receiveType == 2) {
			accountName = "快有家账户";
		}
		return accountName;
	}

	/**
	 * Passes createTime unchanged to DateUtil.strFormatTimeStr, so the output format is whatever
	 * that helper produces.
	 */
	public String getTime(){
		return  DateUtil.strFormatTimeStr(createTime);
	}

	@Override
	public String toString() {
		// Leaves createTime out of the string.
		return "UserExportCoupons [userId=" + userId + ", userName=" + userName + ", mobile=" + mobile + ", safeCode=" + safeCode + ", drawMoney="
				+ drawMoney + ", receiveType=" + receiveType + ", realName=" + realName + ", alipayAccount=" + alipayAccount + ", cityId=" + cityId
				+ ", cityName=" + cityName + ", provinceId=" + provinceId + ", provinceName=" + provinceName + ", bankName=" + bankName
				+ ", branchBankName=" + branchBankName + ", cardNumber=" + cardNumber + ", desc=" + desc + "]";
	}

}
