/*
 * Builds the command-3069 request that sends a user's contact details, a house and a city, and
 * reads back a SimpleOrderNoResult. The seven string fields are filled through setters, and
 * buildContent copies each one into the parameter map under a key of the same name. parseResponse
 * reads the JSON reply with Gson into ApiResponse.Entity<SimpleOrderNoResult>. newApiResponse and
 * newSocketApiResponse return empty holders of that same type.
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

public class HousingSecretaryApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult>{
	
	/**
	 * None of these fields has a default or any checks, so each one starts as null until its
	 * setter is called.
	 */
	private String userId;
	private String userName;
	private String assistantSex;
	private String mobile;
	private String houseId;
	private String cityName;
	private String cityId;
	
	public HousingSecretaryApi(Available available) {
		super(3069, available);
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAssistantSex() {
		return assistantSex;
	}

	public String getMobile() {
		return mobile;
	}

	public String getHouseId() {
		return houseId;
	}

	/**
	 * The capitalised parameter names are ordinary locals; the value is stored in the lower-case
	 * field.
	 */
	public void setUserId(String UserId) {
		this.userId = UserId;
	}

	public void setUserName(String UserName) {
		this.userName = UserName;
	}

	public void setAssistantSex(String assistantSex) {
		this.assistantSex = assistantSex;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	/**
	 * The map always has all seven keys, and any field that was never set appears as a null value.
	 */
	@Override
	protected Map<String, Object> buildContent() {
		
		Map<String, Object> content = new HashMap<String, Object>();

		content.put("userName", getUserName());
		content.put("userId", getUserId());
		content.put("assistantSex", getAssistantSex());
		content.put("mobile", getMobile());
		content.put("houseId", getHouseId());
		content.put("cityId", getCityId());
		content.put("cityName", getCityName());
		
		return content;
	}

	@Override
	public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
	}

	@Override
	public ApiResponse<SimpleOrderNoResult> newApiResponse() {
		return new ApiResponse<SimpleOrderNoResult>();
	}

	@Override
	public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String s)
			throws Exception {
		Gson gson = new Gson();
		// The TypeToken captures the full generic type. Without it, erasure would leave Gson
		// unable to build SimpleOrderNoResult inside the Entity.
		Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
		}.getType();
		return gson.fromJson(s, type);
	}
	
}
