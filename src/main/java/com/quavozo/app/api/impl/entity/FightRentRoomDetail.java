/*
 * Serializable description of one room in a shared-rent posting, with its tags and pictures.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
 * fields makes earlier serialized copies unreadable. Elements of tagList and pictureList must be
 * serializable too.
 */
public class FightRentRoomDetail implements Serializable {

	public String houseLabel;	// 描述
	public String houseArea;	// 面积
	public String rentMoney;	// 租金
	public String remark;		// 评论
	public List<RentKindNext> tagList;			// 标签
	public ArrayList<Picture> pictureList;		// 相册的列表
	public int pictureNum;//相册个数
	public int sex;	// 我的性别 0 为保密1 为男，2 为女
	public String guid; // 独立id
	public int peoples;
	
	
	@Override
	public String toString() {
		return "FightRentRoomDetail [houseLabel=" + houseLabel + ", houseArea=" + houseArea + ", rentMoney=" + rentMoney + ", remark=" + remark
				+ ", pictureList=" + pictureList + ",sex=" + sex + "]";
	}
}
