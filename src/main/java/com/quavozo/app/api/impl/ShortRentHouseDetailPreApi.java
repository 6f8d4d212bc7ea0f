/*
 * Loads the house data for the landlord's quote-confirmation page. The caller sets a house id and
 * a user id, buildContent sends both, and the reply is parsed into one ShortRentHouse.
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

/**
 * 房东确认报价页面
 */
public class ShortRentHouseDetailPreApi extends ApiRequestSocketUiCallback<ShortRentHouse> {


    /**
     * Both are plain strings set through their setters. An unset one is sent as a null value,
     * since buildContent puts both keys unconditionally.
     */
    private String houseId;
    private String userId;

    public ShortRentHouseDetailPreApi(Available available) {
        super(6106, available);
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
    public ApiResponse<ShortRentHouse> newApiResponse() {
        return new ApiResponse<ShortRentHouse>();
    }

    @Override
    public ApiResponse.Entity<ShortRentHouse> parseResponse(String responseBody) throws Exception {
        Gson gson = new Gson();
        Type entityType = new TypeToken<ApiResponse.Entity<ShortRentHouse>>() {
        }.getType();
        return gson.fromJson(responseBody, entityType);
    }

    @Override
    public SocketApiResponse<ApiResponse<ShortRentHouse>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<ShortRentHouse>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        // Unlike ShortHouseDetailApi, which skips an empty user id, this request always includes
        // the userId key.
        content.put("houseId", getHouseId());
        content.put("userId", getUserId());

        return content;
    }
}
