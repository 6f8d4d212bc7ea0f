/*
 * Builds a socket request with a single user id and decodes the reply into a SimpleResult inside
 * ApiResponse.Entity. The id is stored in mUserId and reaches the request only through getUserId
 * inside buildContent, so it must be set before that method runs. The response factories and
 * parseResponse share the SimpleResult type.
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

/**
 * 我的-->查询
 */
public class SelectUserCardMoneyApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String mUserId;


    public SelectUserCardMoneyApi(Available available) {
        super(6015, available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        // The diamond lets the compiler take SimpleResult from the declared return type, which
        // gives the same holder as writing the argument out.
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // Malformed JSON makes Gson throw and the exception passes to the caller; null content
        // yields null.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", getUserId());
        return params;
    }
}
