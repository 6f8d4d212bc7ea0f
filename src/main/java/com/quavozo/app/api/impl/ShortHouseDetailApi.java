/*
 * Requests the detail of one short-rent house by house id, optionally for a given user. The house
 * id is always sent, while the user id is included only when one was set. The reply is parsed into
 * a single ShortRentHouse.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.EmptyUtil;

/**
 * 短租房源详情
 */
public class ShortHouseDetailApi extends ApiRequestSocketUiCallback<ShortRentHouse> {

    private String mHouseId;
    private String mUserId;

    /**
     * Optional. If it is never called, or is called with an empty value, the request carries no
     * user id.
     */
    public void setUserId(String uesrId) {
        mUserId = uesrId;

    }

    public ShortHouseDetailApi(Available available) {
        super(6107, available);
    }

    public String getHouseId() {
        return mHouseId;
    }

    public void setHouseId(String houseId) {
        mHouseId = houseId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("houseId", getHouseId());
        // The userId key is added only when EmptyUtil.isEmpty reports the value as non-empty.
        // Otherwise the key is absent from the map, not present with a blank value.
        if (!EmptyUtil.isEmpty(mUserId)) {
            content.put("userId", mUserId);
        }
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<ShortRentHouse>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<ShortRentHouse>>();
    }

    @Override
    public ApiResponse<ShortRentHouse> newApiResponse() {
        return new ApiResponse<ShortRentHouse>();
    }

    @Override
    public ApiResponse.Entity<ShortRentHouse> parseResponse(String responseBody) throws Exception {
        Gson gson = new Gson();
        // Gson uses the captured generic type to build the nested ShortRentHouse inside the
        // entity.
        Type entityType = new TypeToken<ApiResponse.Entity<ShortRentHouse>>() {
        }.getType();
        return (ApiResponse.Entity<ShortRentHouse>) gson.fromJson(responseBody, entityType);
    }
}
