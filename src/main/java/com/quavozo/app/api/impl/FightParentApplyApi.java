/*
 * Sends one socket request whose body carries a user id, a union rent id and a list of integer
 * user ids, and decodes the reply into a SimpleOrderNoResult. Callers fill the fields through the
 * setters. buildContent then reads them into a map, parseResponse turns the JSON reply into
 * ApiResponse.Entity with Gson, and the two factory methods return empty typed response holders.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 父团申请
 */
public class FightParentApplyApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    private String unionRentId;
    /**
     * The list reference is stored as given, so edits made to it before buildContent runs end up
     * in the request.
     */
    private ArrayList<Integer> userIdArray;

    public FightParentApplyApi(Available available) {
        // Command code 3137 is fixed for this request and goes to the superclass together with the
        // Available handle.
        super(3137, available);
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

    public ArrayList<Integer> getUserIdArray() {
        return userIdArray;
    }

    public void setUserIdArray(ArrayList<Integer> userIdArray) {
        this.userIdArray = userIdArray;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // An anonymous TypeToken keeps the generic type that erasure would drop, so Gson can build
        // the nested SimpleOrderNoResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("unionRentId", getUnionRentId());
        map.put("userIdArray", getUserIdArray());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }
}
