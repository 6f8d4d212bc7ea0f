package com.quavozo.app.api.impl.entity;

/**
 * 原始股－入场券－单次房源记录参与人数信息表
 */
public class OriginalStock {
    // prizeTime: Long 开奖时间（距离开奖的时间，传给客户端剩余时间的毫秒数）
    // userNum: Integer 参与人数
    // periodId: 用户参与的房租空间期数
    public int periodId;
    public int userNum;
    /**
     * prizeTime is the remaining time until the draw, in milliseconds.
     */
    public long prizeTime;
}
