/*
 * Setters collect the withdrawal details, and buildContent copies every field through its getter
 * into a new map. Both the Alipay fields and the bank-card fields are therefore present, whichever
 * receiveType is chosen. Gson turns the reply JSON into an ApiResponse.Entity of SimpleResult, and
 * the factory methods return empty response holders of the same type. Every value, the amount
 * included, is a String, so the caller decides its format.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Applies to withdraw money from the account to Alipay (receiveType 0) or a bank card (1), with the pay password's MD5 (command 1002, Constant.COMMAND_APPLY_EXTRACT_MONEY).
 */
public class ApplyExtractMoneyApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String userName;
    private String mobile;
    /**
     * Stored as a String, so the payload carries exactly what the caller set, such as "0" or "1";
     * this class does no check.
     */
    private String receiveType;
    /**
     * Because this is a String, the amount goes out as given, such as "100.00", with no parsing or
     * range check in this class.
     */
    private String drawMoney;
    /**
     * Sent exactly as set. This class does no hashing of its own, so the caller has to pass the
     * already-digested value.
     */
    private String safeCode;
    private String uniquePayCode;
    private String realName;
    private String alipayAccount;
    private String cardNumber;
    private String cityName;
    private String bankName;
    private String branchBankName;

    public ApplyExtractMoneyApi(Available available) {
        super(1002, available);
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

    public String getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public String getDrawMoney() {
        return drawMoney;
    }

    public void setDrawMoney(String drawMoney) {
        this.drawMoney = drawMoney;
    }

    public String getSafeCode() {
        return safeCode;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    public String getUniquePayCode() {
        return uniquePayCode;
    }

    public void setUniquePayCode(String uniquePayCode) {
        this.uniquePayCode = uniquePayCode;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchBankName() {
        return branchBankName;
    }

    public void setBranchBankName(String branchBankName) {
        this.branchBankName = branchBankName;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // A new Gson is made on each call. Bad JSON makes fromJson throw, and the exception leaves
        // parseResponse through its throws clause.
        Gson gson = new Gson();
        // The TypeToken keeps the generic argument, so the entity is built as a SimpleResult.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Each call makes a new map, so repeated builds share no state; HashMap also keeps keys
        // whose value is null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("userName", getUserName());
        map.put("mobile", getMobile());
        map.put("receiveType", getReceiveType());
        map.put("drawMoney", getDrawMoney());
        map.put("safeCode", getSafeCode());
        map.put("uniquePayCode", getUniquePayCode());
        map.put("realName", getRealName());
        // For an Alipay withdrawal (receiveType "0"), the card number, city and bank keys below
        // still appear, as null if their setters were never called.
        map.put("alipayAccount", getAlipayAccount());
        map.put("cardNumber", getCardNumber());
        map.put("cityName", getCityName());
        map.put("bankName", getBankName());
        map.put("branchBankName", getBranchBankName());
        return map;
    }
}
