/*
 * Requests the details of one floor plan by modelId and userId over the socket API, and parses the
 * JSON reply into a HouseModel. Both ids are plain strings, and buildContent copies them at call
 * time, so they must be set before the request content is built.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.HouseModel;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 户型详情
 *
 */
public class HouseModelInfoApi extends ApiRequestSocketUiCallback<HouseModel> {
    /**
     * 户型id
     */
    private String modelId;
    private String userId;

    public HouseModelInfoApi(Available available) {
        // Hands the fixed request code 3051 to the superclass together with the Available.
        super(3051, available);
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<HouseModel> newApiResponse() {
        return new ApiResponse<HouseModel>();
    }

    @Override
    public ApiResponse.Entity<HouseModel> parseResponse(String content) throws Exception {
        Gson g = new Gson();
        // The TypeToken subclass keeps ApiResponse.Entity<HouseModel> intact for Gson despite
        // erasure.
        return g.fromJson(content, new TypeToken<ApiResponse.Entity<HouseModel>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<HouseModel>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<HouseModel>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("modelId", getModelId());
        content.put("userId", getUserId());
        return content;
    }
}
