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
 * Income records of one rental-treasure period of the user.
 * Command number not known from the code: 9102, used by no other request.
 */
public class UserRentalTreasureIncomeListApi extends ApiRequestSocketUiCallback<List<UserRentalTreasure>> {

    private String userId;
    private String periodId;
    private String type;

    public UserRentalTreasureIncomeListApi(Available available) {
        super(9102, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public ApiResponse<List<UserRentalTreasure>> newApiResponse() {
        return new ApiResponse<List<UserRentalTreasure>>();
    }

    @Override
    public ApiResponse.Entity<List<UserRentalTreasure>> parseResponse(String content) throws Exception {
        Type type = new TypeToken<ApiResponse.Entity<List<UserRentalTreasure>>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<UserRentalTreasure>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<UserRentalTreasure>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("periodId", periodId);
        params.put("type", type);
        return params;
    }
}
