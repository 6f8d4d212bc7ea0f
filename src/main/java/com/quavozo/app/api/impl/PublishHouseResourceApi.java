/*
 * Collects the details of a house listing as strings and turns them into the content of a request
 * built on ApiRequestSocketUiCallback with request code 3013. Callers fill the fields through the
 * setters. buildContent then copies every field into a new map under its request key, with four
 * fields sent under other key names. parseResponse uses Gson to read the reply JSON into an
 * ApiResponse.Entity of SimpleResult. The fields are the only state, and buildContent reads their
 * current values, so a value set after a map was built is not in that map.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 发布房源资源接口
 */

public class PublishHouseResourceApi extends ApiRequestSocketUiCallback<SimpleResult> {

	/**
	 * Fixes the request code at 3013 and passes it to the base constructor with the Available. No
	 * field is set here, so every property stays null until its setter is called.
	 */
	public PublishHouseResourceApi(Available available) {
		super(3013, available);
	}

	/**
	 * Each field here is a String, including floors, areas, prices, coordinates and flags. The
	 * class never parses, formats or range-checks any of them, so the caller must supply text in
	 * the form the receiver expects.
	 */
	private String houseId;
	/**
	 * Sent under the key mainPicId, not picId.
	 */
	private String picId;
	/**
	 * Sent under the key mainPicType, not picType.
	 */
	private String picType;
	/**
	 * These three chat fields are sent under their own names. Nothing here limits them to a fixed
	 * set of values.
	 */
	private String chatWithIM;
	private String chatWithAssistant;
	private String chatWithMobile;
	//房源类型
	private String rentType;
	//朝向
	private String orientation;
	private String structure;
	private String buildingType;
	private String buildingYear;
	// 楼层
	private String floar;
	// 总楼层
	private String allFloar;
	/**
	 * Passed through exactly as given. Nothing in this class fills in the current time or converts
	 * a date format.
	 */
	private String checkInTime;
	private String createTime;
	private String updateTime;
	private String videoUrl;
	private String houseScore;
	private String description;
	private String traffic;
	private String supporting;
	private String houseGoods;
	private String indoorFacilities;
	/**
	 * These two values are sent as separate strings. Nothing here checks that the start comes
	 * before the end.
	 */
	private String bidStartTime;
	private String bidEndTime;
	private String sincerity;
	private String minSincerityCount;
	private String preRentTag;
	private String hasPayMoney;
	private String bidHouseTag;
	private String bidHouseStatus;
	private String reserveDays;
	private String lookHouseDate;
	private String isPayMoney;
	private String isOnePrice;
	private String address;
	private String balcony;
	/**
	 * Sent under the key useArea, and no buildingArea key appears in the content. For example,
	 * setBuildingArea("89") produces the entry useArea="89".
	 */
	private String buildingArea;
	private String businessId;
	private String businessName;
	private String cityId;
	private String cityName;
	private String districtId;
	private String districtName;
	/**
	 * Sent as guid, unchanged.
	 */
	private String guid;
	private String hall;
	private String houseType;
	private String kitchen;
	/**
	 * Latitude and longitude travel as text. No numeric conversion or range check is done on
	 * either.
	 */
	private String lat;
	private String lng;
	/**
	 * The field and its accessors are spelled moblie, but the value is sent under the key mobile.
	 */
	private String moblie;
	// 租金
	private String quotedMinPrice;
	private String payType;
	private String propertyType;
	private String renovation;
	private String room;
	private String title;
	private String toilet;
	private String type;
	private String userId;
	private String userName;
	private String userType;
	private String viewType;
	private String villageId;
	private String villageName;
	private String preRentTime;
	private String features;
	private String rightYears;
	// 使用权限
	private String propertyRight;
	// 活动类型(特惠活动)
	private String activityType;
	// 服务内容
	private String supportingFacilities;
	// 售价
	private String quotedPrice;
	private String officeType;
	//schools	学校ID（多个隔开）
	private String schools;
	//subways	地铁ID（多个隔开）
	private String subways;
	//busLines	公交线路ID（多个隔开）
	private String busLines;
	//rentMonths	可租租期（多个隔开）
	private String rentMonths;
	//activityDays	特惠天数
	private String activityDays;
	//isSVip	是否sVip房源(0-否，1-是）
	private String isSVip;


