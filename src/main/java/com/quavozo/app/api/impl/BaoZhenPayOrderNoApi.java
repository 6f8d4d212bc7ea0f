/*
 * Sends userId, houseId and recommendMobile under command 3194. Gson parses the reply into an
 * ApiResponse.Entity of SimpleOrderNoResult, which holds the order number. The factory methods
 * return empty holders for that type.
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
 * Gets the order number for joining a house to the guaranteed-house service (command 3194).
 */
public class BaoZhenPayOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    private String houseId;
    /**
     * If this is left unset, it still goes into the map with a null value.
     */
    private String recommendMobile;

    public BaoZhenPayOrderNoApi(Available available) {
        super(3194, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setRecommendMobile(String recommendMobile) {
        this.recommendMobile = recommendMobile;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        // The TypeToken keeps SimpleOrderNoResult past erasure, so Gson builds that class instead
        // of a map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // A parse error in fromJson propagates through the throws clause instead of producing a
        // response.
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Each build makes a new map, so the request can be rebuilt after a setter changes.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("houseId", houseId);
        params.put("recommendMobile", recommendMobile);
        return params;
    }
}
