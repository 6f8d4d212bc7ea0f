/*
 * Builds the command-4022 request, which carries only a userId, and reads the reply as a
 * LandMoneyInformationEntity. buildContent puts that id into a one-entry parameter map.
 * parseResponse rebuilds ApiResponse.Entity<LandMoneyInformationEntity> from JSON with Gson, and
 * the two factories return matching empty holders.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.LandMoneyInformationEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class LandMoneyInformationApi extends ApiRequestSocketUiCallback<LandMoneyInformationEntity> {

	public String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public LandMoneyInformationApi(Available available) {
		// The command number 4022 is fixed, and the Available is the only constructor input.
		super(4022
				, available);
	}

	@Override
	public ApiResponse<LandMoneyInformationEntity> newApiResponse() {
		return new ApiResponse<LandMoneyInformationEntity>();
	}

	@Override
	public ApiResponse.Entity<LandMoneyInformationEntity> parseResponse(String s)
			throws Exception {
		Gson gson = new Gson();
		Type type = new TypeToken<ApiResponse.Entity<LandMoneyInformationEntity>>() {
		}.getType();
		// Invalid JSON makes Gson throw, and the throws Exception clause lets that propagate to
		// the caller.
		return gson.fromJson(s, type);
	}

	@Override
	public SocketApiResponse<ApiResponse<LandMoneyInformationEntity>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<LandMoneyInformationEntity>>();
	}

	@Override
	protected Map<String, Object> buildContent() {

		Map<String, Object> content = new HashMap<String, Object>();
		content.put("userId", getUserId());
		return content;
	}
}
