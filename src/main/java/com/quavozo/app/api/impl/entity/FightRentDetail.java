/*
 * Detail record of one shared-rent posting as returned by the API: the poster's profile, location,
 * counters and remark, plus nested lists of FightRentRoomDetail rooms and FightRentUser partners,
 * members and roomers. All fields are public and filled from outside. The only method is toString,
 * which reaches into the nested lists through their own toString.
 */
package com.quavozo.app.api.impl.entity;

import java.util.ArrayList;
import java.util.List;

public class FightRentDetail {

	public String userId;// 发布人id
	public String userName;
	public String headUrl;// 头像
	public String sex;
	public String age;
	public String profession;// 职业

	public String unionUserType;// 1:有房，2：找租客
	public String unionTypeName;// 类型
	public String title;

	public String addressId1;// 小区的id
	public String addressName1;// 小区的名字
	public String addressId2;// 商圈id
	public String addressName2;// 商圈名字
	public String cityId;// 城市Id
	public String cityName;// 城市名字

	/**
	 * Counters here are ints, whereas FightUser keeps the same counters as strings.
	 */
	public int clickCount;// 浏览次数
	public int commentCount;// 评论次数
	public String updateTime;// 刷新时间
	public String expirationTime;// 过去时间
	/**
	 * applyNum and joinNum are primitives, so a value never assigned reads as 0.
	 */
	public int applyNum; // 申请人数
	public int joinNum; // 加入人数

	public String					remark;	//详情
	/**
	 * Nested room entries; toString prints each one through FightRentRoomDetail.toString.
	 */
	public List<FightRentRoomDetail> houseList;
	public ArrayList<String>		userPhotos;						// 用户相册
	public List<FightRentUser> partners;		// 拼友资料
	public List<FightRentUser> memberUser;		// 组员
	public List<String> showLabs;			// 推荐标签

	// 已满
	public boolean isFull;
	// 解锁房间
	public List<FightRentUser> roomers;

	/**
	 * showLabs and roomers are left out of the string.
	 */
	@Override
	public String toString() {
		return "FightRentDetail [userId=" + userId + ", userName=" + userName + ", headUrl=" + headUrl + ", sex=" + sex + ", age=" + age + ", profession="
				+ profession + ", unionUserType=" + unionUserType + ", unionTypeName=" + unionTypeName + ", title=" + title + ", addressId1=" + addressId1
				+ ", addressName1=" + addressName1 + ", addressId2=" + addressId2 + ", addressName2=" + addressName2 + ", cityId=" + cityId + ", cityName="
				+ cityName + ", clickCount=" + clickCount + ", commentCount=" + commentCount + ", updateTime=" + updateTime + ", expirationTime="
				+ expirationTime + ", applyNum=" + applyNum + ", joinNum=" + joinNum + ", remark=" + remark + ", isFull=" + isFull + ", userPhotos=" + userPhotos
				+ ", partners=" + partners + ", memberUser=" + memberUser + ", houseList=" + houseList + "]";
	}

}
