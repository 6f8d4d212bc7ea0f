/*
 * Builds a socket request with a user id and a unionRentId and decodes the reply into a
 * SimpleResult inside ApiResponse.Entity. The setters store both values and buildContent reads
 * them back through the getters, so both must be set before it runs. The response factories and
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
 * 查询用户是否已加入拼租
 */
public class SelectUserIsJoinFightRentApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    /**
     * Sent under the key unionRentId alongside userId; nothing here ties the two values together,
     * so any pairing is up to the caller.
     */
    private String unionRentId;

    public SelectUserIsJoinFightRentApi(Available available) {
        super(3143, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnionRentId() {
        return unionRentId;
    }

    public void setUnionRentId(String unionRentId) {
        this.unionRentId = unionRentId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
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
        // Both keys are always put, and a field that was never set is sent as a null value, which
        // HashMap allows.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", getUserId());
        params.put("unionRentId", getUnionRentId());
        return params;
    }
}
