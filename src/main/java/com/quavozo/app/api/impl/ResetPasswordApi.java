/*
 * Builds a password reset request with code 2007 from a mobile number, a new password and a safe
 * code, and decodes the reply as a SimpleResult. setPassword stores the text as given and hashing
 * happens only when it is read, so buildContent sends an MD5 digest in place of the text.
 * parseResponse decodes the reply through Gson with a TypeToken.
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
import support.vx.util.MD5Util;

public class ResetPasswordApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String mobile;
    private String password;
    private String safeCode;

    public ResetPasswordApi(Available available) {
        super(2007, available);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Each call hashes the stored text again, so this never returns what setPassword received.
     * Nothing in this class hands back the raw value.
     */
    public String getPassword() {
        return MD5Util.md5(password);
    }

    public void setPassword(String password) {
        this.password = password;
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
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass captures ApiResponse.Entity<SimpleResult> so Gson builds the
        // typed payload.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> groups = (ApiResponse.Entity<SimpleResult>) gson.fromJson(json, type);
        return groups;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("mobile", getMobile());
        // Reads through getPassword, so the map holds the digest rather than the stored field.
        content.put("password", getPassword());
        content.put("safeCode", getSafeCode());
        return content;
    }
}
