/*
 * Sends a user id and a list of plan ids under command 9307 and reads a SimpleResult back. The
 * list is stored as the caller passed it and put into the body as the same object, so changes the
 * caller makes to it before buildContent runs show up in the body.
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
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 删除支付房租计划：idList 为要删除的计划 id（planId）。
 */
public class DeleteRentPayPlanApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    /**
     * Kept by reference, not copied; a null list goes in as a null value and an empty list as an
     * empty list.
     */
    private List<String> idList;

    public DeleteRentPayPlanApi(Available available) {
        super(9307, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        // Only the reference is assigned here; the caller keeps sharing the list with this
        // request.
        this.idList = idList;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // TypeToken keeps the nested SimpleResult type so Gson does not produce a map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId());
        // The list object itself is put into the map, not a copy of its elements.
        query.put("idList", getIdList());
        return query;
    }
}
