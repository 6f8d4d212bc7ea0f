/*
 * Holds a payment result in three public fields: the input info, a merchant code and a merchant
 * id. toString prints all three on one line, and a null field prints as "null".
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.api.impl.entity.QMoneyPayResultInfo;

/**
 * 支付返回结果
 */
public class QMoneyPayResult {

	public QMoneyPayResultInfo inputInfo;
	public String merchantCode;
	public String merchantId;
	
	@Override
	public String toString() {
		return "QMoneyPayResult [inputInfo=" + inputInfo + ", merchantCode="
				+ merchantCode + ", merchantId=" + merchantId + "]";
	}
	
	
}
