/*
 * Prepares a request that carries a user id, a mobile number and a code, and reads back a generic
 * result. Callers set the three fields, buildContent copies them into a map under the same names,
 * and parseResponse turns the reply text into an ApiResponse.Entity<SimpleResult> with Gson.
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

public class UpdatePhoneNumberApi extends
		ApiRequestSocketUiCallback<SimpleResult> {

	private String userId;
	private String mobile;
	private String safeCode;

	public UpdatePhoneNumberApi(Available availableInterface) {
		// Gives the base class the fixed code 1508 and the Available; the three fields stay null
		// until their setters run.
		super(1508, availableInterface);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSafeCode() {
		return safeCode;
	}

	public void setSafeCode(String safeCode) {
		this.safeCode = safeCode;
	}

	@Override
	public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<SimpleResult>>();
	}

	@Override
	public ApiResponse<SimpleResult> newApiResponse() {
		return new ApiResponse<SimpleResult>();
	}

	@Override
	protected Map<String, Object> buildContent() {
		// Unset fields are still added, with null values, because HashMap accepts nulls.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", getUserId());
		map.put("mobile", getMobile());
		map.put("safeCode", getSafeCode());
		return map;
	}

	@Override
	public ApiResponse.Entity<SimpleResult> parseResponse(String result) throws Exception {
		Gson gson = new Gson();
        // The TypeToken keeps SimpleResult in the runtime type so Gson builds the nested result;
        // null or empty text yields null.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> mEntity = gson.fromJson(result, type);
		return mEntity;
	}

}
