/*
 * Holds a VIP winner's mobile, display name and result text; toString prints all three fields.
 */
package com.quavozo.app.api.impl.entity;

/**
 * vip中奖用户展示信息、用户姓名及抽到券的结果等
 * 
 */
public class WinningUser {

	public String mobile;

	public String result;

	public String userName;

	@Override
	public String toString() {
		return "WinningUser [mobile=" + mobile + ", result=" + result
				+ ", userName=" + userName + "]";
	}

}
