/*
 * Reports a completed rental finance payment. The caller sets the order number and user id, and
 * buildContent sends both under request code 6014. parseResponse reads the reply into an Entity
 * holding a RentMoneyPayEntry.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.RentMoneyPayEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * @desc 租房金融支付成功上报接口
 */
public class RentMoneyPaySuccessApi extends ApiRequestSocketUiCallback<RentMoneyPayEntry> {

    public RentMoneyPaySuccessApi(Available available) {
        super(6014, available);
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getUserId() {
        return mUserId;
    }

    private String orderNo;

    private String mUserId;

    /**
     * The parameter is named orderId, but it is stored in orderNo and sent under the orderNo key.
     */
    public void setOrderNo(String orderId) {
        this.orderNo = orderId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public ApiResponse<RentMoneyPayEntry> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<RentMoneyPayEntry> parseResponse(final String responseContent) throws Exception {
        final Gson gson = new Gson();
        final Type type = new TypeToken<ApiResponse.Entity<RentMoneyPayEntry>>() {
        }.getType();
        return gson.fromJson(responseContent, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<RentMoneyPayEntry>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both values go into the map even when null; nothing here checks that setOrderNo and
        // setUserId were called before the request is built.
        final Map<String, Object> params = new HashMap<>();
        params.put("userId", getUserId());
        params.put("orderNo", getOrderNo());
        return params;
    }
}
