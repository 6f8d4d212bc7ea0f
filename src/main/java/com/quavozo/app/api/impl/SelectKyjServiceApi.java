/*
 * Builds a socket request whose only parameter is a user id and decodes the reply JSON into a
 * single User inside ApiResponse.Entity. setUserId must be called before buildContent runs. The
 * two factory methods return empty response holders typed to User, so they match what
 * parseResponse returns.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SelectKyjServiceApi extends ApiRequestSocketUiCallback<User> {
    private String userId;

    public SelectKyjServiceApi(Available available) {
        super(3066, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<User> newApiResponse() {
        return new ApiResponse<User>();
    }

    @Override
    public ApiResponse.Entity<User> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps User as the entity's generic argument, which erasure would otherwise
        // drop before Gson sees it.
        Type type = new TypeToken<ApiResponse.Entity<User>>() {
        }.getType();
        // A malformed reply makes Gson throw, and the exception leaves through the throws clause;
        // null content gives a null entity.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<User>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<User>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", getUserId());
        return params;
    }
}
