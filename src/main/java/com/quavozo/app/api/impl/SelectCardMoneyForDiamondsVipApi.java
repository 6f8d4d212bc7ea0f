/*
 * Sends socket request 1517 with an empty payload and parses the JSON reply into
 * ApiResponse.Entity<SimpleResult>. Its code matches SelectCardMoneyApi and differs only in the
 * request number.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SelectCardMoneyForDiamondsVipApi extends ApiRequestSocketUiCallback<SimpleResult> {

    public SelectCardMoneyForDiamondsVipApi(Available available) {
        // The request number is fixed at 1517, and there is no constructor that takes another.
        super(1517, available);
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass carries the full generic type, so Gson can build SimpleResult
        // entities.
        return gson.fromJson(response, new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // No parameters are sent, so each call with this request number produces the same payload.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        return dataMap;
    }
}
