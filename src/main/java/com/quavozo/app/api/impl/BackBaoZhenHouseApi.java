/*
 * Describes one socket request, sent with code 4015, whose content carries a user id and a house
 * id and whose reply is read as a SimpleResult. Both ids are held in fields filled through the
 * setters and read only when the content map is built, so they must be set before that point. The
 * remaining overrides supply fresh, empty response holders and the JSON parsing for the reply.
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

public class BackBaoZhenHouseApi extends
        ApiRequestSocketUiCallback<SimpleResult> {
    private String mUserId;
    private String houseId;

    public BackBaoZhenHouseApi(Available available) {
        super(4015, available);
    }

    public String getUserId() {
        return mUserId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build the
        // nested SimpleResult instead of losing it to type erasure; a null input yields null and
        // malformed JSON throws out of this method.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>(){}.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // HashMap accepts null values, so an id never set still appears under its key with null.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId());
        query.put("houseId", getHouseId());
        return query;
    }
}
