/*
 * Sends a single user id with request code 3094 and parses the JSON reply into a SimpleResult. The
 * id is stored by setUserId and read back only when the content map is built, so it must be set
 * before that point. Each factory override returns a new, empty holder typed for SimpleResult.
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
 * 云经纪人雇佣经纪人
 */
@SuppressWarnings("deprecation")
public class BrokerByEmployingApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;

    public BrokerByEmployingApi(Available available) {
        super(3094, available);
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
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // Gson uses the captured generic type to build the nested SimpleResult; a null reply
        // string yields null rather than an entity.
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
        // An unset id is sent as a null value under "userId".
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId());
        return query;
    }
}
