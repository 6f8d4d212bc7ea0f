/*
 * Builds a socket request sending one user id and decodes the reply into a SimpleResultNew inside
 * ApiResponse.Entity. The id must be set before buildContent runs, because it is read through
 * getUserId at that point. parseResponse and both response factories use SimpleResultNew, so a
 * change of payload type has to be made in all three, together with the class's type argument.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 我的-->查询完善的个人资料
 */
public class SelectUserCompleteInfoApi extends ApiRequestSocketUiCallback<SimpleResultNew> {
    private String mUserId;


    public SelectUserCompleteInfoApi(Available available) {
        super(3145, available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public ApiResponse<SimpleResultNew> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResultNew> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // Without the TypeToken, erasure would hide the SimpleResultNew argument and Gson would
        // not know to build that type for the entity's generic part.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResultNew>>() {
        }.getType();
        // Malformed JSON makes Gson throw out of this method; null content yields null.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResultNew>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResultNew>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", getUserId());
        return params;
    }
}
