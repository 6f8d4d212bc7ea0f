/*
 * Sends a request that sets a pay code and safe code for a user and reads back a SimpleResult.
 * Callers fill userId, payCode and safeCode through the setters, and buildContent places those
 * three strings into a map as given. parseResponse decodes the JSON reply with Gson. The interface
 * number comes from the constructor's method argument.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 设置帅卡密码
 */
public class LandMoneySettingPassWordApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * Arguments reach the superclass as method then available.
     */
    public LandMoneySettingPassWordApi(Available available, int method) {
        super(method, available);
    }


    public String userId;

    public String payCode;

    public String safeCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getSafeCode() {
        return safeCode;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {

        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        // The TypeToken keeps the generic SimpleResult type so Gson fills ApiResponse.Entity with
        // it; malformed JSON makes fromJson throw, and the exception leaves this method through
        // its throws clause.
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> apiResponse = gson.fromJson(content, type);
        return apiResponse;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both codes go into the map exactly as set, with no hashing here, unlike the login
        // request, which sends only a digest of its password.
        Map<String, Object> content = new HashMap();

        content.put("payCode",  getPayCode());
        content.put("userId", getUserId());
        content.put("safeCode",  getSafeCode());

        return content;
    }
}
