/*
 * Sends one user id with code 3086 and decodes the reply as a SimpleResult. setUserId stores into
 * mUserId, and buildContent reads it back through getUserId into a one-entry map. parseResponse
 * builds the typed ApiResponse.Entity with Gson.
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

public class ReturnSignApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String mUserId;
    public ReturnSignApi(Available available) {
        super(3086, available);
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
    public ApiResponse.Entity<SimpleResult> parseResponse(String jsonStr) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic type that erasure would drop, so the payload
        // comes back as SimpleResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> groups = (ApiResponse.Entity<SimpleResult>) gson.fromJson(jsonStr, type);
        return groups;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        // The key is userId even though the field is mUserId, because the key is fixed by this
        // literal, not taken from the field name.
        content.put("userId",getUserId());
        return content;
    }
}
