/*
 * Closes an entrust on a house on behalf of a user. houseId and userId, set through setters, are
 * copied into the request map, and Gson decodes the JSON reply into an ApiResponse.Entity holding
 * a SimpleResult. The factory methods hand out empty response holders typed to SimpleResult.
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

public class CloseEntrustApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String houseId;
    private String userId;

    public CloseEntrustApi(Available uiCaller) {
        // Fixed command id 3073 for this request.
        super(3073, uiCaller);
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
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
    public ApiResponse.Entity<SimpleResult> parseResponse(String jsonResponse) throws Exception {

        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // Malformed JSON makes fromJson throw; an empty string yields null instead.
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(jsonResponse, type);

        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Neither value is checked, so ids that were never set go into the map as null.
        params.put("houseId", getHouseId());
        params.put("userId", getUserId());
        return params;
    }
}
