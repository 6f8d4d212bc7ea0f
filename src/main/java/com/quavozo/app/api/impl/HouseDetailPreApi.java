/*
 * Requests house details over the socket API with request code 3018, sending a house id and a user
 * id and parsing the reply into an ApiResponse.Entity that wraps a House. HouseDetailPreviewApi
 * passes the same code, sends the same two keys and expects the same reply type.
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

public class HouseDetailPreApi extends ApiRequestSocketUiCallback<House> {

	private String houseId;
	private String userId;

	public HouseDetailPreApi(Available available) {
		super(3018, available);
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}


	@Override
	public ApiResponse<House> newApiResponse() {
		return new ApiResponse<House>();
	}

	@Override
	public ApiResponse.Entity<House> parseResponse(String content) throws Exception {
		Gson gson = new Gson();
		// Gson needs the TypeToken here to keep the House type argument at run time.
		Type type = new TypeToken<ApiResponse.Entity<House>>(){}.getType();
		return gson.fromJson(content, type);
	}

	@Override
	public SocketApiResponse<ApiResponse<House>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<House>>();
	}

	@Override
	protected Map<String, Object> buildContent() {
		// Both keys are put unconditionally, so an unset user id goes out as null instead of being
		// left out as in HouseDetailApi.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("houseId", getHouseId());
		map.put("userId",getUserId());
		return map;
	}
}
