/*
 * Sends a user id, a mobile number and a safe code over the socket, and reads the reply as an
 * ApiResponse entity holding a SimpleResult. The caller sets the three strings through setters.
 * buildContent copies them into a map under keys that match the field names, and parseResponse
 * decodes the JSON with a Gson TypeToken.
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

public class PublishHouseCheckSmsCodeApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String mobile;
    private String safeCode;

    public PublishHouseCheckSmsCodeApi(Available available) {
        // The fixed code 3079 and the Available handle go to the parent.
        super(3079, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSafeCode() {
        return safeCode;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        // The diamond infers ApiResponse<SimpleResult> from the return type, just as it does for
        // the socket holder below.
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All three keys are always present, and an unset value is stored as null.
        final Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("mobile", getMobile());
        map.put("safeCode", getSafeCode());
        return map;
    }
}
