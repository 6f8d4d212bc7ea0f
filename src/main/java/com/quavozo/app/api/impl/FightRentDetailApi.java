/*
 * Sends a union rent id and a user id over socket command 3132 and decodes the reply into a
 * FightRentDetail. buildContent sends just those two values as set through the setters, and
 * parseResponse rebuilds ApiResponse.Entity<FightRentDetail> from JSON with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.FightRentDetail;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 拼租详情查询
 */
public class FightRentDetailApi extends
		ApiRequestSocketUiCallback<FightRentDetail> {
	private String unionRentId;
	private String userId;

	public FightRentDetailApi(Available available) {
		super(3132, available);
	}

	public String getUnionRentId() {
		return unionRentId;
	}

	public void setUnionRentId(String unionRentId) {
		this.unionRentId = unionRentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	protected Map<String, Object> buildContent() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Both values may be null if the setters were not called; they are put in the map as null
		// rather than left out.
		map.put("unionRentId", getUnionRentId());
		map.put("userId", getUserId());
		return map;
	}

	@Override
	public SocketApiResponse<ApiResponse<FightRentDetail>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<FightRentDetail>>();
	}

	@Override
	public ApiResponse<FightRentDetail> newApiResponse() {
		return new ApiResponse<FightRentDetail>();
	}

	@Override
	public ApiResponse.Entity<FightRentDetail> parseResponse(String content)
			throws Exception {
		Gson gson = new Gson();
		// Malformed JSON makes Gson throw, and the exception leaves through the throws clause to
		// the caller.
		Type type = new TypeToken<ApiResponse.Entity<FightRentDetail>>() {
		}.getType();
		return gson.fromJson(content, type);
	}

}
