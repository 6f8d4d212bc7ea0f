/*
 * Has the same field set as UserAccountSerialInfo, and its toString labels output with that
 * class's name, so log lines from the two types look alike.
 */
package com.quavozo.app.api.impl.entity;

public class UserKBlInfo {

	public String createTime;
	public String desc;
	public String logType;
	public String money;
	public boolean tag;
	/** 3 为未到账 其他为已到账 */
	public String type;
	/**
	 * toString includes userId but not tag.
	 */
	public String userId;

	@Override
	public String toString() {
		return "UserAccountSerialInfo [createTime=" + createTime + ", desc=" + desc + ", logType=" + logType + ", money=" + money + ", type="
				+ type + ", userId=" + userId + "]";
	}

}
