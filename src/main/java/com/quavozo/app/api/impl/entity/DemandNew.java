/*
 * Holds a short customer demand with location, contact and price fields, and formats its price
 * range and layout for display.
 */
package com.quavozo.app.api.impl.entity;

import com.quavozo.app.api.impl.ConstantValues;

public class DemandNew {
	public String  cityName;
	public String  districtName;
	public String  businessAreaName;
	public String  mobile;
	public String  logoUrl;
	public String  propertyType;
	public String  priceMax;
	public String  priceMin;
	public String  room;
	public String  trafficName;
	public String  houseType;
	public String  subwayStationName;
	public String  createTime;
	public String  userId;
	
	
	/**
	 * Follows the same rules as Demand.getPriceStr: both bounds must be non-null, ".00" is
	 * stripped, a zero on one side makes an under or over label, and propertyType "5" switches the
	 * unit to per square metre per day.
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
	 * Property types "4" and "5" use houseType; all other types use room.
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
}
