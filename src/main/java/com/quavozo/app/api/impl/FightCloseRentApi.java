/*
 * Sends a single unionRentId and decodes the reply into a SimpleOrderNoResult. setUnionRentId must
 * be called before buildContent puts the id into the request map. The other overrides supply empty
 * response holders and a Gson parser for the reply.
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

/**
 * 一键合并退订
 */
public class FightCloseRentApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String unionRentId;

    public FightCloseRentApi(Available available) {
        super(3141, available);
    }

    public String getUnionRentId() {
        return unionRentId;
    }

    public void setUnionRentId(String unionRentId) {
        this.unionRentId = unionRentId;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        // The TypeToken keeps SimpleOrderNoResult inside the Entity type, so Gson builds that
        // class rather than a generic map.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // This is the only request value; if the id was never set, the map holds a null entry
        // under this key.
        map.put("unionRentId", getUnionRentId());
        return map;
    }

}
