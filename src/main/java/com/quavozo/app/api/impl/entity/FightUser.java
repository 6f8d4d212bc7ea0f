/*
 * Flat record of one shared-rent group posting as listed by the API: poster, location, counters,
 * audit state and a few fields of the latest demand. It has no logic besides toString.
 */
package com.quavozo.app.api.impl.entity;

/**凑房团对象
 */
public class FightUser{

	public String addressId1;		//小区的id
	public String addressId2; 	//商圈id
	public String addressName1;    //小区的名字
	public String addressName2;  //商圈名字
	public String addressType;
	public String auditType;
	public String cityId;        //城市Id
	public String cityName;     //城市名字
	/**
	 * clickCount, commentCount, roomNum and applyNum are strings here, unlike the int counters in
	 * FightRentDetail, so numeric use needs parsing.
	 */
	public String clickCount;   //浏览次数
	public String commentCount;   //评论次数
	public String createTime;     //创建时间
	public String expirationTime; //过去时间
	public String ful;   //地址描述符号
	public String id;      //发布Id
	public String remark;		//评论
	public String title;		//标题
	public String unionType;		//团购类型   1合租，2整租，3女生专享
	public String unionUserType;	//1:有房，2：找租客
	public String unionSex;
	public String updateTime;       //更新时间
	public String userId;	  	   //房主或租客的Id
	public String village;        //小区地址描述
	public String roomNum;		//房间数
	public String reason;	 	  //拒绝原因
	public String headUrl;    //头像地址
	public String userName;
	public String sex;	     //性别
	public String applyNum;			// 申请人数
	/**
	 * isFull, manNum, woManNum and matchHouseNum are primitives, so a value never assigned reads
	 * as false or 0.
	 */
	public boolean isFull; // 是否满了
	public int manNum;
	public int woManNum;
	public int matchHouseNum;
	
	//最近的团购
	public String demandId;  //需求id
	public String rentMoney; //预算（出价）
	/**
	 * peoples is an int here, while FightUserParent keeps it as a String.
	 */
	public int peoples;   //住房人数
	public String currentTime;  //当前系统时间

	
	/**
	 * Not printed: unionSex, headUrl, userName, sex, applyNum, isFull, matchHouseNum, demandId and
	 * currentTime.
	 */
	@Override
	public String toString() {
		return "FightUser [addressId1=" + addressId1 + ", addressId2=" + addressId2 + ", addressName1=" + addressName1 + ", addressName2=" + addressName2
				+ ", addressType=" + addressType + ", auditType=" + auditType + ", cityId=" + cityId + ", cityName=" + cityName + ", clickCount=" + clickCount
				+ ", commentCount=" + commentCount + ", createTime=" + createTime + ", expirationTime=" + expirationTime + ", ful=" + ful + ", id=" + id
				+ ", remark=" + remark + ", title=" + title + ", unionType=" + unionType + ", unionUserType=" + unionUserType + ", updateTime=" + updateTime
				+ ", userId=" + userId + ", village=" + village + ", roomNum=" + roomNum + ", reason=" + reason + ", peoples=" + peoples + ", manNum=" + manNum
				+ ", woManNum=" + woManNum + ", rentMoney=" + rentMoney + "]";
	}
}
