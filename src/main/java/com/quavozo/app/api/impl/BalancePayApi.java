/*
 * Sends the user and the order number under command 1003, and Gson parses the reply into an
 * ApiResponse.Entity of SimpleResult. A balance that is too low comes back as a status inside that
 * reply; parseResponse does not turn it into an exception.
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

/**
 * Pays an order from the account balance (command 1003, Constant.COMMAND_BALANCE_PAY); status -1002
 * means the balance is too low.
 */
public class BalancePayApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    /**
     * If this is never set, null goes under orderNo, and nothing here checks it before sending.
     */
    private String orderNo;

    public BalancePayApi(Available available) {
        super(1003, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // The TypeToken keeps the generic entity type for Gson.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Each call makes a fresh map, so changing a setter and building again gives the new
        // values.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("orderNo", orderNo);
        return params;
    }
}
