/*
 * Serializable summary of one draw period for a listed house: progress, winner, timing, location
 * and price.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

public class OneRentInfo implements Serializable {
    public String periodId; // 期号
    public int sailNum; // 已参与人数
    public int totalNum; // 总数
    public String lotteryId;
    public String title; // 房源标题
    public String pictureUrl; // 图片URL

    public int rentType;// 出租方式
    public int houseId; // 房源ID
    public String luckNum; // 中奖号码
    public String luckUserId; // 中奖者ID
    public String luckUserMobile; // 中奖者手机号
    public long prizeTime; // 揭晓时间
    public long endTime; // 结束时间
    public String cityId; // 城市Id
    public String cityName; // 城市名
    public String businessName; // 商圈名称
    public String districtName; // 行政区名称
    public int rentMonth; // 租期月数
    public int quotedPrice; // 挂单价格
    public int lotteryNum; // 参加的活动的数量
    public long prizeTotalTimes; // 期数
    public long delayRemainSecond; // 距离延期剩余时间（毫秒单位）
    public String logoUrl; // 用户头像

    /**
     * Sets only the period, the two progress counts, the title and the house id. Every other field
     * keeps its default, null or 0, until it is assigned. The int parameter houseId2 is stored in
     * houseId.
     */
    public OneRentInfo(String periodId, int sailNum, int totalNum,
                       String title, int houseId2) {
        super();
        this.periodId = periodId;
        this.sailNum = sailNum;
        this.totalNum = totalNum;
        this.title = title;
        this.houseId = houseId2;
    }
}
