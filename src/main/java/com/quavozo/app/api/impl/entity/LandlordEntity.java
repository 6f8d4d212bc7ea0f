/*
 * Carries one rent payment record: the payer, the friend it is paid to, the amounts, and the
 * account used. Getters turn the integer codes accountType, payType and payStatus into display
 * labels. Other getters join the bank's province and city and choose which account field to show.
 * Codes outside the listed cases give an empty string, except in getAccountId, which falls back to
 * accountId.
 */
package com.quavozo.app.api.impl.entity;

import support.vx.util.EmptyUtil;

public class LandlordEntity {
    public String id;  //房租支付记录ID
    public String userId;  //用户ID
    public String planId;  //房租支付计划ID
    public String houseApart;//房源信息
    public String friendName;//好友姓名
    public String friendMobile;//好友手机号
    public String friendAddress;//好友地址
    public RentalCouponDetailEntry couponInfo;
    public String rentPrice;  //房租金额
    public float payPrice;  //支付金额
    public float otherPayMoney; //储房金支付
    public float couponPrice; //房租券支付
    public String desc;  //账单说明
    public String orderNo;  //支付流水号
    public int accountType; //支付账户类型（0：支付宝，1: 银行卡，2：平台账户）
    public String accountTypeName;
    public String accountId;  //账户ID
    public String accountName; //账户姓名
    public int bankId;  //银行卡支付账户所属银行ID
    public int payType;  //支付方式（0:账户余额支付 ，1:快钱支付，2：支付宝支付，3：微信支付，4：京东支付，7：银联支付，8：储备金支付）
    public int payStatus;  //支付状态（-1：待支付 ，0：支付失败，1:处理中，3：支付成功）
    public String payDate;  //到账日期
    public String payDesc;  //交易流程描述
    public String createTime;  //创建时间
    public String provinceId; //String: 账户银行位置省份ID
    public String provinceName; //String: 账户银行位置省份名称
    public String cityId;  //String: 账户银行位置城市ID
    public String cityName;//String: 账户银行位置城市名称
    public String bankName;//String: 账户银行名称
    public int tradeLogId;//交易ID
    public int gapPayDays;//Integer 缺口天数
    public String friendProvinceId;//好友的省份ID
    public String subBankName;  //String: 账户支行名称
    public String friendProvinceName;//好友的省份名称
    public String friendCityId;//好友的城市ID
    public String friendCityName;//好友的城市名称
    public String friendAreaId;//好友的地区ID
    public String friendAreaName;//好友的地区名称

    /**
     * Builds the label from accountType and ignores the accountTypeName field; an unlisted code
     * such as 5 leaves the initial empty string.
     */
    public String getAccountTypeName() {
        String name = "";
        switch (accountType) {
            case 0:
                name = "支付宝";
                break;
            case 1:
                name = "银行卡";
                break;
            case 2:
                name = "乐居账户";
                break;
        }
        return name;
    }


    /**
     * Codes 5 and 6 and any other unlisted value fall to the default empty string.
     */
    public String getPayType() {
        String name = "";
        switch (payType) {
            case 0:
                name = "账户余额支付";
                break;
            case 1:
                name = "快钱支付";
                break;
            case 2:
                name = "支付宝支付";
                break;
            case 3:
                name = "微信支付";
                break;
            case 4:
                name = "京东支付";
                break;
            case 7:
                name = "银联支付";
                break;
            case 8:
                name = "储备金支付";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * Status 2 is not listed, so it, like any other unlisted value, gives an empty string.
     */
    public String getPayStatus() {
        String name = "";
        switch (payStatus) {
            case -1:
                name = "待支付";
                break;
            case 0:
                name = "支付失败";
                break;
            case 1:
                name = "处理中";
                break;
            case 3:
                name = "支付成功";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * Subtracts the platform-account and coupon parts from the rent passed in, not from the
     * rentPrice field; 3000 - 500 - 200 gives 2300, and the result goes negative if the two parts
     * exceed the rent.
     */
    public float getCouponsPay(float rentPrice) {
        float price = rentPrice - otherPayMoney - couponPrice;
        return price;
    }

    /**
     * If EmptyUtil finds the province empty, the city is returned alone, even if it is empty too.
     * Otherwise an empty city gives the province alone, and both present give "province-city".
     */
    public String getBankCityName() {
        String bankCity = null;
        if (EmptyUtil.isEmpty(provinceName)) {
            bankCity = cityName;
        } else if (EmptyUtil.isEmpty(cityName)) {
            bankCity = provinceName;
        } else {
            bankCity = provinceName + "-" + cityName;
        }
        return bankCity;
    }

    /**
     * Type 2, the platform account, shows the holder name; types 0 and 1 and any unknown code show
     * accountId.
     */
    public String getAccountId() {
        String accountText = "";
        switch (accountType) {
            case 0:
                accountText = accountId;
                break;
            case 1:
                accountText = accountId;
                break;
            case 2:
                accountText = accountName;
                break;
            default:
                accountText = accountId;
                break;
        }
        return accountText;
    }
}
