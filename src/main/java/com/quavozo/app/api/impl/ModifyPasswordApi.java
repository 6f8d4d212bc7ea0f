/*
 * Sends a password change for one user as command 2005 through ApiRequestSocketUiCallback. The
 * setters fill three fields, buildContent hashes both passwords on their way into the map, and
 * parseResponse reads the reply as an ApiResponse.Entity of SimpleResult.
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

/**
 * Changes the login password; both passwords go out as MD5 like the other password requests (command 2005, Constant.COMMAND_USER_UPDATE_PASSWORD).
 */
public class ModifyPasswordApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    /**
     * These fields hold whatever the setters were given; the hashed values exist only in the map
     * that buildContent returns.
     */
    private String oldPassword;
    private String newPassword;

    public ModifyPasswordApi(Available available) {
        super(2005, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the nested SimpleResult type, which erasure would otherwise lose, so
        // Gson does not fall back to a generic map.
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
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userId", userId);
        // Pass plain text to the setters: a value that is already hashed would go through
        // MD5Util.md5 a second time here.
        body.put("oldPassword", MD5Util.md5(oldPassword));
        body.put("newPassword", MD5Util.md5(newPassword));
        return body;
    }
}
