/*
 * Builds a socket API request for one page of comments on a house, sent with request code 3212 and
 * the given Available. Callers set the four string fields, directly or through the setters, before
 * the base class sends the request. buildContent turns the fields into the request map, and
 * parseResponse turns the reply text into an ApiResponse.Entity that wraps a HouseCommentPage.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.HouseCommentPage;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class HouseCommentListApi extends ApiRequestSocketUiCallback<HouseCommentPage> {

    public String houseId;
    public String userId;
    /**
     * start and rows are kept as strings and sent exactly as given; nothing here checks that they
     * hold numbers.
     */
    public String start;
    public String rows;

    public HouseCommentListApi(Available available) {
        super(3212, available);
    }

    public String getUserId() {
        return userId;
    }

    public String getStart() {
        return start;
    }

    public String getRows() {
        return rows;
    }

    public String getHouseId() {
        return this.houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<HouseCommentPage> newApiResponse() {
        return new ApiResponse<HouseCommentPage>();
    }

    @Override
    public ApiResponse.Entity<HouseCommentPage> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type at run time, so Gson builds
        // a HouseCommentPage instead of an untyped map.
        Type type = new TypeToken<ApiResponse.Entity<HouseCommentPage>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<HouseCommentPage>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<HouseCommentPage>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All four keys are put even when a field was never set, so an unset field goes out as a
        // null value.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("start", getStart());
        map.put("rows", getRows());
        map.put("houseId", getHouseId());
        map.put("userId", getUserId());
        return map;
    }
}
