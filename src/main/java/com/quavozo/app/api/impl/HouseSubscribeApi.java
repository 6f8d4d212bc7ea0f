/*
 * Builds the command-3035 request that carries a booking for one house and reads back a
 * SimpleOrderNoResult. Callers set the string fields and the serviceItems list through setters.
 * They may also set the public Integer fields, which add optional extension data. buildContent
 * copies every string field into the parameter map, adds isAddExtendInfo, and appends sex, member
 * and job only when that flag equals 1. parseResponse deserializes the JSON reply with Gson, and
 * the two factory methods create empty holders typed to SimpleOrderNoResult.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ServiceItems;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class HouseSubscribeApi extends
		ApiRequestSocketUiCallback<SimpleOrderNoResult> {

	private String userId;
	private String roomerName;
	private String roomerPhone;
	private String type;
	private String sincerityAmount;
	private String houseId;
	private String quantity;
	private String itemType;

	private String isEntrusOrAssist;
	/**
	 * buildContent stores this List reference itself in the map, so later changes to the list are
	 * visible through the map.
	 */
	private List<ServiceItems> serviceItems;

	/** 是否添加预约扩展信息 1是 ，空 否*/
	public Integer isAddExtendInfo;
	/**
	 * sex, member and job are read only when isAddExtendInfo is 1. Each must then be non-null,
	 * because buildContent unboxes it for a >= 0 test.
	 */
	public Integer sex;
	public Integer member;
	public Integer job;

	public String getRoomerName() {
		return roomerName;
	}

	public String getRoomerPhone() {
		return roomerPhone;
	}

	public String getUserId() {
		return userId;
	}

	public String getType() {
		return type;
	}

	public String getSincerityAmount() {
		return sincerityAmount;
	}

	public String getHouseId() {
		return houseId;
	}

	public String getIsEntrusOrAssist() {
		return isEntrusOrAssist;
	}

	public void setIsEntrusOrAssist(String isEntrusOrAssist) {
		this.isEntrusOrAssist = isEntrusOrAssist;
	}

	public List<ServiceItems> getServiceItems() {
		return serviceItems;
	}

	public String getItemType() {
		return itemType;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setRoomerName(String roomerName) {
		this.roomerName = roomerName;
	}

	public void setRoomerPhone(String roomerPhone) {
		this.roomerPhone = roomerPhone;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSincerityAmount(String sincerityAmount) {
		this.sincerityAmount = sincerityAmount;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public void setServiceItems(List<ServiceItems> serviceItems) {
		this.serviceItems = serviceItems;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	/**
	 * Only the Available varies between instances; the command number is fixed at 3035.
	 */
	public HouseSubscribeApi(Available available) {
		super(3035,
				available);
	}

	@Override
	public ApiResponse<SimpleOrderNoResult> newApiResponse() {
		return new ApiResponse<SimpleOrderNoResult>();
	}

	@Override
	public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String s)
			throws Exception {
		Gson gson = new Gson();
		// The TypeToken keeps the generic argument SimpleOrderNoResult so that Gson can build it.
		// Malformed JSON makes fromJson throw, and the method's throws clause passes that on.
		Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
		}.getType();
		return gson.fromJson(s, type);
	}

	@Override
	public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
	}

	@Override
	protected Map<String, Object> buildContent() {

		Map<String, Object> content = new HashMap<String, Object>();

		// Unset string fields still get a key with a null value, since HashMap accepts null
		// values.
		content.put("userId", getUserId());
		content.put("roomerName", getRoomerName());
		content.put("roomerPhone", getRoomerPhone());
		content.put("type", getType());
		content.put("sincerityAmount", getSincerityAmount());
		content.put("serviceItems", getServiceItems());
		content.put("itemType", getItemType());
		content.put("quantity", getQuantity());
		content.put("houseId", getHouseId());

		content.put("isEntrusOrAssist", getIsEntrusOrAssist());
		
		
		/**
		 * 扩展传参
		 */
		content.put("isAddExtendInfo", isAddExtendInfo);
		// The null check has to come first. Comparing a null Integer with 1 unboxes it and throws
		// NullPointerException, and any flag value other than 1 skips the whole block.
		if (isAddExtendInfo != null && isAddExtendInfo==1) {
			// Negative values are dropped. For example, sex 0, member -1 and job 2 give keys sex=0
			// and job=2 and no member key.
			if (sex>=0) {
				content.put("sex", sex);
			}
			if (member>=0) {
				content.put("member", member);
			}
			if (job>=0) {
				content.put("job", job);
			}
		}

		return content;
	}

}
