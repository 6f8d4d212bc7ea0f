/*
 * Closes one or more demands for a user. The user id, the recommend type and an optional list of
 * demand ids go into the request map, and Gson decodes the reply into a SimpleResultNew entity.
 * demandIds is the only optional key; userId and recommendType are always in the map, even when
 * unset.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResultNew;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class CloseDemandApi extends ApiRequestSocketUiCallback<SimpleResultNew> {

    private String mUserId;
    /**
     * May be null, in which case buildContent leaves the demandIds key out of the request.
     */
    private ArrayList<String> mDemandIds;
    private String recommendType;

    public ArrayList<String> getDemandIds() {
        return mDemandIds;
    }

    public void setDemandIds(ArrayList<String> demandIds) {
        mDemandIds = demandIds;
    }

    public String getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(String recommendType) {
        this.recommendType = recommendType;
    }

    public CloseDemandApi(Available uiCaller) {
        // Fixed command id 3041 for this request.
        super(3041, uiCaller);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }


    @Override
    public ApiResponse<SimpleResultNew> newApiResponse() {
        return new ApiResponse<SimpleResultNew>();
    }

    @Override
    public ApiResponse.Entity<SimpleResultNew> parseResponse(String jsonResponse) throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries SimpleResultNew into Gson, so the result field is built as that
        // type.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResultNew>>() {
        }.getType();
        ApiResponse.Entity<SimpleResultNew> entity = gson.fromJson(jsonResponse, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResultNew>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResultNew>>();
    }

    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("userId", getUserId());
        map.put("recommendType", getRecommendType());
        // Only a null list drops the key; an empty list is still put under demandIds.
        if (getDemandIds() != null)map.put("demandIds", getDemandIds());

        return map;
    }
}
