/*
 * Logs a user in through interface 2004 and decodes the reply into a User. Callers set a username
 * and a plain password. buildContent sends the username under "userName" and the password only as
 * the digest returned by getPassword, and parseResponse decodes the JSON reply with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.MD5Util;

/**
 * 接口ID : 2004
 */
public class LoginApi extends ApiRequestSocketUiCallback<User> {

    public LoginApi(Available available) {
        super(2004, available);
    }

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    // 密码以MD5摘要形式提交
    public String getPassword() {
        // The digest is recomputed from the stored plain value on each call, so the field keeps
        // the raw password and any caller of getPassword gets the digest, not what setPassword
        // received.
        return MD5Util.md5(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private String password;

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap();
        // The key is "userName" with a capital N, which differs from the field name username.
        content.put("userName", getUsername());
        content.put("password", getPassword());
        return content;
    }


    @Override
    public SocketApiResponse<ApiResponse<User>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<User>>();
    }

    @Override
    public ApiResponse<User> newApiResponse() {
        return new ApiResponse<User>();
    }

    @Override
    public ApiResponse.Entity<User> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<User>>() {
        }.getType();
        ApiResponse.Entity<User> apiResponse = gson.fromJson(content, type);
        return apiResponse;
    }
}
