/*
 * Collects named int constants for command and status outcomes exchanged with the socket API.
 * Several names share one value, so a check against one name also matches the others with that
 * value. Two such names also can't sit as separate case labels in one switch.
 */
package com.quavozo.app.soup.api.socket;

/**
 * Every value lies within the signed 16-bit range that the request and response headers use for
 * the command and status-code fields.
 */
public class Constants {
    /**
     * Same value as the command a SocketApiRequest starts with, so a request whose command is
     * never set carries this code.
     */
    public static final int COMMAND_INVALID = -1;
    /**
     * -9 is also COMMAND_OVER_LIMIT, so the two cannot be told apart by value.
     */
    public static final int COMMAND_ONE_MONEY_HOUSE_PAYNO = -9;
    public static final int COMMAND_ONE_MONEY_HOUSE_NOLUCK = -7;// 没中奖
    public static final int COMMAND_REPEAT = -8; // 放号放的是同一楼号
    public static final int COMMAND_SERVICE_INVALID = -6;
    public static final int COMMAND_OVER_LIMIT = -9;
    public static final int COMMAND_ONEMONEY_JIANG = -10; // 一元抢房中奖
    /**
     * -3053 is also COMMAND_USER_REATAL_TREASURE_BACK_MONEY.
     */
    public static final int COMMAND_ONEMONEY_DEL = -3053; // 一元抢房删除楼盘
    public static final int COMMAND_USER_REATAL_TREASURE_BACK_MONEY = -3053; //租房宝返 点提醒
    public static final int COMMAND_SMS_LIMIT = -2016;

    public static final int STATUS_SMS_CODE_ERROR = -2006;// 短信验证码不正确
    public static final int STATUS_LOGIN_ERROR = -2004;// 连接socket之前未先登录
    public static final int STATUS_REPEAT_REGISTER = -2007;// 该手机号已注册
    public static final int STATUS_CODE_NO_REGISTER_PASSWORD = -2008;// 没有注册密码
    public static final int STATUS_CODE_DRAW_CARD = -1002;
    public static final int STATUS_HOUSE_DOWN_NOT_EXIST = -3006;// 选择的楼盘已下架
    public static final int STATUS_CODE_REPETITION_SUBSCRIBE = -3023;// 该时间段您已经预约过，请重新选择时间
    public static final int STATUS_CODE_ADD_HOUSE_NUM_LIMIT = -3024;// 该日期当天的预约数量已达上限，请更换其它预约时间
    public static final int NO_ENOUGH_SEE_NUM = -3025;// 带客看房点不足
    /**
     * Same value as STATUS_CODE_REPETITION_SUBSCRIBE.
     */
    public static final int STATUS_CODE_REPETITION_ = -3023;
    public static final int STATUS_CODE_NOT_NEW_USER = -3033;// 不是新用户无法查看专享
    public static final int STATUS_CODE_REPEAT_APPLY = -3030;//重复报名
    public static final int RENT_USER = -3042;//坏人,不能报名租房宝

    public static final int STATUS_CODE_RED_PACKAGE_ALREADY_DRAW = -3034;// 红包已领取
    /**
     * -3035 is shared with STATUS_CODE_RECOMMEND_USER_ISVIP.
     */
    public static final int STATUS_CODE_ADD_VIP = -3035; //推荐人超出vip
    public static final int STATUS_CODE_RECOMMEND_USER_ISVIP = -3035;//推荐人是VIP
    /**
     * 1002 is positive, unlike most codes here, and is shared with
     * STATUS_CODE_VIP_HOUSE_SECRETARY_SERVICE.
     */
    public static final int STATUS_CODE_VIP = 1002;//成为VIP无需重复购买
    public static final int STATUS_CODE_VIP_HOUSE_SECRETARY_SERVICE = 1002; // 31 VIP房屋秘书服务 (后台返回)
    /**
     * Zero is also the status code a new SocketApiRequest sends by default.
     */
    public static final int STATUS_CODE_OK = 0;
    /**
     * -8 is also COMMAND_REPEAT.
     */
    public static final int STATUS_CODE_PAY_HAS_ERROR = -8;
    public static final int STATUS_CODE_ADD_BANK_CARD = -3;//提现银行卡超限
    public static final int STATUS_LIMET = -501;//申请退款超出截止时间
    public static final int STATUS_CODE_DUPLICATE_COMPLAINT = 3045;//重复投诉
    public static final int STATUS_CODE_GO_BACK_MONEY_ERROR = -3040;//请先提现，再申请退款
    public static final int VIP_PAY_MONEY = -3041; // 售楼市未缴纳预存款
    public static final int STATUS_CODE_BUY_VIP_FAIL = -3046;//不在购买VIP时间
    public static final int STATUS_CODE_BUY_VIP_FAIL_TIME_OUT = -3048; //VIP过期
    public static final int STATUS_CODE_BUY_VIP_FAIL_LIMIT = -3047;//不在优惠VIP
    public static final int STATUS_CODE_USER_NOVIP = -3036;//数据库中找不到自己的VIP信息
    public static final int STATUS_CODE_NO_SET_PAY_PASSWORD = -3056;// 未设置交易密码
    public static final int STATUS_CODE_PAY_PASSWORD_ERROR = -3057;// 交易密码错误
    public static final int STATUS_CODE_CANCEL_EXCIUSIVE = -3026;
    public static final int STATUS_CODE_REPETITION_ORDER = -3011;
    public static final int STATUS_CODE_HOUSE_MODEL_SERVICE = -2017;

}
