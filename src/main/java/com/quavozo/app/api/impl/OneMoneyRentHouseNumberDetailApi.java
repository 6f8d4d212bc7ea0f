/*
 * Requests a single OneMoneyRentHouseNumberEntity for a user and a period under the fixed command
 * number 3166. The two public String fields can be assigned directly or through setters.
 * buildContent reads them through the getters into a new map, and parseResponse decodes the reply
 * with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneMoneyRentHouseNumberEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneMoneyRentHouseNumberDetailApi extends ApiRequestSocketUiCallback<OneMoneyRentHouseNumberEntity> {


    /**
     * Public and also wrapped by accessors; nothing checks their format or null.
     */
    public String userId;
    public String periodId;


    public String getUserId() {
        return userId;
    }

    public String getPeriodId() {
        return periodId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }


    public OneMoneyRentHouseNumberDetailApi(Available avaliable) {
        super(3166, avaliable);

    }

    @Override
    public ApiResponse<OneMoneyRentHouseNumberEntity> newApiResponse() {
        return new ApiResponse<OneMoneyRentHouseNumberEntity>();
    }

    @Override
    public ApiResponse.Entity<OneMoneyRentHouseNumberEntity> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures the full entity type so Gson returns the payload typed.
        Type type = new TypeToken<ApiResponse.Entity<OneMoneyRentHouseNumberEntity>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<OneMoneyRentHouseNumberEntity>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OneMoneyRentHouseNumberEntity>>();
    }


    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are always present, and a null periodId or userId is put in as is.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("periodId", getPeriodId());
        map.put("userId", getUserId());
        return map;
    }

}
