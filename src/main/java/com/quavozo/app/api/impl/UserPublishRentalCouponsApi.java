/*
 * Carries a coupon purchase request with ten string fields over the socket request path and parses
 * the reply into a SimpleOrderNoResult. Which code the request carries depends on the constructor:
 * 6029 for the one-argument form and 4001 for the two-argument form. Callers set the fields
 * through the setters. buildContent copies every field into the request map under a key that
 * matches its field name.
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

public class UserPublishRentalCouponsApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    /**
     * Every field is a String, including price, so the caller supplies already formatted text and
     * no numeric conversion happens here.
     */
    private String userId;
    private String mobile;
    private String price;
    private String safeCode;
    private String bankId;
    private String couponId;
    private String activeId;
    private String planId;
    private String couponCode;
    private String uniquePayCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUniquePayCode() {
        return uniquePayCode;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setUniquePayCode(String uniquePayCode) {
        this.uniquePayCode = uniquePayCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSafeCode() {
        return safeCode;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }



    public String getBankId() {
        return bankId;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Passes the fixed code 6029 together with the Available to the superclass.
     */
    public UserPublishRentalCouponsApi(Available available) {
        super(6029, available);
    }

    public UserPublishRentalCouponsApi(Available available, boolean isRich) {
        // Passes the code 4001 here instead of 6029. That is the only difference between the two
        // constructors.
        super(4001, available);

    }


    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String s) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic type, so Gson builds a SimpleOrderNoResult
        // inside the Entity. Empty input yields null, and malformed JSON throws out of this
        // method.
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
        // All ten keys are always put, even when their field is still null. A field that was never
        // set is therefore sent as a null entry and not left out.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", getMobile());
        map.put("userId", getUserId());
        map.put("price", getPrice());
        map.put("safeCode", getSafeCode());
        map.put("bankId", getBankId());
        map.put("couponId", getCouponId());
        map.put("activeId", getActiveId());
        map.put("planId", getPlanId());
        map.put("couponCode",getCouponCode());
        map.put("uniquePayCode",getUniquePayCode());
        return map;
    }
}