	/**
	 * The accessors store and return the reference with no check, so null is accepted and later
	 * goes out as a null value. buildContent reads every value through these getters rather than
	 * the fields, so a subclass that overrides a getter changes what is sent.
	 */
	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	/**
	 * The chat accessor pairs appear in mixed order but each reads or writes only its own field.
	 */
	public String getChatWithIM() {
		return chatWithIM;
	}

	public String getChatWithMobile() {
		return chatWithMobile;
	}

	public void setChatWithIM(String chatWithIM) {
		this.chatWithIM = chatWithIM;
	}

	public void setChatWithMobile(String chatWithMobile) {
		this.chatWithMobile = chatWithMobile;
	}

	public String getChatWithAssistant() {
		return chatWithAssistant;
	}

	public void setChatWithAssistant(String chatWithAssistant) {
		this.chatWithAssistant = chatWithAssistant;
	}

	public String getOfficeType() {
		return officeType;
	}

	public void setOfficeType(String officeType) {
		this.officeType = officeType;
	}

	public String getPropertyRight() {
		return propertyRight;
	}

	public void setPropertyRight(String propertyRight) {
		this.propertyRight = propertyRight;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	public String getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}

	public String getBuildingYear() {
		return buildingYear;
	}

	public void setBuildingYear(String buildingYear) {
		this.buildingYear = buildingYear;
	}

	public String getFloar() {
		return floar;
	}

	public void setFloar(String floar) {
		this.floar = floar;
	}

	public String getAllFloar() {
		return allFloar;
	}

	public void setAllFloar(String allFloar) {
		this.allFloar = allFloar;
	}

	public String getSupportingFacilities() {
		return supportingFacilities;
	}

	public void setSupportingFacilities(String supportingFacilities) {
		this.supportingFacilities = supportingFacilities;
	}

