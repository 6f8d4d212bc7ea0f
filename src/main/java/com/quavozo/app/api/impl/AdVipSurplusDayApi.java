/*
 * Fetches one user's AdVipSurplusDay record over the socket API with command 3072. The user id set
 * through setUserId is the only value buildContent sends, under the key "userId", and
 * parseResponse decodes the JSON reply into an Entity wrapping AdVipSurplusDay. newApiResponse and
 * newSocketApiResponse only return empty holders of the matching generic types.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.AdVipSurplusDay;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class AdVipSurplusDayApi extends ApiRequestSocketUiCallback<AdVipSurplusDay> {

    private String userId;

    public AdVipSurplusDayApi(Available available) {
        super(3072, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<AdVipSurplusDay> newApiResponse() {
        return new ApiResponse<AdVipSurplusDay>();
    }

    @Override
    public ApiResponse.Entity<AdVipSurplusDay> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps AdVipSurplusDay as the generic argument of Entity despite
        // erasure, so Gson fills a typed object.
        Type type = new TypeToken<ApiResponse.Entity<AdVipSurplusDay>>() {
        }.getType();
        ApiResponse.Entity<AdVipSurplusDay> t = gson.fromJson(content, type);
        return t;
    }

    @Override
    public SocketApiResponse<ApiResponse<AdVipSurplusDay>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<AdVipSurplusDay>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A fresh map is built on each call, so a userId changed between requests goes into the
        // next body.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        return map;
    }
}
