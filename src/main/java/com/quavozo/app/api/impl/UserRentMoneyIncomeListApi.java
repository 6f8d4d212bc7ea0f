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
 * Income records of one rent-money purchase of the landlord (command 6020).
 */
public class UserRentMoneyIncomeListApi extends ApiRequestSocketUiCallback<List<RentMoneyIncomeInfo>> {

    private String userId;
    private String buyId;

    public UserRentMoneyIncomeListApi(Available available) {
        super(6020, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBuyId(String buyId) {
        this.buyId = buyId;
    }

    @Override
    public ApiResponse<List<RentMoneyIncomeInfo>> newApiResponse() {
        return new ApiResponse<List<RentMoneyIncomeInfo>>();
    }

    @Override
    public ApiResponse.Entity<List<RentMoneyIncomeInfo>> parseResponse(String content) throws Exception {
        Type type = new TypeToken<ApiResponse.Entity<List<RentMoneyIncomeInfo>>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<RentMoneyIncomeInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<RentMoneyIncomeInfo>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("buyId", buyId);
        return params;
    }
}
