/*
 * Sends a user's drawback application for one property type as command 3188 and reads a
 * SimpleResult reply. The two setters fill the fields that buildContent copies into a fresh map,
 * and parseResponse turns the JSON reply into an ApiResponse.Entity through Gson.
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

/**
 * Applies for the drawback of the DongDong home membership of one property type (command 3188).
 */
public class MyDongDongHomeDrawbackApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    /**
     * The property type is kept as a string and sent unchanged; this class does not check it
     * against any list of allowed values.
     */
    private String propertyType;

    public MyDongDongHomeDrawbackApi(Available available) {
        super(3188, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // The anonymous TypeToken carries the full generic type, so the reply's data field is
        // built as a SimpleResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        // An unset propertyType is still put into the map, with the value null.
        params.put("propertyType", propertyType);
        return params;
    }
}
