/*
 * Socket request under command 9308 that sends a user id, an amount, a plan type and a period id,
 * and reads back a SimpleOrderNoResult. Setters fill the fields, and buildContent copies them into
 * a new map. parseResponse decodes the JSON reply with Gson into ApiResponse.Entity, and the two
 * factories create empty holders typed with the same result.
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
 * 家家理财下单：按计划类型（type 1 A计划、2 B计划、3 C计划）、期数和份数取一个待支付的订单号。
 */
public class UserRenalPayOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    private String amount;
    /**
     * An int, so an unset type goes into the map as 0 rather than null, unlike the string fields.
     */
    private int type;
    private String periodId;

    public UserRenalPayOrderNoApi(Available available) {
        super(9308, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic argument that erasure would drop, so the nested
        // result is decoded as SimpleOrderNoResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleOrderNoResult> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId());
        query.put("amount", getAmount());
        // Autoboxed to Integer; this is the one non-string value in the map.
        query.put("type", getType());
        query.put("periodId", getPeriodId());
        return query;
    }
}
