/*
 * Links a house-viewing record (service number, int state, houseId and createTime) to a House
 * object. state is an int, so an unset record reads 0, the first listed state. toString includes
 * the House through its own toString.
 */
package com.quavozo.app.api.impl.entity;

public class UserLookHouseEntity {

	/**
	 * 看房服务号
	 */
	public String serviceNum;
	/**
	 * 看房状态 0 待看房 , 1已看房 ,2已取消 ,3已过期
	 */
	public int state;
	/**
	 * 房源id
	 */
	public String houseId;
	/**
	 * Kept as a string; no parsing happens here.
	 */
	public String createTime;
	/**
	 * Null until assigned; houseId is not checked against it.
	 */
	public House houseInfo;

	@Override
	public String toString() {
		return "UserLookHouseEntity [serviceNum=" + serviceNum + ", state=" + state + ", houseId=" + houseId + ", createTime=" + createTime
				+ ", houseInfo=" + houseInfo + "]";
	}

}
