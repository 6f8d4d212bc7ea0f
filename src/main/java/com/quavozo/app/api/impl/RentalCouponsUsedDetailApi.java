/*
 * Asks for the payment record of a used rental coupon as command 4040 and reads an
 * ApiResponse.Entity of LandlordEntity. The request mixes two strings and two ints, all read
 * through the getters into a new map by buildContent. parseResponse decodes the reply with Gson
 * and a TypeToken.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.LandlordEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * The payment record of a used rental coupon: bank, order number and trade log (command 4040, Constant.COMMAND_RENTAL_COUPONS_USED_DETAIL).
 */
public class RentalCouponsUsedDetailApi extends ApiRequestSocketUiCallback<LandlordEntity> {

    private String userId;
    /**
     * bankId and tradeLogId are primitive ints, so when they are not set they default to 0 rather
     * than null.
     */
    private int bankId;
    private String orderNo;
    private int tradeLogId;

    public RentalCouponsUsedDetailApi(Available available) {
        // The command number goes to the superclass together with the Available.
        super(4040, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getTradeLogId() {
        return tradeLogId;
    }

    public void setTradeLogId(int tradeLogId) {
        this.tradeLogId = tradeLogId;
    }

    @Override
    public ApiResponse<LandlordEntity> newApiResponse() {
        return new ApiResponse<LandlordEntity>();
    }

    @Override
    public ApiResponse.Entity<LandlordEntity> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps LandlordEntity as the Entity's type argument through erasure.
        Type type = new TypeToken<ApiResponse.Entity<LandlordEntity>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<LandlordEntity>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<LandlordEntity>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        // The int is autoboxed to an Integer for the map, so an unset bankId is sent as 0, not
        // left out and not null.
        map.put("bankId", getBankId());
        map.put("orderNo", getOrderNo());
        // Like bankId, an unset tradeLogId goes out as 0.
        map.put("tradeLogId", getTradeLogId());
        return map;
    }
}
