/*
 * Submits landlord and bank card details under request code 3121. Eight string fields for user,
 * owner, card, bank, bank city, branch and guid are set through setters and copied into the
 * request map by buildContent. The reply is parsed by Gson into an Entity. Each map key has the
 * same name as its field, so a new field must be added both as a property and as a put in
 * buildContent.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 3121
 * 填写房东和银行卡信息
 */
public class RentalCouponInfoApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * The constructor fixes request code 3121 and forwards the availability object to the base
     * request class.
     */
    public RentalCouponInfoApi(Available available) {
        super(3121, available);
    }

    private String userId;
    private String houseOwner;
    /**
     * No format or length check is applied to the card number, city id or any other field before
     * it is sent.
     */
    private String bankCard;
    private String bankCityId;
    private String guid;
    private String branchName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseOwner() {
        return houseOwner;
    }

    public void setHouseOwner(String houseOwner) {
        this.houseOwner = houseOwner;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getBankCityName() {
        return bankCityName;
    }

    public void setBankCityName(String bankCityName) {
        this.bankCityName = bankCityName;
    }

    /**
     * bankCityName and bankName are declared between accessors rather than with the other fields,
     * but they are sent like the rest.
     */
    private String bankCityName;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    private String bankName;

    public String getBankCityId() {
        return bankCityId;
    }

    public void setBankCityId(String bankCityId) {
        this.bankCityId = bankCityId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * 解析后端返回结果
     *
     * @param responseContent 后端返回结果
     */
    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseContent) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(responseContent, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The keys go into a HashMap, so iteration order is not the order written here; whatever
        // serializes the map cannot rely on that order.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("houseOwner", getHouseOwner());
        map.put("bankCard", getBankCard());
        map.put("bankCityName", getBankCityName());
        map.put("bankName", getBankName());
        map.put("bankCityId", getBankCityId());
        map.put("guid", getGuid());
        map.put("branchName", getBranchName());
        return map;
    }
}
