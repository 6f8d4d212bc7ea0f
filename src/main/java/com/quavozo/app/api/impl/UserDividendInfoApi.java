/*
 * Requests one user's dividend information over the socket API under command 1510 and parses the
 * JSON reply into a response entity holding a UserDividendInfo. The only content sent is the
 * userId set on this object. It is read when buildContent runs, so an unset id goes out as null.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserDividendInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserDividendInfoApi extends ApiRequestSocketUiCallback<UserDividendInfo> {
    private String userId;

    public UserDividendInfoApi(Available available) {
        super(1510, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<UserDividendInfo> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<UserDividendInfo> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the generic type, so Gson builds a UserDividendInfo inside the
        // entity rather than an untyped map.
        Type type = new TypeToken<ApiResponse.Entity<UserDividendInfo>>() {}.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<UserDividendInfo>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        return map;
    }
}
