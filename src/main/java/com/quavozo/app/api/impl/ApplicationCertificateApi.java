/*
 * Holds userId, realName, batchNum and tradeType, and buildContent copies them through the getters
 * into a new map. Gson parses the reply JSON into an ApiResponse.Entity of SimpleOrderNoResult.
 * The two factory methods return empty response holders with the same type parameter.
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
 * Applies for the VIP membership and certificate of a won equity period, with command 9402.
 */
public class ApplicationCertificateApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    private String realName;
    private String batchNum;
    /**
     * Because this is an int, an unset trade type is sent as 0 rather than being absent or null.
     */
    private int tradeType;

    public ApplicationCertificateApi(Available available) {
        super(9402, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the nested generic type, so the entity deserializes as a
        // SimpleOrderNoResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {}.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        // Values are read through the getters, so a subclass that overrides one changes what is
        // sent.
        map.put("userId", getUserId());
        map.put("realName", getRealName());
        map.put("batchNum", getBatchNum());
        // The int is autoboxed to Integer; for example, setTradeType(2) puts 2 under tradeType.
        map.put("tradeType", getTradeType());
        return map;
    }
}
