/*
 * Requests one user's account information over the socket API under command 1505 and parses the
 * JSON reply into a response entity holding a UserAccountInfo. The only content sent is the userId
 * set on this object. buildContent reads it when it runs, so it has to be set before then, or null
 * is sent.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserAccountInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserAccountInfoGetApi extends ApiRequestSocketUiCallback<UserAccountInfo> {
    private String userId;

    public UserAccountInfoGetApi(Available available) {
        super(1505, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<UserAccountInfo> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<UserAccountInfo> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson fills a
        // UserAccountInfo inside the entity instead of an untyped map.
        Type type = new TypeToken<ApiResponse.Entity<UserAccountInfo>>() {}.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<UserAccountInfo>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        return map;
    }
}
