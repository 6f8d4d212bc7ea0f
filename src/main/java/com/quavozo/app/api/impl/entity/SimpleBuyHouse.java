/*
 * Groups purchase filter and contact fields with no behaviour. Ranges are min/max string pairs and
 * selections sit as ids beside their text. Callers fill and read the public fields directly.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleBuyHouse {

	public String orderNo;

	public String towardsId;
	public String dNameId;
	public String priceMin;
	public String priceMax;
	public String roomId;
	public String areaMin;
	public String areaMax;
	public String sumPrice;

	/** 商圈id */
	public String businessId, towards, dName, price, room, type, cityName, propertyTypeId, businessName,
			propertyType;

	/**
	 * Boxed, so these stay null until assigned, unlike the int fields below, which default to 0.
	 */
	public Integer trafficId, subwayLineId;
	public String roomerName, roomerPhone, trafficName, subwayLineName;
	public int gender, job, member;

}
