/*
 * Asks which dates of one house are taken, as command 3060, and decodes the reply as an
 * ApiResponse.Entity of HouseResourceService. HouseResourceService has no import, so it comes from
 * this same package. The setters fill the user and house ids, buildContent reads them back through
 * the getters, and parseResponse decodes the JSON with Gson and a TypeToken.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Asks which dates of one house are already taken by its services (command 3060,
 * Constant.COMMAND_SELECT_HOUSE_RESOURCE_SERVICE); the reply lists the ad and house model dates.
 */
public class SelectHouseResourceServiceApi extends ApiRequestSocketUiCallback<HouseResourceService> {

    private String userId;
    /**
     * The house id travels as a string; this class does not check its format.
     */
    private String houseId;

    public SelectHouseResourceServiceApi(Available available) {
        // The command number and the Available are handed to the superclass unchanged.
        super(3060, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    @Override
    public ApiResponse<HouseResourceService> newApiResponse() {
        return new ApiResponse<HouseResourceService>();
    }

    @Override
    public ApiResponse.Entity<HouseResourceService> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps HouseResourceService as the type argument, so Gson fills
        // that class rather than a map; a malformed reply throws.
        Type type = new TypeToken<ApiResponse.Entity<HouseResourceService>>() {
        }.getType();
        return gson.fromJson(responseData, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<HouseResourceService>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<HouseResourceService>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new map is made on each call, and the keys of setters never called hold null.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId());
        query.put("houseId", getHouseId());
        return query;
    }
}
