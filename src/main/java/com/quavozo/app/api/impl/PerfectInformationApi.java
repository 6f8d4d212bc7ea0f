/*
 * Builds the socket request for a rental information form and decodes its reply into an
 * ApiResponse entity carrying a SimpleOrderNoResult. Callers fill twenty string fields through
 * setters, and buildContent copies each one into a key-value map under a key equal to its own
 * field name. No value is checked, parsed or converted anywhere in the class. The two factory
 * methods supply fresh, empty response holders of matching generic types, and parseResponse turns
 * the reply JSON into the entity with Gson.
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
 * 完善信息接口
 */
public class PerfectInformationApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    /**
     * The identity and contact strings of the submitting user stay null until their setters are
     * called.
     */
    private String houseId;
    private String userId;
    private String userName;
    private String mobile;

    /**
     * Dates, rents, deposit and payment terms are kept as raw strings, so they go out in whatever
     * format the caller set.
     */
    private String demandId;
    private String deposit;
    private String endDate;
    private String startDate;
    private String firstYearRent;
    private String secondYearRent;
    private String guid;
    private String landlord;
    private String landlordMobile;
    private String mortgage;
    private String pay;
    private String payDay;
    private String rentPrice;
    private String firstPay;
    /**
     * The bank card fields travel under the keys cardNum and bankName in the same map as the lease
     * data.
     */
    private String cardNum;
    private String bankName;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    /**
     * Passes the fixed code 3052 and the Available handle to the parent. Fields are read only when
     * buildContent runs, so the setters may be called in any order after construction.
     */
    public PerfectInformationApi(Available available) {
        super(3052, available);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFirstPay() {
        return firstPay;
    }

    public void setFirstPay(String firstPay) {
        this.firstPay = firstPay;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getFirstYearRent() {
        return firstYearRent;
    }

    public String getSecondYearRent() {
        return secondYearRent;
    }

    public String getGuid() {
        return guid;
    }

    public String getLandlord() {
        return landlord;
    }

    public String getLandlordMobile() {
        return landlordMobile;
    }

    public String getMortgage() {
        return mortgage;
    }

    public String getPay() {
        return pay;
    }

    public String getPayDay() {
        return payDay;
    }

    public String getRentPrice() {
        return rentPrice;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setFirstYearRent(String firstYearRent) {
        this.firstYearRent = firstYearRent;
    }

    public void setSecondYearRent(String secondYearRent) {
        this.secondYearRent = secondYearRent;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setLandlord(String landlord) {
        this.landlord = landlord;
    }

    public void setLandlordMobile(String landlordMobile) {
        this.landlordMobile = landlordMobile;
    }

    public void setMortgage(String mortgage) {
        this.mortgage = mortgage;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setPayDay(String payDay) {
        this.payDay = payDay;
    }

    public void setRentPrice(String rentPrice) {
        this.rentPrice = rentPrice;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new HashMap is built on every call, so each build reflects the latest setter values.
        // Unset fields go in as null values, which HashMap allows, so all twenty keys are always
        // present.
        final Map<String, Object> map = new HashMap<>();
        map.put("userName", getUserName());
        map.put("userId", getUserId());
        map.put("mobile", getMobile());
        map.put("demandId", getDemandId());
        map.put("deposit", getDeposit());
        map.put("endDate", getEndDate());
        map.put("startDate", getStartDate());
        map.put("firstYearRent", getFirstYearRent());
        map.put("secondYearRent", getSecondYearRent());
        map.put("guid", getGuid());
        map.put("landlord", getLandlord());
        map.put("landlordMobile", getLandlordMobile());
        map.put("mortgage", getMortgage());
        map.put("pay", getPay());
        map.put("payDay", getPayDay());
        map.put("rentPrice", getRentPrice());
        map.put("firstPay", getFirstPay());
        map.put("cardNum", getCardNum());
        map.put("bankName", getBankName());
        // Putting houseId last has no effect on output order, because HashMap does not keep
        // insertion order.
        map.put("houseId", getHouseId());

        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        // The diamond infers the type ApiResponse<SimpleOrderNoResult> from the declared return
        // type.
        return new SocketApiResponse<>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String json) throws Exception {
        // The anonymous TypeToken subclass keeps the full generic type
        // ApiResponse.Entity<SimpleOrderNoResult> at runtime. Passing the raw Entity class instead
        // would lose SimpleOrderNoResult to erasure.
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        // Malformed JSON makes Gson throw, and the exception leaves through the method's throws
        // Exception clause.
        return gson.fromJson(json, type);
    }
}
