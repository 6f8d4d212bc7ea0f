package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.LandLordMemberInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Sends one user id, and the reply is parsed as LandLordMemberInfo.
 */
public class LandLordMemberApi extends ApiRequestSocketUiCallback<LandLordMemberInfo> {

    private String userId;

    public String getUserId() {
        return userId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }


    public LandLordMemberApi(Available available) {
        super(1514, available);
    }

    @Override
    public ApiResponse<LandLordMemberInfo> newApiResponse() {
        return new ApiResponse<LandLordMemberInfo>();
    }

    @Override
    public ApiResponse.Entity<LandLordMemberInfo> parseResponse(String s) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the full generic type so Gson can fill LandLordMemberInfo.
        Type type = new TypeToken<ApiResponse.Entity<LandLordMemberInfo>>() {
        }.getType();
        return gson.fromJson(s, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<LandLordMemberInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<LandLordMemberInfo>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The diamond infers the type arguments. userId goes in as null if it was never set.
        Map<String, Object> content = new HashMap<>();
        content.put("userId",getUserId());
        return content;
    }
}
