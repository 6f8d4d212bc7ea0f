/*
 * Asks the server for a payment order number for one user. The constructor fixes request code
 * 3118, setUserId supplies the single request field, and parseResponse reads the reply into an
 * Entity holding a SimpleOrderNoResult.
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
 * @desc 获取支付的订单号
 */
public class RentHouseMoneyPayApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    public RentHouseMoneyPayApi(Available available) {
        super(3118, available);
    }

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(final String responseContent) throws Exception {
        final Gson gson = new Gson();
        final Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(responseContent, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        final Map<String, Object> map = new HashMap<>();
        // userId is the only field sent; if setUserId was never called, the map holds a null value
        // under that key.
        map.put("userId", getUserId());
        return map;
    }
}
