/*
 * Asks for a refund of one rent voucher as command 6039, with the user id and coupon code, and
 * reads an ApiResponse.Entity of LandlordEntity. The fields, getters, map and reply type match
 * RentVoucherDeatilsApi; only the number passed to the superclass differs.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Refunds one rent voucher (coupon code) of the user to the account balance (command 6039, Constant.COMMAND_RENTAL_VOUCHER_REFUND).
 */
public class RentVoucherRefundApi extends ApiRequestSocketUiCallback<LandlordEntity> {

    private String userId;
    private String couponCode;

    public RentVoucherRefundApi(Available available) {
        // Copying this class from RentVoucherDeatilsApi without changing the number would send a
        // detail query, not a refund.
        super(6039, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    @Override
    public ApiResponse<LandlordEntity> newApiResponse() {
        return new ApiResponse<LandlordEntity>();
    }

    @Override
    public ApiResponse.Entity<LandlordEntity> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // A TypeToken subclass is used so Gson knows the Entity holds a LandlordEntity; a
        // malformed reply throws through the throws clause.
        Type type = new TypeToken<ApiResponse.Entity<LandlordEntity>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<LandlordEntity>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<LandlordEntity>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        // Both keys are always present; unset values are sent as null.
        map.put("couponCode", getCouponCode());
        return map;
    }
}
