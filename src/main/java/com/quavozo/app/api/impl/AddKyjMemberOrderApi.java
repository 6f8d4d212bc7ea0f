/*
 * Setters gather the buyer, amount and postal fields. Each buildContent call copies them into a
 * new map, and subclasses extend that map with their own keys. Gson parses the reply JSON into an
 * ApiResponse.Entity of SimpleOrderNoResult. The two factory methods return empty response holders
 * of the matching type. Subclass requests differ by the command passed to the constructor and by
 * the extra keys they add.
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
 * A membership order that takes where to post the card: the user, the real name, the amount and
 * the postal address. Answers the order number. Subclasses pass their command and add their own
 * keys in {@link #buildContent()}; the membership for a recommended friend sends no amount.
 */
public abstract class AddKyjMemberOrderApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    private String realName;
    private Integer amount; // left unset (and not sent) by RecommendAddVipApi
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String areaId;
    private String areaName;
    private String detailAddress;
    private String postedUserName;
    private String mobile;

    /**
     * The constructor is protected, so only subclasses choose the command; the available object
     * goes straight to the parent.
     */
    protected AddKyjMemberOrderApi(int command, Available available) {
        super(command, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * The int is boxed into Integer. If this is never called, the field stays null, and
     * buildContent still puts that null under "amount".
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setPostedUserName(String postedUserName) {
        this.postedUserName = postedUserName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
        // SimpleOrderNoResult for the entity rather than a plain map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // A new Gson is made on each call. Malformed JSON makes fromJson throw, and the throws
        // clause passes that to the caller.
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Each call creates a fresh HashMap, so subclasses can put into it freely, and HashMap
        // accepts the null values of unset fields.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("realName", realName);
        params.put("amount", amount);
        params.put("provinceId", provinceId);
        params.put("provinceName", provinceName);
        params.put("cityId", cityId);
        params.put("cityName", cityName);
        params.put("areaId", areaId);
        params.put("areaName", areaName);
        params.put("detailAddress", detailAddress);
        params.put("postedUserName", postedUserName);
        params.put("mobile", mobile);
        return params;
    }
}
