/*
 * Holds one customer housing demand as returned by the server, mostly as strings, and formats its
 * codes into display text: floor, price range, area range, layout, property type and rent time.
 * Each getter reads only this object's fields, except the layout getters, which look names up
 * through ConstantValues.
 */
package com.quavozo.app.api.impl.entity;

import com.quavozo.app.api.impl.ConstantValues;

import java.util.List;

import support.vx.util.EmptyUtil;

// 客户需求
public class Demand {
	public String businessId;
	public String cityName;
	public String createTime;
	public String districtId;
	public String districtName;
	public String id;
	public String propertyType;
	public String remark;
	public String room;
	public String roomerName;
	public String type;
	public String priceMax;
	public String priceMin;
	public String bidStatus;   // 接受报价状态：0-待响应，1-拒绝报价，2-接收报价
	public String businessName;
	public List<House> matchedHouseList;
	public Integer subwayLineId;
	public String subwayLineName;
	public String trafficName;
	public Integer trafficId;
	public String roomerPhone;
	public String houseId;
	public House houseInfo;
	public String tag;
	public String towards;
	
	public String bargainAgentId;//收藏房源时推荐房源，用户要委托这个经济人看房
	
	public String securityApply;//是否需要申请安保 0：不需要 1：需要
	
	public agentInfo agentInfo;
	
	public String recommendType;  // 推荐套数
	
	public int isClose;
	
	public boolean displayCheck;
	
	public int curShowPos;//当前显示的item的位置
	
	public String floor;  // 楼层
	
	public String sincerityQuantity;  // 诚意数
	
	public String houseType;  // 户型
	
	
	public String rentType;
	public int rentTime;
	public String useForOffice;
	public String areaMin;
	public String areaMax;
	public String recommendState;
	public int isComplain;
	public boolean hasComment;
	public String isOpenSign;
	public boolean hasApplySecurity;
	public boolean hasOpenSign;
	
	/**
	 * A non-static inner class, so each instance is tied to an enclosing Demand; it holds the
	 * agent's name and mobile.
	 */
	public class agentInfo{
		public String realName;
		public String mobile;
	}
	
	/**
	 * Codes "0" to "3" map to no limit and to floors one to three; any other value, null included,
	 * gives the above-three label.
	 */
	public String getFloorStr(){
		String floor ;
		if  ("0".equals(this.floor)) {
			floor = "不限";
		} else if ("1".equals(this.floor)) {
			floor = "一层";
		} else if ("2".equals(this.floor)) {
			floor = "二层";
		} else if ("3".equals(this.floor)) {
			floor = "三层";
		} else {
			floor = "三层以上";
		}
		return floor;
	}
	
	/**
	 * priceMin and priceMax must be non-null. Stripping ".00" lets "0.00" compare equal to "0",
	 * and a zero on one side turns the range into an under or over label. Example: "1500.00" and
	 * "3000.00" give "1500-3000元/月", and with propertyType "5" the per-month unit becomes per
	 * square metre per day.
	 */
	public String getPriceStr(){
		
		String pMin = priceMin.replace(".00", "");
		String pMax = priceMax.replace(".00", "");
		
		String priceStr = pMin + "-" + pMax + "元/月";
		if ("0".equals(pMin) && "0".equals(pMax)) {
			priceStr = "不限";
		} else if ("0".equals(pMin) && !"0".equals(pMax)) {
			priceStr = pMax + "元以下";
		} else if (!"0".equals(pMin) && "0".equals(pMax)) {
			priceStr = pMin + "元以上";
		}
		if("5".equals(propertyType)){
			if(priceStr.endsWith("元/月")){
				priceStr = priceStr.replace("元/月", "元/㎡/天");
			}else if(priceStr.endsWith("元以下")){
				priceStr = priceStr.replace("元以下", "元以下/㎡/天");
			}else if(priceStr.endsWith("元以上")){
				priceStr = priceStr.replace("元以上", "元以上/㎡/天");
			}
		}
		return priceStr;
	}
	
	/**
	 * Property types "4" and "5" name the layout from houseType; all other types name it from
	 * room.
	 */
	public String getHuXingStr(){
		String huxing;
		if ("4".equals(this.propertyType) || "5".equals(this.propertyType)) {
			huxing = ConstantValues.getHouseType(houseType);
		} else {
			huxing = ConstantValues.getRoomName(this.room);
		}
		return huxing;
	}
	
	/**
	 * An empty areaMin returns an empty string at once; otherwise areaMax must be non-null. Zero
	 * bounds follow the same rules as the price, with ㎡ as the unit.
	 */
	public String getAreaStr(){
		String areaStr = "";
		if(EmptyUtil.isEmpty(areaMin)){
			return areaStr;
		}
		String aMin = areaMin.replace(".00", "");
		String aMax = areaMax.replace(".00", "");
		
		areaStr = aMin + "-" + aMax + "㎡";
		if ("0".equals(aMin) && "0".equals(aMax)) {
			areaStr = "不限";
		} else if ("0".equals(aMin) && !"0".equals(aMax)) {
			areaStr = aMax + "㎡以下";
		} else if (!"0".equals(aMin) && "0".equals(aMax)) {
			areaStr = aMin + "㎡以上";
		}
		
		return areaStr;
		
	}
	
	/**
	 * Unknown or null codes fall back to the same label as "1".
	 */
	public String getPropertyTypeStr(){
		String propertyTypeStr;
		if ("1".equals(this.propertyType)) {
			propertyTypeStr = "住宅";
		} else if ("2".equals(this.propertyType)) {
			propertyTypeStr = "公寓";
		} else if ("3".equals(this.propertyType)) {
			propertyTypeStr = "别墅";
		} else if ("4".equals(this.propertyType)) {
			propertyTypeStr = "商铺";
		} else if ("5".equals(this.propertyType)) {
			propertyTypeStr = "写字楼";
		} else {
			propertyTypeStr = "住宅";
		}
		return propertyTypeStr;
	}
	/**
	 * Only 2, 3 and 4 have labels; 0 and every other value show no limit.
	 */
	public String getRentTime(){
		String rentTimeStr = "";
		if(rentTime == 2){
			rentTimeStr = "一周内";
		}else if(rentTime == 3){
			rentTimeStr = "一月内";
		}else if(rentTime == 4){
			rentTimeStr = "一个月以上";
		}else{
			rentTimeStr = "不限";
		}
		return rentTimeStr;
	}
	/**
	 * Unlike getHuXingStr, this also covers type "3", and it returns an empty string for types 1
	 * and 2 and for any other value.
	 */
	public String getHouseType(){
		if("3".equals(propertyType) || "4".equals(propertyType) || "5".equals(propertyType)){
			return ConstantValues.getHouseType(houseType);
		}
		return "";
	}
	
	/**
	 * Always returns an empty string.
	 */
	public String getArea(){
		return "";
	}
}
