/*
 * Describes a dwelling layout as twelve parallel pairs of string fields, each an id beside its
 * display text. The pairs cover rooms, halls, toilets, kitchens, balconies, area, orientation,
 * floors, and house and building types. No code links the two halves of a pair, so whoever fills
 * the id must also fill the matching text. toString prints every pair except bsAllFloarId and
 * bsAllFloarText.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleHouseRoomType {

	/** 室 */
	public String roomId;
	public String roomText;
	/** 厅 */
	public String hallId;
	public String hallText;
	/** 卫 */
	public String toiletId;
	public String toiletText;
	/** 厨 */
	public String kitchenId;
	public String kitchenText;
	/** 阳台 */
	public String balconyId;
	public String balconyText;
	/** 建筑面积 */
	public String buildingAreaId;
	public String buildingAreaText;
	/** 朝向 */
	public String orientationId;
	public String orientationText;
	/** 所在楼层 */
	public String floarId;
	public String floarText;
	/** 所有楼层 */
	public String allFloarId;
	public String allFloarText;
	/** 房屋类型 */
	public String houseTypeId;
	public String houseTypeText;
	/** 建筑类型 */
	public String buildingTypeId;
	public String buildingTypeText;
	/**
	 * This pair is absent from toString, so it never shows in logged output.
	 */
	public String bsAllFloarId;
	public String bsAllFloarText;

	@Override
	public String toString() {
		// Concatenates eleven id/text pairs in declaration order; unset fields print as "null".
		return "SimpleHouseRoomType [roomId=" + roomId + ", roomText=" + roomText + ", hallId=" + hallId + ", hallText=" + hallText
				+ ", toiletId=" + toiletId + ", toiletText=" + toiletText + ", kitchenId=" + kitchenId + ", kitchenText=" + kitchenText
				+ ", balconyId=" + balconyId + ", balconyText=" + balconyText + ", buildingAreaId=" + buildingAreaId + ", buildingAreaText="
				+ buildingAreaText + ", orientationId=" + orientationId + ", orientationText=" + orientationText + ", floarId=" + floarId
				+ ", floarText=" + floarText + ", allFloarId=" + allFloarId + ", allFloarText=" + allFloarText + ", houseTypeId=" + houseTypeId
				+ ", houseTypeText=" + houseTypeText + ", buildingTypeId=" + buildingTypeId + ", buildingTypeText=" + buildingTypeText + "]";
	}

}
