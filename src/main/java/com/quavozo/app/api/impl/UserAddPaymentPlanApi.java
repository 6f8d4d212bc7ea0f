/*
 * Submits a payment plan for a user over the socket API under command 6032 and parses the JSON
 * reply into a SimpleOrderNoResult. It sends userId, bankId, payPrice and payDate. All four are
 * strings passed through unchanged, so the caller formats the price and date as text before
 * calling the setters.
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

public class UserAddPaymentPlanApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String bankId;
    private String payDate;
    private String payPrice;
    private String userId;

    public UserAddPaymentPlanApi(Available available) {
        super(6032, available);
    }

    public String getUserId() {
        return userId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        // Gson needs the TypeToken's full generic type to build a SimpleOrderNoResult inside the
        // entity; with only the raw entity class the nested data would come back as an untyped
        // map.
        return new Gson()
                .fromJson(content, new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {}.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Every key is put even when its value was never set, so missing fields go out as null
        // rather than being left out.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("bankId", getBankId());
        map.put("payPrice", getPayPrice());
        map.put("payDate", getPayDate());
        return map;
    }
}
