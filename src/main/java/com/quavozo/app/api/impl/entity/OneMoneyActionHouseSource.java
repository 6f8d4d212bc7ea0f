package com.quavozo.app.api.impl.entity;

import com.quavozo.app.util.DateUtil;

import java.util.Date;

/**
 * 已发布的房源列表
 */
public class OneMoneyActionHouseSource {
    public String houseId; //houseId: Long 整租房源ID 参考houseInfo表
    public String title;  //title: String 房源标题 参考houseInfo表
    public double bondMoney;  //bondMoney: Double 招募保证金
    public int rentMonth;  //rentMonth: Integer 租期月数
    public int count;  //count: Integer 进行中显示夺宝人数；结束时显示入场券数量
    public int isCanDelay;  //isCanDelay: Integer 是否可以延期
    public int luckNum;  //luckNum: Integer 中奖号码
    public String luckUserId;  //luckUserId: Long 中奖者ID
    public String luckUserMobile;  //luckUserMobile: String 中奖者手机号
    /**
     * currentTime and endTime are boxed Longs; getTimeFormat unboxes them and throws if either is
     * null.
     */
    public Long currentTime;  //currentTime: Long 系统当前服务器系统当前时间
    public int isPayMoney;  //isPayMoney: Integer 中奖者是否支付保证金
    public String periodId;  //peroidId: String 用户参与的房租空间期数
    public int state;   //state: Integer 夺宝的状态，0进行中，1成功，2失败
    public String pictureUrl;  //pictureUrl: String 房源图片
    public int audit;
    public Long endTime;  //endTime: Long
    public int quotedPrice;
    public String cityId;
    public String cityName;

    // 房源挂牌价：整租挂单价（元/月） X 租期月数
    public String getHousePrice() {
        int money = (int) Math.floor(quotedPrice * rentMonth);
        return money + "元(" + rentMonth + "个月)";
    }

    public int orderStatus;

    /**
     * The range starts at the server's current time, not a start time, and ends at endTime.
     */
    public String getTimeFormat() {
        return DateUtil.formatDate(new Date(currentTime)) + "~" + DateUtil.formatDate(new Date(endTime));
    }
}
