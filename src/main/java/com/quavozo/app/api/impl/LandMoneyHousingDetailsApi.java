/*
 * Requests the details of one house for a user under command 9304 and decodes the reply into a
 * House, the same entity type the broker selector list pages hold. The caller sets the user id and
 * house id, and buildContent reads them through the getters when the body is made.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 地产金：房东一套房源的详细信息（浏览、查看电话、推荐人数，保真定金等），按 House 读取。
 */
public class LandMoneyHousingDetailsApi extends ApiRequestSocketUiCallback<House> {
    private String userId;
    /**
     * Both ids are strings; an unset one is put into the body as a null value.
     */
    private String houseId;

    public LandMoneyHousingDetailsApi(Available available) {
        super(9304, available);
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
    public ApiResponse<House> newApiResponse() {
        return new ApiResponse<House>();
    }

    @Override
    public ApiResponse.Entity<House> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The captured type ApiResponse.Entity<House> makes Gson build a House rather than a map.
        Type type = new TypeToken<ApiResponse.Entity<House>>() {
        }.getType();
        // Malformed JSON is thrown through the throws clause; null or empty text yields a null
        // entity, which is returned as is.
        ApiResponse.Entity<House> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<House>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<House>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new two-entry map on each call, so each build reflects the current ids.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId());
        query.put("houseId", getHouseId());
        return query;
    }
}
