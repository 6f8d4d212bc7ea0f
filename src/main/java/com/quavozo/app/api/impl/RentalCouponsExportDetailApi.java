/*
 * Builds a socket request carrying a user id and a trade log id, and reads the reply as
 * UserExportCoupons. Callers set both fields after construction. buildContent then packs them into
 * a map, and parseResponse turns the reply JSON into an ApiResponse.Entity with Gson. The two
 * new... methods supply empty response holders of the matching generic type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserExportCoupons;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class RentalCouponsExportDetailApi extends ApiRequestSocketUiCallback<UserExportCoupons> {

    /**
     * Left at 0 when setTradeLogId is never called, and 0 is then the value buildContent sends.
     */
    private int tradeLogId;
    private String userId;

    public RentalCouponsExportDetailApi(Available available) {
        super(4008, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTradeLogId() {
        return tradeLogId;
    }

    public void setTradeLogId(int tradeLogId) {
        this.tradeLogId = tradeLogId;
    }

    @Override
    public ApiResponse<UserExportCoupons> newApiResponse() {
        return new ApiResponse<UserExportCoupons>();
    }

    @Override
    public ApiResponse.Entity<UserExportCoupons> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, which a class literal
        // would lose to erasure. This lets Gson build a UserExportCoupons payload instead of a
        // generic map.
        Type type = new TypeToken<ApiResponse.Entity<UserExportCoupons>>() {
        }.getType();
        ApiResponse.Entity<UserExportCoupons> groups = (ApiResponse.Entity<UserExportCoupons>) gson.fromJson(json, type);
        return groups;
    }

    @Override
    public SocketApiResponse<ApiResponse<UserExportCoupons>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<UserExportCoupons>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("tradeLogId", getTradeLogId());
        return content;
    }
}
