/*
 * Lease details for one rental: the parties and agent, rent amounts, dates, payment terms, bank,
 * and contract links.
 */
package com.quavozo.app.api.impl.entity;

public class PerfectInformationEntity {
    public String userId;
    public String firstYearRent;
    public String secondYearRent;

    public String mobile; // 平台经纪人手机号
    public String userName; // 平台经纪人姓名

    /**
     * demandId, houseId and payMoney start as empty strings rather than null, so they read as
     * empty when never set.
     */
    public String demandId = "";
    public String billUrl;
    public String landlord; // 房东姓名
    public String landlordMobile; // 房东手机号
    public String houseId = "";
    public String rentPrice;
    public String startDate; // 起租日
    public String payMoney = "";
    public String payDay;
    public String endDate; // 截租日
    public String cardNum; // 身份证
    public String bankName;
    public String pay;
    public String firstPay;
    public String deposit;
    public String mortgage;
    public String guid; // 房源GID
    public String contractUrl;
    public int monthNum; // 租期
    public String userLogo;
}
