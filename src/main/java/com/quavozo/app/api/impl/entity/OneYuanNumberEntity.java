package com.quavozo.app.api.impl.entity;

import java.util.List;

public class OneYuanNumberEntity {
    // periodId String 用户参与的房租空间期数
    // totalJoin: Integer 总共参与多少人
    // joinList: 参与人列表
    // luckUserId: Long 中奖用户ID
    // luckUserMobile: String 中奖用户手机
    // prizeTime: Long 揭晓时间

    public String periodId;
    public String totalJoin;
    public List<OneYuanInfo> joinList;
    public String luckUserId;
    public String luckUserMobile;
    public String prizeTime;

    /**
     * Same padding as OneYuanInfo, but periodId is a String here, so null becomes "第null期".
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
