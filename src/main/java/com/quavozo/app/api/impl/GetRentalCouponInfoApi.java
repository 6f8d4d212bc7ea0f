/*
 * Requests the rent coupon activity information for a caller-given user id and decodes it as a
 * RentalCouponInfoEntry. The user id is set from outside rather than read from MainData, so the
 * caller decides which user is asked about. Request code 3122 is fixed by the constructor.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.RentalCouponInfoEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取房租抵扣券活动信息
 */
public class GetRentalCouponInfoApi extends ApiRequestSocketUiCallback<RentalCouponInfoEntry> {

    private String mUserId;

    public GetRentalCouponInfoApi(Available target) {
        super(3122, target);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public ApiResponse<RentalCouponInfoEntry> newApiResponse() {
        return new ApiResponse<RentalCouponInfoEntry>();
    }

    @Override
    public ApiResponse.Entity<RentalCouponInfoEntry> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<RentalCouponInfoEntry>>() {
        }.getType();
        // Empty content yields null from Gson; malformed JSON throws and propagates to the caller.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<RentalCouponInfoEntry>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<RentalCouponInfoEntry>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The id is read through getUserId at build time and is null if setUserId was skipped.
        map.put("userId", getUserId());
        return map;
    }
}
