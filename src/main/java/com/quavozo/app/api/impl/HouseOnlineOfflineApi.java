/*
 * Sends a socket request that changes a house's listing state for a given user, and reads a
 * SimpleResult from the JSON reply. houseId, state and userId are set by the caller and copied
 * into a new map when buildContent runs. The superclass gets request code 3017 at construction.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 房源上架下架
 *
 */
public class HouseOnlineOfflineApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    private String houseId;
    /**
     * The state string is passed through without checking, so the allowed values are decided
     * entirely by the receiver.
     */
    private String state;

    public HouseOnlineOfflineApi(Available available) {
        super(3017, available);
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {

        Gson g = new Gson();
        // A TypeToken is used so Gson restores the generic SimpleResult entity type.
        return g.fromJson(content, new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("houseId", getHouseId());
        content.put("state", getState());
        content.put("userId", getUserId());
        // Each of the three keys is always present; any field that was never set goes out as a
        // null value.
        return content;
    }
}
