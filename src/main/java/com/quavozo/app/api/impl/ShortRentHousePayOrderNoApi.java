/*
 * Creates the payment order for a landlord's listing. The caller sets the user id, the house id
 * and a recommender's mobile number through setters. buildContent sends all three, and the reply
 * is parsed into one SimpleOrderNoResult.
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
 * 房东发布页面支付接口
 */
public class ShortRentHousePayOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    /**
     * These are set independently through their setters, and nothing here checks that any of them
     * was set before the request content is built.
     */
    private String                userId;
    private String                houseId;
    private String                recommendMobile;

    public ShortRentHousePayOrderNoApi(Available available) {
        super(6105, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getRecommendMobile() {
        return recommendMobile;
    }

    public void setRecommendMobile(String recommendMobile) {
        this.recommendMobile = recommendMobile;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String responseBody) throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries the full generic Entity type to Gson. A reply that is not valid
        // JSON makes fromJson throw, and the exception passes out to the caller.
        Type entityType = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(responseBody, entityType);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The map always carries exactly three keys. For example, if setRecommendMobile is never
        // called, "recommendMobile" is still present with a null value.
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("houseId", getHouseId());
        content.put("recommendMobile", getRecommendMobile());
        return content;
    }
}
