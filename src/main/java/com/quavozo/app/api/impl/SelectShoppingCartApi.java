/*
 * Builds a socket request holding one user id and decodes the reply JSON into a SimpleResult
 * inside ApiResponse.Entity. buildContent reads the id through getUserId, so setUserId must come
 * first or a null value is sent. parseResponse and the two factory methods all use SimpleResult,
 * so the holders match the decoded entity.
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
 * 查询购物车
 */
public class SelectShoppingCartApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;

    public SelectShoppingCartApi(Available available) {
        super(3204, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous subclass captures ApiResponse.Entity of SimpleResult as a runtime Type,
        // which Gson needs because the generic argument is erased from the class object.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // HashMap stores an unset userId as a null entry under the key.
        params.put("userId", getUserId());
        return params;
    }
}
