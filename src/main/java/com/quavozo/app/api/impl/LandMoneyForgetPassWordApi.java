/*
 * Builds a request that sends a userId, a new pay code and a safe code, and reads back a
 * SimpleResult. The command number comes from the constructor, and buildContent puts the three
 * strings into the parameter map. parseResponse deserializes the JSON reply through a Gson
 * TypeToken, and the two factories return empty holders typed to SimpleResult.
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

public class LandMoneyForgetPassWordApi extends
		ApiRequestSocketUiCallback<SimpleResult> {

	/**
	 * These fields are public as well as having accessors, so they can be assigned directly.
	 * buildContent reads them through the getters, so both routes give the same values.
	 */
	public String userId;
	public String newPayCode;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNewPayCode() {
		return newPayCode;
	}

	public void setNewPayCode(String newPayCode) {
		this.newPayCode = newPayCode;
	}

	public String getSafeCode() {
		return safeCode;
	}

	public void setSafeCode(String safeCode) {
		this.safeCode = safeCode;
	}

	public String safeCode;

	/**
	 * The caller chooses the command number cmd, which is passed straight to the superclass with
	 * the Available.
	 */
	public LandMoneyForgetPassWordApi(Available available, int cmd) {
		super(cmd, available);
	}

	@Override
	public ApiResponse<SimpleResult> newApiResponse() {
		return new ApiResponse<SimpleResult>();
	}

	@Override
	public ApiResponse.Entity<SimpleResult> parseResponse(String s)
			throws Exception {
		Gson gson = new Gson();
		Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
		}.getType();
		return gson.fromJson(s, type);
	}

	@Override
	public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<SimpleResult>>();
	}

	@Override
	protected Map<String, Object> buildContent() {

		Map<String, Object> content = new HashMap<String, Object>();
		// All three keys are always present, and a field that was never set is sent as null.
		content.put("newPayCode", getNewPayCode());
		content.put("userId", getUserId());
		content.put("safeCode", getSafeCode());
		return content;
	}
}
