/*
 * Fetches the equity display data under command 4030 with no request fields, decoding the reply
 * into an ApiResponse.Entity of OneGetEquityInfo. Only the Available passed in distinguishes one
 * instance from another.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 权益展示
 */
public class OneYuanEquityApi extends ApiRequestSocketUiCallback<OneGetEquityInfo>{

    public OneYuanEquityApi(Available available) {
        super(4030, available);
    }

    @Override
    public ApiResponse<OneGetEquityInfo> newApiResponse() {
        return new ApiResponse<OneGetEquityInfo>();
    }

    @Override
    public ApiResponse.Entity<OneGetEquityInfo> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass records the full generic Entity<OneGetEquityInfo> type so Gson
        // builds the payload as OneGetEquityInfo rather than as a generic map.
        Type type = new TypeToken<ApiResponse.Entity<OneGetEquityInfo>>() {
        }.getType();
        return gson.fromJson(response, type);
    }


    @Override
    public SocketApiResponse<ApiResponse<OneGetEquityInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OneGetEquityInfo>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new empty map is returned on each call, so this request carries no content keys.
        HashMap<String, Object> map = new HashMap<>();
        return map;
    }
}
