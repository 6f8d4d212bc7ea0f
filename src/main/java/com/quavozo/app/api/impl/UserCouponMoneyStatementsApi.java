/*
 * Builds the socket request for one page of the user's coupon-money statements and parses the JSON
 * answer into a list of UserKBlInfo. The caller sets the three paging fields before executing.
 * buildContent then copies them into the request body, and parseResponse turns the reply into an
 * ApiResponse.Entity through Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserKBlInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * One page of the user's coupon-money statements; start is the page number from 1.
 * Command 1512 (Constant.COMMAND_GET_USER_COUPON_MONEY), which Constant shares with adding a
 * landlord membership (AddKyjLandLordApi).
 */
public class UserCouponMoneyStatementsApi extends ApiRequestSocketUiCallback<List<UserKBlInfo>> {

    /**
     * A field that is never set stays null and goes into the body map as a null value under its
     * key.
     */
    private String userId;
    private String start;
    private String rows;

    public UserCouponMoneyStatementsApi(Available available) {
        super(1512, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<List<UserKBlInfo>> newApiResponse() {
        return new ApiResponse<List<UserKBlInfo>>();
    }

    @Override
    public ApiResponse.Entity<List<UserKBlInfo>> parseResponse(String content) throws Exception {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds UserKBlInfo
        // elements rather than plain maps inside the list.
        Type type = new TypeToken<ApiResponse.Entity<List<UserKBlInfo>>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<UserKBlInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<UserKBlInfo>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("start", start);
        params.put("rows", rows);
        return params;
    }
}
