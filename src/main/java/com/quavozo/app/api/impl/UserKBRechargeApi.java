/*
 * Builds the request that creates a coin purchase order from a user id and a price, and decodes
 * the reply into a SimpleOrderNoResult. It uses the same field set, key names and reply type as
 * the account recharge request, and differs only in the command number 3112. buildContent reads
 * the values through the getters when it runs, and parseResponse turns the reply JSON into the
 * entity with Gson.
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
 * Creates an order to buy K coins (快币) for the given price; the reply carries the order number to pay (command 3112, Constant.COMMAND_USER_KB_RECHARGE).
 */
public class UserKBRechargeApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    /**
     * The price is a String sent unchanged. No conversion to coins and no check of its value
     * happens in this class.
     */
    private String price;

    public UserKBRechargeApi(Available available) {
        super(3112, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass supplies the generic entity type that Gson needs to build the
        // SimpleOrderNoResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Only two keys are sent, and an unset user id or price goes out as null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("price", getPrice());
        return map;
    }
}
