/*
 * Describes one activity a user joined, with its id, name, state codes, type, price, description,
 * detail URL, picture and creation time. The state codes are held as strings, so compare them with
 * "0" or "1" rather than with numbers.
 */
package com.quavozo.app.api.impl.entity;

public class UserJoinActivityDetail {

	/**
	 * 报名活动Id
	 */
	public String activityId;
	/**
	 * No code here derives this from activityId; both are set independently.
	 */
	public String activityName;
	/**
	 * 活动状态 0=活动已结束或即将开始 1=正在进行
	 */
	public String activityState;
	/**
	 * 领奖状态 0=未领奖 1=领奖成功 2=奖品已发完
	 */
	public String awardState;
	/**
	 * Plain strings with no mapping here, unlike the documented state codes.
	 */
	public String activityType;
	public String price;
	/**
	 * 活动描述
	 */
	public String activityDesc;
	/**
	 * 详情url
	 */
	public String detailUrl;

	/**
	 * 活动图片
	 */
	public String activityPic;
	/**
	 * 创建时间
	 */
	public String createTime;

	@Override
	public String toString() {
		// Prints every field, so a null field shows as "null".
		return "UserJoinActivityDetail [activityId=" + activityId + ", activityName=" + activityName + ", activityState=" + activityState
				+ ", activityType=" + activityType + ", awardState=" + awardState + ", price=" + price + ", activityDesc=" + activityDesc
				+ ", detailUrl=" + detailUrl + ", activityPic=" + activityPic + ", createTime=" + createTime + "]";
	}

}
