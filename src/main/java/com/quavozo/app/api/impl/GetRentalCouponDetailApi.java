/*
 * Requests the user's rental coupon under command 9452 by sending only the user id, and decodes
 * the reply into a RentalCouponDetailEntry. The id set by the caller is read through the getter
 * when buildContent runs, and parseResponse maps the reply text with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.RentalCouponDetailEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * The user's cash rental coupon: price, code, dates and use state. Constant names no command for it; it takes 9452, used by no other request.
 */
public class GetRentalCouponDetailApi extends ApiRequestSocketUiCallback<RentalCouponDetailEntry> {

    /**
     * The only request value; left unset, it is put into the body as null.
     */
    private String userId;

    public GetRentalCouponDetailApi(Available available) {
        super(9452, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<RentalCouponDetailEntry> newApiResponse() {
        return new ApiResponse<RentalCouponDetailEntry>();
    }

    @Override
    public ApiResponse.Entity<RentalCouponDetailEntry> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The generic entity type is captured so the result is built as a RentalCouponDetailEntry
        // rather than a map.
        Type type = new TypeToken<ApiResponse.Entity<RentalCouponDetailEntry>>() {
        }.getType();
        // A JSON syntax error is thrown out of the method; null or empty text yields null.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<RentalCouponDetailEntry>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<RentalCouponDetailEntry>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // A one-entry map built fresh on each call.
        map.put("userId", getUserId());
        return map;
    }
}
