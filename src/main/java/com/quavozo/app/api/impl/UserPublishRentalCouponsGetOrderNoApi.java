/*
 * Sends the plan, bank, two prices, a coupon code and the user id over the socket request path and
 * parses the reply into a SimpleOrderNoResult. Callers set the six string fields, and buildContent
 * copies them into the request map. Gson decodes the reply in parseResponse.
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

public class UserPublishRentalCouponsGetOrderNoApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    private String planId;
    private String bankId;
    /**
     * Both prices are held as Strings and are sent unchanged. No arithmetic relates willPayPrice
     * to rechargePrice here.
     */
    private String willPayPrice;
    private String rechargePrice;
    private String couponCode;


    public String getUserId() {
        return userId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getRechargePrice() {
        return rechargePrice;
    }

    public String getWillPayPrice() {
        return willPayPrice;
    }

    public void setRechargePrice(String rechargePrice) {
        this.rechargePrice = rechargePrice;
    }

    public void setWillPayPrice(String willPayPrice) {
        this.willPayPrice = willPayPrice;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public UserPublishRentalCouponsGetOrderNoApi(Available available) {
        // Passes the fixed code 4002 together with the Available to the superclass.
        super(4002, available);
    }


    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String s) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the nested generic type through erasure. Empty
        // input gives null, and malformed JSON throws out of this method.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleOrderNoResult> o = gson.fromJson(s, type);
        return o;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Each of the six keys is always put, so a field that was never set is sent as a null
        // value. The map keys match the field names one for one.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("planId", getPlanId());
        map.put("bankId", getBankId());
        map.put("willPayPrice",getWillPayPrice());
        map.put("rechargePrice",getRechargePrice());
        map.put("couponCode",getCouponCode());
        return map;
    }
}
