/*
 * Builds the command 9403 request from a user id, an amount, a batch number and a city given by id
 * and name, and decodes the reply into a SimpleOrderNoResult. Callers fill the five fields through
 * the setters. buildContent copies them through the getters into a map under the same key names.
 * parseResponse reads the reply JSON with Gson and a TypeToken, and the two factory methods give
 * the base class empty holders of the matching types.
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
 * Asks for an order number for buying equity shares, with command 9403.
 */
public class UserOneMoneyPayOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    /**
     * The amount is a String sent unchanged. Nothing here parses it or checks its range.
     */
    private String amount;
    /**
     * The batch number is sent as set, with no check in this class.
     */
    private String batchNum;
    /**
     * The city comes as an id plus a name, and the two are sent side by side as given.
     */
    private String cityId;
    private String cityName;

    public UserOneMoneyPayOrderNoApi(Available available) {
        super(9403, available);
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

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass gives Gson the generic entity type, and malformed JSON makes the
        // call throw.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {}.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Every one of the five keys is put on each call, so any field left unset appears with a
        // null value.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("amount", getAmount());
        map.put("batchNum", getBatchNum());
        map.put("cityId", getCityId());
        map.put("cityName", getCityName());
        return map;
    }
}
