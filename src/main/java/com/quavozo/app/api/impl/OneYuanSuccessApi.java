/*
 * Reports a finished order under command 6014, sending the user ID and the merchant order number,
 * and decodes the reply into OneYuanSucessInfo. The setters fill two private fields that
 * buildContent reads through the getters each time it is called.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneYuanSucessInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 一元夺宝Api
 */
public class OneYuanSuccessApi extends ApiRequestSocketUiCallback<OneYuanSucessInfo> {

    //商户订单号
    private String orderNo;
    //用户ID
    private String mUserId;

    public OneYuanSuccessApi(Available available) {
        super(6014, available);
    }

    @Override
    public ApiResponse<OneYuanSucessInfo> newApiResponse() {
        return new ApiResponse<OneYuanSucessInfo>();
    }

    @Override
    public ApiResponse.Entity<OneYuanSucessInfo> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps Entity<OneYuanSucessInfo> at runtime so Gson types the payload.
        Type type = new TypeToken<ApiResponse.Entity<OneYuanSucessInfo>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<OneYuanSucessInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OneYuanSucessInfo>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Both values are Strings; an unset one is put in as null under its key rather than left
        // out.
        Map<String, Object> getParams = new HashMap<String, Object>();
        getParams.put("userId", getUserId());
        getParams.put("orderNo", getOrderNo());
        return getParams;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }


}
