/*
 * Builds a pay request from user id, period id and num under the fixed command number 3179, and
 * reads back a SimpleResult. The caller fills the three String fields. buildContent copies them
 * into a fresh map on every call, and parseResponse decodes the reply with Gson against the full
 * generic type.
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
 * 房源 支付
 */

public class OneMoneyHousePayApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String periodId;
    /**
     * num is a String, so a count such as 2 must be passed as "2" and is sent as text.
     */
    private String num;

    public OneMoneyHousePayApi(Available avaliable) {
        super(3179, avaliable);
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }


    @Override
    protected Map<String, Object> buildContent() {
        // No key is skipped. Unlike the int periodId of OneGetRecordsApi, an unset String periodId
        // here still goes into the map, as null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("periodId", getPeriodId());
        map.put("num", getNum());
        map.put("userId", getUserId());
        return map;
    }

}
