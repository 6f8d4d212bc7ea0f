/*
 * Builds the request for the exclusive-butler service from six string parameters that the caller
 * sets beforehand. buildContent copies all six into the request map, and the reply is parsed into
 * a single SimpleOrderNoResult. All setters must be called before the request content is built,
 * because buildContent only reads the current field values.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 专属管家
 */
public class ServiceExclusiveApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    /**
     * The field name is capitalised, but setUserId writes it and buildContent sends it under the
     * lower-case key "userId". Renaming the field does not change the wire key.
     */
    private String UserId;
    private String mobile;
    private String realName;
    private String houseId;
    private String cityId;
    private String cityName;


    public ServiceExclusiveApi(Available available) {
        super(3070, available);
    }


    public String getUserId() {
        return UserId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All six keys are always present. Any field whose setter was never called goes in with a
        // null value, since the map is a HashMap.
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("realName", getRealName());
        content.put("userId", getUserId());
        content.put("mobile", getMobile());
        content.put("houseId", getHouseId());
        content.put("cityId", getCityId());
        content.put("cityName", getCityName());
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String responseBody) throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries the generic Entity type so that Gson builds a typed
        // SimpleOrderNoResult. A JSON syntax error is thrown to the caller.
        Type entityType = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return (ApiResponse.Entity<SimpleOrderNoResult>) gson.fromJson(responseBody, entityType);
    }
}
