/*
 * Sends command 9400 with a user id and a period id, and decodes the reply into a
 * SimpleOrderNoResult. buildContent reads both values through the getters into a map.
 * parseResponse fills the entity from JSON with Gson, and the two factory methods rely on diamond
 * inference from their declared return types.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Deletes one of the user's one-yuan records (a period) from "my one-yuan", with command 9400.
 */
public class UserOneMoneyDelApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    /**
     * The period id is a String sent unchanged. An unset period id is sent as null.
     */
    private String periodId;

    public UserOneMoneyDelApi(Available available) {
        super(9400, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        // The diamond infers SimpleOrderNoResult from the method's return type.
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic entity type so that Gson can build the result
        // object.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {}.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The two keys match the getters, so the same map shape also serves the house-record
        // command 9401.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("periodId", getPeriodId());
        return map;
    }
}
