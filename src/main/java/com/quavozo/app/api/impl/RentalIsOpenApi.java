/*
 * Sends one user id with request code 3089 and decodes the reply into a SimpleOrderNoResult. The
 * caller sets userId, and buildContent puts it in a one-entry map. parseResponse uses Gson with a
 * TypeToken to build the typed ApiResponse.Entity, and the two new... methods give empty holders
 * of the same type.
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

public class RentalIsOpenApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;

    public RentalIsOpenApi(Available available) {
        super(3089, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        // If setUserId was never called, the map carries the key userId with a null value, since
        // HashMap accepts null values.
        content.put("userId", getUserId());
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleOrderNoResult> groups = (ApiResponse.Entity<SimpleOrderNoResult>) gson.fromJson(json, type);
        return groups;
    }
}
