/*
 * Asks interface 3084 for an order number tied to a user, sending only userId and decoding the
 * reply into ApiResponse.Entity of SimpleOrderNoResult with Gson. setUserId has to run before
 * buildContent, or the userId key is sent with a null value.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 接口ID : 3084
 */
public class LookHouseMoneyOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    public LookHouseMoneyOrderNoApi(Available available) {
        // The interface number 3084 is fixed, so only available comes from the caller.
        super(3084, available);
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
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // Malformed JSON makes Gson throw, and the exception leaves through the throws clause;
        // null or empty content gives a null entity instead.
        ApiResponse.Entity<SimpleOrderNoResult> apiResponse = gson.fromJson(content, type);
        return apiResponse;
    }

}
