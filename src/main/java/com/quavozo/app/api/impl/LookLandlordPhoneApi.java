/*
 * Requests a landlord's phone number through interface 3082 and reads back a SimpleOrderNoResult.
 * Callers set userId, demandId, houseId and propertyType, and buildContent sends all four under
 * keys matching the field names. parseResponse decodes the JSON reply with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 接口ID : 3082
 *查看业主号码
 */
public class LookLandlordPhoneApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    public LookLandlordPhoneApi(Available available) {
        super(3082, available);
    }


    /**
     * propertyType is a string here, unlike the int type fields in the other requests, so it is
     * sent exactly as given.
     */
    private String propertyType;

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    private String userId;

    public String getUserId() {
        return userId;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }


    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    /**
     * houseId and demandId are both sent whenever the map is built; nothing here requires one or
     * the other, and an unset one goes out as null.
     */
    private String houseId;
    private String demandId;

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap();
        content.put("userId", getUserId());
        content.put("demandId", getDemandId());
        content.put("houseId", getHouseId());
        content.put("propertyType", getPropertyType());
        return content;
    }


    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        // The TypeToken subclass keeps the nested generic type, so Gson builds a
        // SimpleOrderNoResult inside the entity rather than a generic map.
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleOrderNoResult> apiResponse = gson.fromJson(content, type);
        return apiResponse;
    }
}
