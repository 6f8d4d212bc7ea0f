/*
 * Sends a user id and a house id and decodes the reply into a SimpleResult. The setters only store
 * values. buildContent copies them into the request map when the request is built, and
 * parseResponse turns the reply JSON into an ApiResponse.Entity using Gson.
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

public class DeleteRentHouseApi extends ApiRequestSocketUiCallback<SimpleResult>{

    public DeleteRentHouseApi(Available available) {
        super(3019,available);
    }

    private String mUserId;

    public String getUserId() {
        return mUserId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    private String houseId;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // A new Gson is created on each call; the TypeToken keeps the SimpleResult argument, which
        // a plain class literal would lose to erasure.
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
        // Example: setUserId("u1") and setHouseId("h9") give {userId=u1, houseId=h9}; a field left
        // unset is stored as a null entry.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("houseId",getHouseId());
        return map;
    }

}
