/*
 * Sends a user id, a house id and concatGuid under command 3206 and expects a SimpleResult back.
 * The three fields are public and also have setters, so they can be assigned either way before
 * buildContent reads them through the getters. Gson parses the reply, using a TypeToken for the
 * generic entity.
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

public class SubmitRetalContractApi extends ApiRequestSocketUiCallback<SimpleResult> {
    public String concatGuid;
    public String houseId;
    public String userId;

    public String getConcatGuid() {
        return concatGuid;
    }

    public void setConcatGuid(String concatGuid) {
        this.concatGuid = concatGuid;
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

    /**
     * The caller supplies only the Available, and the command stays fixed at 3206.
     */
    public SubmitRetalContractApi(Available available) {
        super(3206, available);
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String data) throws Exception {
        Gson gson = new Gson();
        // Without the anonymous TypeToken, erasure would hide SimpleResult and Gson would fill the
        // data with a generic map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(data, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The order of the put calls does not matter, because a HashMap keeps no insertion order.
        // Unset fields become null values.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("houseId", getHouseId());
        map.put("concatGuid", getConcatGuid());
        return map;
    }

}
