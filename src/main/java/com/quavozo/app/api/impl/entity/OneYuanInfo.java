package com.quavozo.app.api.impl.entity;

import java.util.List;

public class OneYuanInfo {

    // sailNum: Integer 已参与人数
    // totalNum: Integer 总数
    // periodId: String 期号
    // luckUserId: Long 中奖用户ID
    // luckUserMobile: String 中奖用户手机
    // luckNum: Long 中奖号码
    // prizeTime: Long 揭晓时间
    // num: 入场券数量

    public int totalNum; // 总数
    public int sailNum; // 已参与人数
    public int periodId;

    public String luckUserId;
    public String luckUserMobile;
    public long luckNum;
    public long prizeTime; // prizeTime: Long 揭晓时间

    public String num; // 入场券数量
    public String buyId;// 用户购买时的唯一购买id
    public String buyTime;

    public List<String> luckNumStr;

    public int userId;

    // hasComment: Boolean 是否已经评论过了
    public boolean hasComment;

    /**
     * periodId is an int here, so 7 becomes "第007期" and 123 becomes "第123期". A negative id such as
     * -5 has two characters and becomes "第0-5期".
     */
    public String getPrizeTitle() {
        String titlePerId = periodId + "";
        String titlePer = periodId + "";
        if (titlePerId.length() < 2) {
            titlePer = "第00" + titlePerId + "期";
        } else {
            if (titlePerId.length() < 3) {
                titlePer = "第0" + titlePerId + "期";
            } else {
                titlePer = "第" + titlePerId + "期";
            }
        }
        return titlePer;
    }
}
