/*
 * Sends one union rent id over socket command 3142 and decodes the reply into a
 * SimpleOrderNoResult. setUnionRentId should come before buildContent, which puts that id alone
 * into the request map; otherwise the id is sent as null. parseResponse rebuilds
 * ApiResponse.Entity<SimpleOrderNoResult> from JSON with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 拼租 延期
 */
public class FightYanQiRentApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String unionRentId;

    public FightYanQiRentApi(Available available) {
        super(3142, available);
    }

    public String getUnionRentId() {
        return unionRentId;
    }

    public void setUnionRentId(String unionRentId) {
        this.unionRentId = unionRentId;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // Same decoding as the apply and clear requests, which share the SimpleOrderNoResult reply
        // type.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Unlike the other requests here, no user id is sent; only the union rent id identifies
        // the target.
        map.put("unionRentId", getUnionRentId());
        return map;
    }
}
