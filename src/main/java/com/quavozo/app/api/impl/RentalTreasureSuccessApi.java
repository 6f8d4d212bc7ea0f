/*
 * Sends a user id and an order number with code 3154 and decodes the reply as a SimpleResult. The
 * caller sets both fields, and buildContent maps them. parseResponse builds the typed
 * ApiResponse.Entity with Gson, and the two new... methods return empty holders of the same type.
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

public class RentalTreasureSuccessApi extends ApiRequestSocketUiCallback<SimpleResult> {
    /**
     * Neither field has a default, and unset fields reach the map as null.
     */
    private String userId;
    private String orderOn;
    public RentalTreasureSuccessApi(Available available) {
        super(3154, available);
    }

    public String getOrderOn() {
        return orderOn;
    }

    public String getUserId() {
        return userId;
    }

    public void setOrderOn(String orderOn) {
        this.orderOn = orderOn;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String jsonStr) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass preserves the generic type so Gson returns a typed SimpleResult
        // payload.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> groups = (ApiResponse.Entity<SimpleResult>) gson.fromJson(jsonStr, type);
        return groups;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId",getUserId());
        // The value stored in orderOn is written under the key "orderNo". Renaming the field or
        // its accessors leaves the request key unchanged; only this literal sets it.
        content.put("orderNo",getOrderOn());
        return content;
    }
}