	public String getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(String checkInTime) {
		this.checkInTime = checkInTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getHouseScore() {
		return houseScore;
	}

	public void setHouseScore(String houseScore) {
		this.houseScore = houseScore;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getSupporting() {
		return supporting;
	}

	public void setSupporting(String supporting) {
		this.supporting = supporting;
	}

	public String getHouseGoods() {
		return houseGoods;
	}

	/**
	 * picId and picType keep their plain accessor names here, even though buildContent sends them
	 * under the keys mainPicId and mainPicType.
	 */
	public String getPicId() {
		return picId;
	}

	public String getPicType() {
		return picType;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public void setPicType(String picType) {
		this.picType = picType;
	}

	public void setHouseGoods(String houseGoods) {
		this.houseGoods = houseGoods;
	}

	public String getIndoorFacilities() {
		return indoorFacilities;
	}

	public void setIndoorFacilities(String indoorFacilities) {
		this.indoorFacilities = indoorFacilities;
	}

	public String getBidStartTime() {
		return bidStartTime;
	}

	public void setBidStartTime(String bidStartTime) {
		this.bidStartTime = bidStartTime;
	}

	public String getBidEndTime() {
		return bidEndTime;
	}

	public void setBidEndTime(String bidEndTime) {
		this.bidEndTime = bidEndTime;
	}

	public String getSincerity() {
		return sincerity;
	}

	public void setSincerity(String sincerity) {
		this.sincerity = sincerity;
	}

	public String getMinSincerityCount() {
		return minSincerityCount;
	}

	public void setMinSincerityCount(String minSincerityCount) {
		this.minSincerityCount = minSincerityCount;
	}

	public String getPreRentTag() {
		return preRentTag;
	}

	public void setPreRentTag(String preRentTag) {
		this.preRentTag = preRentTag;
	}

	public String getHasPayMoney() {
		return hasPayMoney;
	}

	public void setHasPayMoney(String hasPayMoney) {
		this.hasPayMoney = hasPayMoney;
	}

	public String getBidHouseTag() {
		return bidHouseTag;
	}

	public void setBidHouseTag(String bidHouseTag) {
		this.bidHouseTag = bidHouseTag;
	}

	public String getBidHouseStatus() {
		return bidHouseStatus;
	}

	public void setBidHouseStatus(String bidHouseStatus) {
		this.bidHouseStatus = bidHouseStatus;
	}

	public String getReserveDays() {
		return reserveDays;
	}

	public void setReserveDays(String reserveDays) {
		this.reserveDays = reserveDays;
	}

	public String getLookHouseDate() {
		return lookHouseDate;
	}

	public void setLookHouseDate(String lookHouseDate) {
		this.lookHouseDate = lookHouseDate;
	}

	public String getIsPayMoney() {
		return isPayMoney;
	}

	public void setIsPayMoney(String isPayMoney) {
		this.isPayMoney = isPayMoney;
	}

	public String getIsOnePrice() {
		return isOnePrice;
	}

	public void setIsOnePrice(String isOnePrice) {
		this.isOnePrice = isOnePrice;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBalcony() {
		return balcony;
	}

	public void setBalcony(String balcony) {
		this.balcony = balcony;
	}

	public String getBuildingArea() {
		return buildingArea;
	}

	public void setBuildingArea(String buildingArea) {
		this.buildingArea = buildingArea;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getHall() {
		return hall;
	}

	public void setHall(String hall) {
		this.hall = hall;
	}

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getKitchen() {
		return kitchen;
	}

	public void setKitchen(String kitchen) {
		this.kitchen = kitchen;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * The misspelled accessor pair is the only route to the value that buildContent sends as
	 * mobile.
	 */
	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getQuotedMinPrice() {
		return quotedMinPrice;
	}

	public void setQuotedMinPrice(String quotedMinPrice) {
		this.quotedMinPrice = quotedMinPrice;
	}

	public String getRenovation() {
		return renovation;
	}

	public void setRenovation(String renovation) {
		this.renovation = renovation;
	}

	public String getRentType() {
		return rentType;
	}

	public void setRentType(String rentType) {
		this.rentType = rentType;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getToilet() {
		return toilet;
	}

	public void setToilet(String toilet) {
		this.toilet = toilet;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getVillageId() {
		return villageId;
	}

	/**
	 * The quotedPrice accessors sit between the villageId getter and setter. Each one still
	 * touches only its own field.
	 */
	public String getQuotedPrice() {
		return quotedPrice;
	}

	public void setQuotedPrice(String quotedPrice) {
		this.quotedPrice = quotedPrice;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public String getPreRentTime() {
		return preRentTime;
	}

	public void setPreRentTime(String preRentTime) {
		this.preRentTime = preRentTime;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getRightYears() {
		return rightYears;
	}

	public void setRightYears(String rightYears) {
		this.rightYears = rightYears;
	}
	public String getSchools() {
		return schools;
	}

	public void setSchools(String schools) {
		this.schools = schools;
	}
	public String getSubways() {
		return subways;
	}

	public void setSubways(String subways) {
		this.subways = subways;
	}
	public String getBusLines() {
		return busLines;
	}

	public void setBusLines(String busLines) {
		this.busLines = busLines;
	}

	public String getRentMonths() {
		return rentMonths;
	}

	public void setRentMonths(String rentMonths) {
		this.rentMonths = rentMonths;
	}

	public String getActivityDays() {
		return activityDays;
	}

	public void setActivityDays(String activityDays) {
		this.activityDays = activityDays;
	}

	/**
	 * Written on single lines, but this is the same store-and-return accessor pair as the others.
	 * It feeds the isSVip key.
	 */
	public String getIsSVip(){return isSVip;}
	public void setIsSVip(String isSVip){this.isSVip = isSVip;}

	/**
	 * Supplies an empty response holder typed to SimpleResult. A new instance is created on every
	 * call, so no response object is shared between calls.
	 */
	@Override
	public ApiResponse<SimpleResult> newApiResponse() {
		return new ApiResponse<SimpleResult>();
	}

	/**
	 * Turns the raw reply text into an Entity holding a SimpleResult, using the generic type
	 * captured below.
	 */
	@Override
	public ApiResponse.Entity<SimpleResult> parseResponse(String json)
			throws Exception {
		// A new Gson is created on every call, and it keeps no state between parses.
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the full generic type. Because of that, Gson
		// builds a SimpleResult inside the Entity instead of the untyped maps that an erased type
		// would give.
		Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
		}.getType();
		// Malformed JSON makes Gson throw, and the throws clause passes that to the caller. Null
		// or empty input gives null instead of an entity.
		return gson.fromJson(json, type);
	}

	/**
	 * Supplies an empty socket response wrapper around an ApiResponse of SimpleResult. A new one
	 * is made on every call.
	 */
	@Override
	public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<SimpleResult>>();
	}

	/**
	 * Builds the request content from the current field values. Each key is paired with its
	 * getter, and four fields are renamed on the way out.
	 */
	@Override
	protected Map<String, Object> buildContent() {
		// A new HashMap is made on every call, so separate calls never share entries. HashMap
		// accepts the null values that getters of unset fields return, so every key is present
		// even when its field was never set.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("houseId", getHouseId());
		map.put("officeType", getOfficeType());
		map.put("propertyRight", getPropertyRight());
		map.put("activityType", getActivityType());
		map.put("structure", getStructure());
		map.put("buildingType", getBuildingType());
		map.put("buildingYear", getBuildingYear());
		map.put("floar", getFloar());
		map.put("allFloar", getAllFloar());
		map.put("supportingFacilities", getSupportingFacilities());
		map.put("checkInTime", getCheckInTime());
		map.put("createTime", getCreateTime());
		map.put("updateTime", getUpdateTime());
		map.put("videoUrl", getVideoUrl());
		map.put("houseScore", getHouseScore());
		map.put("description", getDescription());
		map.put("traffic", getTraffic());
		map.put("supporting", getSupporting());
		map.put("houseGoods", getHouseGoods());
		map.put("indoorFacilities", getIndoorFacilities());
		map.put("bidStartTime", getBidStartTime());
		map.put("bidEndTime", getBidEndTime());
		map.put("sincerity", getSincerity());
		map.put("minSincerityCount", getMinSincerityCount());
		map.put("preRentTag", getPreRentTag());
		map.put("hasPayMoney", getHasPayMoney());
		map.put("bidHouseTag", getBidHouseTag());
		map.put("bidHouseStatus", getBidHouseStatus());
		map.put("reserveDays", getReserveDays());
		map.put("lookHouseDate", getLookHouseDate());
		map.put("isPayMoney", getIsPayMoney());
		map.put("isOnePrice", getIsOnePrice());
		map.put("address", getAddress());
		map.put("balcony", getBalcony());
		// The value of buildingArea is sent under the key useArea.
		map.put("useArea", getBuildingArea());
		map.put("businessId", getBusinessId());
		map.put("businessName", getBusinessName());
		map.put("cityId", getCityId());
		map.put("cityName", getCityName());
		map.put("districtId", getDistrictId());
		map.put("districtName", getDistrictName());
		map.put("guid", getGuid());
		map.put("hall", getHall());
		map.put("houseType", getHouseType());
		map.put("kitchen", getKitchen());
		map.put("lat", getLat());
		map.put("lng", getLng());
		// The field moblie is written under the key mobile.
		map.put("mobile", getMoblie());
		map.put("orientation", getOrientation());
		map.put("payType", getPayType());
		map.put("propertyType", getPropertyType());
		map.put("quotedMinPrice", getQuotedMinPrice());
		map.put("quotedPrice", getQuotedPrice());
		map.put("renovation", getRenovation());
		map.put("rentType", getRentType());
		map.put("room", getRoom());
		map.put("title", getTitle());
		map.put("toilet", getToilet());
		map.put("type", getType());
		map.put("userId", getUserId());
		map.put("userName", getUserName());
		map.put("userType", getUserType());
		map.put("viewType", getViewType());
		map.put("villageId", getVillageId());
		map.put("villageName", getVillageName());
		map.put("preRentTime", getPreRentTime());
		map.put("features", getFeatures());
		map.put("rightYears", getRightYears());
		// picId and picType go out as mainPicId and mainPicType.
		map.put("mainPicId", getPicId());
		map.put("mainPicType", getPicType());
		map.put("chatWithIM", getChatWithIM());
		map.put("chatWithMobile", getChatWithMobile());
		map.put("chatWithAssistant", getChatWithAssistant());
		map.put("schools", getSchools());
		map.put("subways", getSubways());
		map.put("busLines", getBusLines());
		map.put("rentMonths", getRentMonths());
		map.put("activityDays", getActivityDays());
		// All keys are distinct, so no put overwrites an earlier one. The order of the puts has no
		// effect, because HashMap keeps no insertion order.
		map.put("isSVip", getIsSVip());
		return map;
	}
}
