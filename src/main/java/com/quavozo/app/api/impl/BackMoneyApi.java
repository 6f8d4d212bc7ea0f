/*
 * Describes a socket request, sent with code 3087, whose only content is the user id set through
 * setUserId, and whose reply is parsed from JSON into a SimpleResult. The factory overrides return
 * a new, empty response holder of the matching generic type on each call.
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

public class BackMoneyApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String mUserId;

    public BackMoneyApi(Available available) {
        super(3087, available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // TypeToken captures ApiResponse.Entity<SimpleResult> so Gson can restore the nested
        // generic type; malformed JSON throws out of parseResponse.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>(){}.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A null user id is still stored under "userId", since HashMap accepts null values.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId()); // 用户ID
        return query;
    }
}
