/*
 * Describes a registration request sent over the socket API. The setters hold the mobile number,
 * password and safe code, and buildContent packs them into the request map. parseResponse turns
 * the JSON reply into an ApiResponse.Entity holding a User. The password is stored as given and is
 * hashed with MD5 only when read through getPassword, so the map carries the digest rather than
 * the raw text.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.MD5Util;

public class RegisterApi extends ApiRequestSocketUiCallback<User> {

    private String mobile;

    private String password;

    private String safeCode;

    public RegisterApi(Available available) {
        // Request code 2006 and the availability object go to the base request class; the code is
        // the same for every instance.
        super(2006, available);
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        // Hashes on every call, so anyone reading the password back gets the MD5 digest, never the
        // value passed to setPassword.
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
    public ApiResponse<User> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * 解析后端返回结果 用户注册接口
     *
     * @param responseContent 后端返回结果
     * @return ApiResponse.Entity
     */
    @Override
    public ApiResponse.Entity<User> parseResponse(final String responseContent) throws Exception {
        // A new Gson is built for each parse. fromJson returns null for null or empty input and
        // throws JsonSyntaxException on malformed JSON, which propagates through the throws
        // clause.
        final Gson gson = new Gson();
        final Type type = new TypeToken<ApiResponse.Entity<User>>() {
        }.getType();
        return gson.fromJson(responseContent, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<User>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        final Map<String, Object> map = new HashMap<>();
        map.put("mobile", getMobile());
        map.put("password", getPassword());
        map.put("safeCode", getSafeCode());
        return map;
    }
}
