/*
 * Builds a socket API request for one house's details, using request code 3007; Gson parses the
 * reply text into an ApiResponse.Entity that wraps a House. Set the house id, and optionally the
 * user id, before the base class calls buildContent.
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
import support.vx.util.EmptyUtil;

/**
 * 房源详情接口
 */
public class HouseDetailApi extends ApiRequestSocketUiCallback<House> {

	private String mHouseId;
	private String mUserId;
	
	public void setUserId(String userId){
		mUserId = userId;
	}

	public HouseDetailApi(Available available) {
		super(3007, available);
	}

	public String getHouseId() {
		return mHouseId;
	}

	public void setHouseId(String houseId) {
		mHouseId = houseId;
	}

	@Override
	protected Map<String, Object> buildContent() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("houseId", getHouseId());
		// userId is added only when EmptyUtil does not report it empty, so such a request sends
		// houseId alone; houseId is always put, even when it is null.
		if(!EmptyUtil.isEmpty(mUserId))
			map.put("userId", mUserId);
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
		Type type = new TypeToken<ApiResponse.Entity<House>>(){}.getType();
		return gson.fromJson(content, type);
	}
	
}
