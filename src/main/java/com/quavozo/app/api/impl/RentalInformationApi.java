/*
 * Collects a tenant's details, rent terms and identifiers into one socket request created with
 * code 3052, and reads back a SimpleOrderNoResult. Each of the ten fields has a plain getter and
 * setter. buildContent copies all ten into a map under keys equal to the field names.
 * parseResponse decodes the reply JSON with Gson into an ApiResponse.Entity. Fields the caller
 * never sets go into the map as null, or as 0 for monthNum.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Amounts such as payMoney and deposit are held as strings and sent exactly as given, so any
 * formatting or rounding must be done by the caller before the setters are called.
 */
public class RentalInformationApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    /**
     * 租客ID
     */
    private String userId;
    /**
     * 租客名称
     */
    private String userName;
    /**
     * 租客电话
     */
    private String mobile;
    /**
     * 月租金
     */
    private String payMoney;
    /**
     * 房源Id
     */
    private String houseId;
    /**
     * 租期(月数)
     */
    private int monthNum;
    /**
     * 开始时间
     */
    private String startDate;
    /**
     * 用户生成的唯一标识
     */
    private String guid;
    /**
     * 押金
     */
    private String deposit;

    /**
     * 需求ID
     */
    private String demandId;

    public RentalInformationApi(Available available) {
        super(3052, available);
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public int getMonthNum() {
        return monthNum;
    }

    /**
     * No range check is made here; a zero or negative month count reaches the map unchanged.
     */
    public void setMonthNum(int monthNum) {
        this.monthNum = monthNum;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The map is rebuilt on every call, so a setter called between two calls changes the next
        // request body. HashMap keeps no key order.
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userName", getUserName());
        content.put("userId", getUserId());
        content.put("mobile", getMobile());
        // The int is autoboxed to an Integer in the map, while every other value here is a String.
        content.put("monthNum", getMonthNum());
        content.put("deposit", getDeposit());
        content.put("startDate", getStartDate());
        content.put("guid", getGuid());
        content.put("demandId", getDemandId());
        content.put("houseId", getHouseId());
        content.put("payMoney", getPayMoney());
        return content;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the nested generic type so Gson can build
        // SimpleOrderNoResult rather than a map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // Gson returns null for null or empty input, so a caller of parseResponse may get null
        // rather than an exception in that case.
        ApiResponse.Entity<SimpleOrderNoResult> groups = (ApiResponse.Entity<SimpleOrderNoResult>) gson.fromJson(json, type);
        return groups;
    }
}
