/*
 * Requests the preview form of a house's details over the socket API with request code 3018, the
 * same code that HouseDetailPreApi sends, with the same two keys and the same House reply type.
 * Callers set houseId and userId before the base class builds and sends the request.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 房源详情接口预览版
 */
public class HouseDetailPreviewApi extends ApiRequestSocketUiCallback<House> {

	private String mHouseId;
	private String userId;

	public HouseDetailPreviewApi(Available available) {
		super(3018, available);
	}

	public String getHouseId() {
		return mHouseId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setHouseId(String houseId) {
		this.mHouseId = houseId;
	}

	@Override
	protected Map<String, Object> buildContent() {
		// Unlike HouseDetailApi, userId is put even when it is null or empty, so the map always
		// holds exactly two keys.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("houseId", getHouseId());
		map.put("userId", getUserId());
		return map;
	}

	@Override
	public SocketApiResponse<ApiResponse<House>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<House>>();
	}

	@Override
	public ApiResponse<House> newApiResponse() {
		return new ApiResponse<House>();
	}

	@Override
	public ApiResponse.Entity<House> parseResponse(String content) throws Exception {
		Gson gson = new Gson();
		// The TypeToken keeps the House type argument so Gson can fill in the entity's typed
		// payload.
		Type type = new TypeToken<ApiResponse.Entity<House>>() {}.getType();
		return gson.fromJson(content, type);
	}

}
