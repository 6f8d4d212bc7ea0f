/*
 * Sends a withdrawal request from the personal account as command 9305, carrying thirteen string
 * fields, and reads a SimpleResult reply. The caller fills the fields with the setters.
 * buildContent reads every one back through its getter into a new map, and parseResponse decodes
 * the JSON reply with Gson. Nothing in this class checks the fields against each other or against
 * receiveType.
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
 * 个人账户转出（提现）：receiveType 0 支付宝、1 银行卡、2 转入余额；uniquePayCode 为支付密码的 MD5。
 * 服务器以状态码回答：0 成功，-1002 余额不足，-3057 支付密码错误。
 */
public class RichApplyExtractMoneyApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    private String userName;
    private String mobile;
    /**
     * This value is stored and sent unchanged; unlike ModifyPasswordApi, nothing in this class
     * hashes it, so the caller must pass the value already in the form the server expects.
     */
    private String uniquePayCode;
    /**
     * A string, not an int: "1" is sent as the text "1". buildContent does not branch on it, so
     * the account fields below are sent whichever receive type is chosen.
     */
    private String receiveType;
    /**
     * The amount is kept as text and sent exactly as given, with no parsing, rounding or range
     * check here, so a value such as "100.00" reaches the server in that form.
     */
    private String drawMoney;
    private String safeCode;
    private String realName;
    private String alipayAccount;
    private String cardNumber;
    private String cityName;
    private String bankName;
    private String branchBankName;

    public RichApplyExtractMoneyApi(Available available) {
        // 9305 is the command the superclass sends these thirteen fields under.
        super(9305, available);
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

    public String getUniquePayCode() {
        return uniquePayCode;
    }

    public void setUniquePayCode(String uniquePayCode) {
        this.uniquePayCode = uniquePayCode;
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
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // fromJson returns the Entity as parsed; a malformed reply throws before the return and
        // leaves through the throws clause.
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new map is made on each call, so changing a field after one build affects only later
        // builds.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId());
        query.put("userName", getUserName());
        query.put("mobile", getMobile());
        // The pay code goes in as the setter received it; for example, a caller that passes the
        // plain pay password sends that plain text.
        query.put("uniquePayCode", getUniquePayCode());
        query.put("receiveType", getReceiveType());
        // The amount keeps its text form here, so the caller decides how many decimal places it
        // carries.
        query.put("drawMoney", getDrawMoney());
        query.put("safeCode", getSafeCode());
        query.put("realName", getRealName());
        // The Alipay and bank card fields are all put in even when receiveType picks a different
        // way of receiving the money; any not set are sent as null.
        query.put("alipayAccount", getAlipayAccount());
        query.put("cardNumber", getCardNumber());
        query.put("cityName", getCityName());
        query.put("bankName", getBankName());
        query.put("branchBankName", getBranchBankName());
        return query;
    }
}
