/*
 * Asks for the result of one payment as command 6014, sending the user id and order number, and
 * decodes the reply into an ApiResponse.Entity of PayResult. The request body matches
 * PrincipalPayApi's. Only the command number and the reply type differ.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.PayResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Queries the result of a payment by its order number (command 6014).
 */
public class PayResultSelectApi extends ApiRequestSocketUiCallback<PayResult> {
    private String userId;
    private String orderNo;

    public PayResultSelectApi(Available available) {
        // Changing this number sends the same body to a different server command. The reply type
        // stays PayResult.
        super(6014, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public ApiResponse<PayResult> newApiResponse() {
        return new ApiResponse<PayResult>();
    }

    @Override
    public ApiResponse.Entity<PayResult> parseResponse(String content) throws Exception {
        // The TypeToken holds Entity<PayResult> so that Gson fills a PayResult rather than a map;
        // malformed JSON makes fromJson throw out of this method.
        Type type = new TypeToken<ApiResponse.Entity<PayResult>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<PayResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PayResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        // orderNo is sent exactly as the setter received it, or as null if it was never set.
        params.put("orderNo", orderNo);
        return params;
    }
}
