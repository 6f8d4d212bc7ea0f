/*
 * Requests an order number for a purchase in a given period over the socket API under command 4020
 * and parses the JSON reply into a SimpleOrderNoResult. It sends userId, periodId and buyNum. The
 * constructor sits after the accessors but only passes the command id and the Available to the
 * superclass, so all three request values come from the setters.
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

public class UserOneYuanPayOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    /**
     * buyNum is a string, so a count is passed as text such as "3" and is not validated here.
     */
    private String buyNum;
    private String periodId;
    private String userId;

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

    public String getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public UserOneYuanPayOrderNoApi(Available available) {
        super(4020, available);
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {}.getType();
        // The TypeToken keeps the generic type, so the entity's data is built as a
        // SimpleOrderNoResult.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Null is sent for any value not set before buildContent runs.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("buyNum", getBuyNum());
        map.put("periodId", getPeriodId());
        return map;
    }
}
