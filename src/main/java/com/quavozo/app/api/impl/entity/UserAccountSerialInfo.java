/*
 * Describes one account log entry: time, description, types, money and userId as strings, plus a
 * boolean tag that toString leaves out.
 */
package com.quavozo.app.api.impl.entity;

public class UserAccountSerialInfo {

	public String createTime;
	public String desc;
	public String logType;
	public String money;
	public boolean tag;
	public String type;
	public String userId;

	@Override
	public String toString() {
		return "UserAccountSerialInfo [createTime=" + createTime + ", desc=" + desc + ", logType=" + logType + ", money=" + money + ", type="
				+ type + ", userId=" + userId + "]";
	}

}
