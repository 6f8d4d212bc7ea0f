/*
 * Socket request under command 9302 that sends a user id and a buyId and reads back a list of
 * RentMoneyIncomeInfo. The caller sets both ids, and buildContent places them in a fresh map.
 * parseResponse turns the JSON reply into an ApiResponse.Entity holding that list, and the
 * factories create empty holders of the same type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.RentMoneyIncomeInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 租房理财收益记录：一个用户一笔购买（buyId）的每期收益。
 */
public class UserRentMoneyIncomeListApi extends ApiRequestSocketUiCallback<List<RentMoneyIncomeInfo>> {
    private String userId;
    private String buyId;

    public UserRentMoneyIncomeListApi(Available available) {
        super(9302, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBuyId() {
        return buyId;
    }

    public void setBuyId(String buyId) {
        this.buyId = buyId;
    }

    @Override
    public ApiResponse<List<RentMoneyIncomeInfo>> newApiResponse() {
        return new ApiResponse<List<RentMoneyIncomeInfo>>();
    }

    @Override
    public ApiResponse.Entity<List<RentMoneyIncomeInfo>> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // Capturing List<RentMoneyIncomeInfo> in the TypeToken is what makes Gson build
        // RentMoneyIncomeInfo elements; with the raw type the list would hold generic maps.
        Type type = new TypeToken<ApiResponse.Entity<List<RentMoneyIncomeInfo>>>() {
        }.getType();
        ApiResponse.Entity<List<RentMoneyIncomeInfo>> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<RentMoneyIncomeInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<RentMoneyIncomeInfo>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> query = new HashMap<String, Object>();
        // Both ids are put even when unset, and then they go in as null values.
        query.put("userId", getUserId());
        query.put("buyId", getBuyId());
        return query;
    }
}
