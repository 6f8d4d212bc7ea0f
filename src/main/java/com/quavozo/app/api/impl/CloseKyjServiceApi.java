/*
 * Sends a user id and a kyjServiceId to close that service, and decodes the reply into a
 * SimpleResult entity with Gson. Both ids are set through setters and read only when buildContent
 * runs, so a setter call made before the next build changes what that request carries.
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

public class CloseKyjServiceApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String kyjServiceId;

    public CloseKyjServiceApi(Available uiCaller) {
        // Fixed command id 3067 for this request.
        super(3067, uiCaller);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKyjServiceId() {
        return kyjServiceId;
    }

    public void setKyjServiceId(String kyjServiceId) {
        this.kyjServiceId = kyjServiceId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String jsonResponse) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // Returns Gson's result directly, which is null for an empty reply.
        return gson.fromJson(jsonResponse, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Both keys are always present; unset ids are sent as null.
        params.put("userId", getUserId());
        params.put("kyjServiceId",getKyjServiceId());
        return params;
    }
}
