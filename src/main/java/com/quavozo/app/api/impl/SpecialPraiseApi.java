/*
 * Sends a source type and a user id under command 3095 and reads back a SimpleResult. Here the
 * Gson instance and the TypeToken are built inline in a single expression, which gives the same
 * result as holding them in local variables.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SpecialPraiseApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String sourceType;

    private String userId;

    public SpecialPraiseApi(Available available) {
        super(3095, available);
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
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
    public ApiResponse.Entity<SimpleResult> parseResponse(String data) throws Exception {
        // A new Gson is created on each call. The anonymous TypeToken subclass is what lets Gson
        // see SimpleResult inside ApiResponse.Entity despite type erasure.
        return new Gson().fromJson(data, new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are put even if the setters were never called, which leaves null values in the
        // map.
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("sourceType", getSourceType());
        map.put("userId", getUserId());

        return map;
    }
}
