/*
 * Sends a socket request carrying a user id, real name, mobile number, a type string, the yuYUrl
 * string and a guid. The reply is read as an ApiResponse entity holding a SimpleResult. Each value
 * is set through its setter and copied into the content map under a key of the same name; nothing
 * is validated or converted.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class PublisPicterHouseApi extends ApiRequestSocketUiCallback<SimpleResult> {
    /**
     * The value is stored as mUserId but exposed and sent as userId, and its setter takes a
     * parameter named id.
     */
    private String mUserId;
    private String realName;
    private String mobile;
    private String type;
    private String yuYUrl;
    private String guid;

    public PublisPicterHouseApi(Available available) {
        // The fixed code 3077 and the Available handle go to the parent.
        super(3077, available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String id) {
        mUserId = id;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getType() {
        return type;
    }

    public String getYuYUrl() {
        return yuYUrl;
    }

    public String getGuid() {
        return guid;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setYuYUrl(String yuYUrl) {
        this.yuYUrl = yuYUrl;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // This local type shadows the request's type field inside this method. It holds the
        // reflected Gson target, not the request's type value.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("realName", getRealName());
        map.put("mobile", getMobile());
        // Here getType returns the request's type field, not the Gson Type built in parseResponse.
        map.put("type", getType());
        map.put("yuYUrl", getYuYUrl());
        map.put("guid", getGuid());
        return map;
    }
}
