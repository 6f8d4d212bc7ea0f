/*
 * Builds the command-3088 request, which carries only a userId, and reads back a
 * SimpleOrderNoResult. buildContent puts the userId into a one-entry parameter map. parseResponse
 * uses Gson with a TypeToken to deserialize the JSON reply into
 * ApiResponse.Entity<SimpleOrderNoResult>, and the two factories return matching empty holders.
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

public class InitSingnIngServiceApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The command number 3088 is fixed here, so only the Available varies between instances.
     */
    public InitSingnIngServiceApi(Available available) {
        super(3088, available);
    }


    @Override
    protected Map<String, Object> buildContent() {

        Map<String, Object> content = new HashMap<String, Object>();
        // If setUserId was never called, the single entry is userId mapped to null.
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
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String s) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(s, type);
    }
}
