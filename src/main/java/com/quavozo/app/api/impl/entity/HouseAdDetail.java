/*
 * Holds one house advertisement's settings: city, dinstinctId and subway selections, room count,
 * price range, target page and slot.
 */
package com.quavozo.app.api.impl.entity;

public class HouseAdDetail {
	public String	cityId;			//用户选择的城市
	public String	cityName;
	public String	dinstinctId;
	public String	distinctName;
	public String	subwayId;
	public String	subwayName;
	/**
	 * room is an int, so a value never assigned reads as 0.
	 */
	public int		room;
	public String	priceRange;		//价格范围
	public int		itemPosition;	//地址  1.跳转主页  2.房源列表  3.地铁找房
	public int		position;		//房源推荐的位置
	public String	date;			//广告投放的时长
	public int		index;

	/**
	 * Prints all twelve fields, though not in declaration order.
	 */
	@Override
	public String toString() {
		return "HouseAdDetail [cityId=" + cityId + ", cityName=" + cityName + ", date=" + date + ", dinstinctId=" + dinstinctId + ", distinctName="
				+ distinctName + ", index=" + index + ", itemPosition=" + itemPosition + ", position=" + position + ", room=" + room + ", subwayId="
				+ subwayId + ", subwayName=" + subwayName + ", priceRange=" + priceRange + "]";
	}
}
