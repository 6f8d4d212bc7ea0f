/*
 * Asks interface 3058 for a user's LandlordServiceCount. The only input is userId, which
 * buildContent places under the "userId" key, and parseResponse decodes the JSON reply into
 * ApiResponse.Entity of LandlordServiceCount with Gson. Set userId before buildContent runs, or
 * the key is sent with a null value.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.LandlordServiceCount;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 接口ID : 3058
 */
public class LandlordServiceCountApi extends ApiRequestSocketUiCallback<LandlordServiceCount> {

    public LandlordServiceCountApi(Available available) {
        // The interface number 3058 is fixed here, so callers supply only available.
        super(3058, available);
    }

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap();
        content.put("userId", getUserId());
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<LandlordServiceCount>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<LandlordServiceCount>>();
    }

    @Override
    public ApiResponse<LandlordServiceCount> newApiResponse() {
        return new ApiResponse<LandlordServiceCount>();
    }

    @Override
    public ApiResponse.Entity<LandlordServiceCount> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<LandlordServiceCount>>() {
        }.getType();
        // Gson returns null rather than an entity when content is null or empty, so callers of
        // parseResponse must handle a null result.
        ApiResponse.Entity<LandlordServiceCount> apiResponse = gson.fromJson(content, type);
        return apiResponse;
    }
}
