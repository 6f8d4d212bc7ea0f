/*
 * Socket request under command 9301 that sends a user id, a period id and a plan type and reads
 * back a list of UserRentalTreasure. The caller sets the fields, and buildContent copies them into
 * a fresh map. parseResponse decodes the JSON reply with Gson into ApiResponse.Entity, and the
 * factories create empty holders of the same list type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserRentalTreasure;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 家家理财收益记录：一个用户某一期（periodId，type 为计划类型）的全部收益。
 */
public class UserRentalTreasureIncomeListApi extends ApiRequestSocketUiCallback<List<UserRentalTreasure>> {
    private String userId;
    private String periodId;
    /**
     * Here the plan type is a string, while UserRenalPayOrderNoApi sends it as an int, so the
     * caller passes the digits as text, such as "2".
     */
    private String type;

    public UserRentalTreasureIncomeListApi(Available available) {
        super(9301, available);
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public ApiResponse<List<UserRentalTreasure>> newApiResponse() {
        return new ApiResponse<List<UserRentalTreasure>>();
    }

    @Override
    public ApiResponse.Entity<List<UserRentalTreasure>> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The TypeToken captures List<UserRentalTreasure> so that the list elements are decoded as
        // UserRentalTreasure rather than as generic maps.
        Type type = new TypeToken<ApiResponse.Entity<List<UserRentalTreasure>>>() {
        }.getType();
        ApiResponse.Entity<List<UserRentalTreasure>> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<UserRentalTreasure>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<UserRentalTreasure>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> query = new HashMap<String, Object>();
        // Every key is put even when its field is unset, and such a field goes in as null.
        query.put("userId", getUserId());
        query.put("periodId", getPeriodId());
        query.put("type", getType());
        return query;
    }
}
