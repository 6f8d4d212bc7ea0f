/*
 * Sends a userId, a couponNo and a recMobile in one socket request and decodes the reply into an
 * ApiResponse.Entity of SimpleOrderNoResult. The fields are set one by one through setters before
 * the request is built, and buildContent reads them through their getters with no checks.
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

public class NewYearRentalCouponOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    public NewYearRentalCouponOrderNoApi(Available available) {
        // Fixed number passed to the superclass together with the Available.
        super(6038, available);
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
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String jsonString) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the generic SimpleOrderNoResult type for Gson at runtime.
        Type resultType = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();

        return gson.fromJson(jsonString, resultType);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> body = new HashMap<String, Object>();

        // Keys are put without checks; any field not set before this runs is sent as a null value.
        body.put("userId", getUserId());
        body.put("couponNo", getCouponNo());
        body.put("recMobile", getRecMobile());

        return body;

    }

    /**
     * Declared below buildContent but an ordinary instance field; its position has no effect on
     * when it is set or read.
     */
    private String couponNo;

    public String getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }

    private String recMobile;

    public String getRecMobile() {
        return recMobile;
    }

    public void setRecMobile(String recMobile) {
        this.recMobile = recMobile;
    }

}
