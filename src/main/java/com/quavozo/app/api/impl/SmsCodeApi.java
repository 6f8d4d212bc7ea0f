/*
 * Sends a mobile number and a send type under command 501 and reads the reply as a SimpleResult.
 * Both fields are read only when buildContent runs, so they must be set before then.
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

public class SmsCodeApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String mobile;
    private String sendType;

    public SmsCodeApi(Available available) {
        super(501, available);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Accepts any string, and the value is passed unchanged into the request map as "sendType".
     */
    public void setSendType(String type) {
        this.sendType = type;
    }

    public String getSendType() {
        return this.sendType;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String data) throws Exception {
        Gson gson = new Gson();
        // Gson needs the full generic type from the anonymous TypeToken to build a SimpleResult
        // inside the entity. Malformed JSON makes fromJson throw, and that exception leaves this
        // method through its throws clause.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(data, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", getMobile());
        map.put("sendType", getSendType());
        return map;
    }
}
