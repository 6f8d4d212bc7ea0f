/*
 * Requests one OneMoneyRentHouseDetail for a house id and a period id under the fixed command
 * number 3161. The caller sets both String fields. buildContent copies them into a new map on each
 * call, and parseResponse decodes the reply with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneMoneyRentHouseDetail;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 房源 详细
 */

public class OneMoneyRentHouseDetailApi extends ApiRequestSocketUiCallback<OneMoneyRentHouseDetail> {

    /**
     * Both ids are Strings passed through unchanged; nothing here checks that they belong
     * together.
     */
    private String houseId;
    private String periodId;

    public OneMoneyRentHouseDetailApi(Available avaliable) {
        super(3161, avaliable);
    }


    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }


    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    @Override
    public ApiResponse<OneMoneyRentHouseDetail> newApiResponse() {
        return new ApiResponse<OneMoneyRentHouseDetail>();
    }

    @Override
    public ApiResponse.Entity<OneMoneyRentHouseDetail> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the Entity<OneMoneyRentHouseDetail> parameter so the detail object
        // is built with its own type.
        Type type = new TypeToken<ApiResponse.Entity<OneMoneyRentHouseDetail>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<OneMoneyRentHouseDetail>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OneMoneyRentHouseDetail>>();
    }


    @Override
    protected Map<String, Object> buildContent() {
        // Both keys are always present, and each is null when its setter was not called.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("houseId", getHouseId());
        map.put("periodId", getPeriodId());
        return map;
    }

}
