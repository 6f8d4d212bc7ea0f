/*
 * Serializable profile of one partner, member or roomer in a shared-rent posting, used in the
 * FightRentDetail and FightRentWrapModel lists.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class FightRentUser implements Serializable {

	public String userId;
	public String headUrl;
	public String userName;
	public String sex;
	/**
	 * peoples is a String here but an int in FightRentRoomDetail.
	 */
	public String peoples;
	public String remark;
	public String createTime;
	public String rentMoney;
	public String guid;
	public
	List<RentKindNext>		roomieTagList;			// 标签
	public int pictureNum;
	public String roommateLabel;

	/**
	 * Prints all twelve fields, including roomieTagList through its elements' toString.
	 */
	@Override
	public String toString() {
		return "FightRentUser [userId=" + userId + ", headUrl=" + headUrl + ", userName=" + userName + ", sex=" + sex + ", peoples="
				+ peoples + ", remark=" + remark + ", createTime=" + createTime + ", rentMoney=" + rentMoney + ", guid="
				+ guid + ", pictureNum=" + pictureNum + ", roommateLabel=" + roommateLabel + ", roomieTagList=" + roomieTagList + "]";
	}
}
