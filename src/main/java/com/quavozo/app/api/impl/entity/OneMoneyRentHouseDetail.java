package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * Detail of one period; sailNum over totalNum drives the progress bar.
 */
public class OneMoneyRentHouseDetail {

    // - periodId: String 期号
    // - remainSecond: Long 距离下次抽奖剩余时间（毫秒单位）
    // - endTime: 结束时间
    // - sailNum: Integer 已参与人数
    // - totalNum: Integer 总数
    // - houseId: Long 房间号
    // - houseInfo: Object 参考房源类
    // - rentMonth: Integer 租月
    // - luckNum: Integer 幸运号码
    // - joinList: 参与记录
    public OneMoneyRentHouseDetail() {

    }

    public String periodId; // 期号
    /**
     * Despite its name, remainSecond is in milliseconds, as is delayRemainSecond.
     */
    public long remainSecond; // 距离下次抽奖剩余时间（毫秒单位）
    public String endTime; // 结束时间
    // 对应活动详情页进度条
    public int sailNum; // 已参与人数
    public int totalNum; // 总数
    // 房源信息
    public String houseId;
    public House houseInfo;

    public int rentMonth;
    public int luckNum; // 本期的幸运号码

    public long delayRemainSecond; // 距离延期剩余时间（毫秒单位）

    public List<OneGetRecords> joinList;// 参与记录信息表

    /**
     * delayRemainSecond is not printed.
     */
    @Override
    public String toString() {
        return "OneMoneyRentHouseDetail [periodId=" + periodId
                + ", remainSecond=" + remainSecond + ", endTime=" + endTime
                + ", sailNum=" + sailNum + ", totalNum=" + totalNum
                + ", houseId=" + houseId + ", houseInfo=" + houseInfo
                + ", rentMonth=" + rentMonth + ", luckNum=" + luckNum
                + ", joinList=" + joinList + "]";
    }

}
