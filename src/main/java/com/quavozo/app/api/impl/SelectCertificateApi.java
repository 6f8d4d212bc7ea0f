/*
 * Builds a socket request carrying a user id and a posted status, and decodes the reply JSON into
 * a list of SelectCertificateList entries inside ApiResponse.Entity. Both fields must be set
 * before buildContent runs, because it reads them through the getters and sends whatever they
 * hold. parseResponse does the decoding, while newApiResponse and newSocketApiResponse hand out
 * empty holders whose generic types match that list.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SelectCertificateList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class SelectCertificateApi extends ApiRequestSocketUiCallback<List<SelectCertificateList>> {
	private String mUserId;
    //发布状态
    private String postedStatus;
	public SelectCertificateApi(Available available) {
		super(3097, available);
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	
	public String getPostedStatus() {
		return postedStatus;
	}

	public void setPostedStatus(String postedStatus) {
		this.postedStatus = postedStatus;
	}

	@Override
	public ApiResponse<List<SelectCertificateList>> newApiResponse() {
		return new ApiResponse<List<SelectCertificateList>>();
	}

	@Override
    public ApiResponse.Entity<List<SelectCertificateList>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson builds
        // each list element as SelectCertificateList instead of a generic map.
        Type type = new TypeToken<ApiResponse.Entity<List<SelectCertificateList>>>() {
        }.getType();
        // Malformed JSON makes Gson throw, and the exception leaves through the throws clause;
        // null content gives a null entity.
        return gson.fromJson(content, type);
    }

	@Override
    public SocketApiResponse<ApiResponse<List<SelectCertificateList>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<SelectCertificateList>>>();
    }

	@Override
	protected Map<String, Object> buildContent() {
		// HashMap accepts null values, so an unset field is sent as a null entry under its key
		// rather than being left out.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", getUserId());
		params.put("postedStatus", getPostedStatus());
		return params;
	}

	

}
