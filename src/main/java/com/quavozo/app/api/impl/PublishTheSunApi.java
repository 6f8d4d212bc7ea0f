/*
 * Builds a request whose content is a user id, a device guid, a period id, a remark, a user name
 * and an id, and parses the reply into an ApiResponse.Entity of SimpleOrderNoResult. The request
 * code comes from one of two constructors: the boolean one picks 3168 when the flag is true and
 * 3109 when it is false, and the int one passes on whatever code the caller gives. A field that is
 * never set goes out as a null value.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 发布太阳币资源api
 */
public class PublishTheSunApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

	private String userId; //用户ID
	private String guid; //设备唯一标识
	/**
	 * Sent under the key buyId, not id.
	 */
	private String id;
	private String periodId;
	private String userName;
	private String remark;

	public String getUserId() {
		return userId;
	}

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public String getGuid() {
		return guid;
	}

	public String getPeriodId() {
		return periodId;
	}

	public String getRemark() {
		return remark;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	// 租房使用3168，售房使用3109
	public PublishTheSunApi(Available available, boolean isRent) {
		super(isRent ? 3168 : 3109, available);
	}

	/**
	 * Passes the given code to the base unchanged, so codes other than the two chosen by the
	 * boolean constructor can be used.
	 */
	public PublishTheSunApi(Available available, int flag) {
		super(flag, available);
	}

	@Override
	public ApiResponse<SimpleOrderNoResult> newApiResponse() {
		return new ApiResponse<SimpleOrderNoResult>();
	}

	@Override
	public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String json) throws Exception {
		Gson gson = new Gson();       
        // The TypeToken keeps the nested generic type, so Gson builds a SimpleOrderNoResult inside
        // the Entity instead of a plain map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {}.getType();
		return gson.fromJson(json, type);
	}

	@Override
	public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
	}

	@Override
	protected Map<String, Object> buildContent() {
		// A new map is built on every call, and all six keys are always present, with null for any
		// unset field.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", getUserId());
		map.put("guid", getGuid());
		map.put("periodId", getPeriodId());
		map.put("remark", getRemark());
		map.put("userName", getUserName());
		// id is the only field renamed: it goes out as buyId.
		map.put("buyId", getId());
		return map;
	}
	

}
