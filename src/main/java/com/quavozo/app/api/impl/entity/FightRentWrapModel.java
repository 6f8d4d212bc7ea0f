/*
 * Bundles a shared-rent posting's header fields with its room list and roommate list, reusing
 * FightRentRoomDetail and FightRentUser.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class FightRentWrapModel {
	public String userId;
	public String title;
	public String cityId;
	public String cityName;
	public String villageId;
	public String unionType;
	public String remark;
	public String unionUserType;
	public String village;
	public String guid;
	public List<FightRentRoomDetail> rentHouseListInfo;
	public List<FightRentUser> rentRoommateListInfo;

}
