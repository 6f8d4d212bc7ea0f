/*
 * Builds a socket request containing one user id and decodes the reply JSON into a
 * UserVipDurationInfo inside ApiResponse.Entity. setUserId must be called before buildContent,
 * which reads the id through the getter. newApiResponse and newSocketApiResponse return empty
 * holders typed to UserVipDurationInfo, so they line up with the entity that parseResponse
 * produces.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserVipDurationInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SelectUserVipDurationApi extends ApiRequestSocketUiCallback<UserVipDurationInfo>{

    private String userId;
    public SelectUserVipDurationApi(Available available) {
        super(3090, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<UserVipDurationInfo> newApiResponse() {
        return new ApiResponse<UserVipDurationInfo>();
    }

    @Override
    public ApiResponse.Entity<UserVipDurationInfo> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass records the full generic type so Gson decodes the
        // entity's payload as UserVipDurationInfo; a malformed reply makes fromJson throw out of
        // this method.
        Type type = new TypeToken<ApiResponse.Entity<UserVipDurationInfo>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<UserVipDurationInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<UserVipDurationInfo>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // HashMap allows null values, so an unset id is sent as a null entry.
        params.put("userId", getUserId());
        return params;
    }
}
