/*
 * Sends a user id, real name and mobile number over the socket request path and parses the reply
 * into a SimpleOrderNoResult. Callers fill the three string fields through the setters.
 * buildContent then reads them back through the getters, and parseResponse decodes the reply with
 * Gson into an ApiResponse.Entity.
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

public class UserPublishRentMoneyApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    private String realName;
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public UserPublishRentMoneyApi(Available available) {
        // Passes the fixed code 6017 together with the Available to the superclass.
        super(6017, available);
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String s) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // Gson returns null for empty input, so this method can return null. Malformed JSON throws
        // a Gson exception, which leaves through the declared throws Exception.
        ApiResponse.Entity<SimpleOrderNoResult> o = gson.fromJson(s, type);
        return o;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Values are read at build time, so the last setter call before the build wins. Any field
        // never set is put as null, because HashMap accepts null values.
        map.put("realName", getRealName());
        map.put("mobile", getMobile());
        map.put("userId", getUserId());
        return map;
    }
}
