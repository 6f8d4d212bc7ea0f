/*
 * Wraps a user's list of houses with its total and free-top counters; toString prints every field
 * except freeHouseNum.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class UserPublishHouse {

	/**
	 * 房源列表
	 */
	public List<House> list;
	/**
	 * 出租房源的总数
	 */
	public String sum;
	/**
	 * 剩余免费置顶次数
	 */
	public int topNum;
	/**
	 * 下次免费置顶的时间
	 */
	public String endTime;
	public int freeHouseNum;

	@Override
	public String toString() {
		return "UserPublishHouse [list=" + list + ", sum=" + sum + ", topNum=" + topNum + ", endTime=" + endTime + "]";
	}

}
