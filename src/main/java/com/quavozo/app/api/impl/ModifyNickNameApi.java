/*
 * Sends a change to a user's name and sex as a socket request and decodes the reply. The caller
 * sets userId, realName and sex, buildContent copies all three into the body, and parseResponse
 * uses Gson to turn the reply JSON into an ApiResponse.Entity of SimpleResult.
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

public class ModifyNickNameApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String realName;
    private String userId;
    private String sex;

    public ModifyNickNameApi(Available available) {
        // Fixed number passed to the superclass together with the Available.
        super(1504, available);
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String jsonString) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures ApiResponse.Entity<SimpleResult> at runtime; a new Gson instance
        // is made on each parse.
        Type resultType = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();

        return gson.fromJson(jsonString, resultType);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> body = new HashMap<String, Object>();
        // Every key is put without a check, so a field left unset goes out as a null value rather
        // than being omitted; set all three before the request is built.
        body.put("realName", getRealName());
        body.put("userId", getUserId());
        body.put("sex", getSex());
        return body;

    }
}
