/*
 * Sends a user id, a house id and a property type and reads back a SimpleResult. Callers fill the
 * three fields through setters before buildContent copies them into the request map. parseResponse
 * decodes the reply with Gson into ApiResponse.Entity<SimpleResult>, and the two factory methods
 * supply empty, typed response holders.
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

public class ChangHouseToDongDongApi extends ApiRequestSocketUiCallback<SimpleResult>{

    private String houseId;
    private String propertyType;

    private String mUserId;

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public ChangHouseToDongDongApi(Available uiCaller) {
        // Command id 3190 is fixed for this request type; only the UI caller varies.
        super(3190, uiCaller);
    }
    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String jsonResponse) throws Exception {
        Gson gson = new Gson();
        // Gson returns null for an empty reply string, so callers of parseResponse can get a null
        // entity instead of an exception.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(jsonResponse, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Unset fields are still put, with null values, because HashMap accepts null; all three
        // keys are always present.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", getUserId());
        params.put("houseId", getHouseId());
        params.put("propertyType", getPropertyType());
        return params;
    }
}
