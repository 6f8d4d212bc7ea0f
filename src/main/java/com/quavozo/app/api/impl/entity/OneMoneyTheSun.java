package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * 免租房源具体信息
 */
public class OneMoneyTheSun {
    // - periodId: String 期号
    // - title: String 标题
    // - quotedPrice: Number(10, 2) 挂单价格
    // - rentMonth: Integer 租月
    // - remark: String 备注
    // - pictureList 图片列表
    // - userId: Long userId Long 用户ID
    // - userName: String 用户名
    // - logoUrl String 头像
    // - mobile: String 手机

    public String periodId; // 期号
    public String title; // 房源标题
    public int quotedPrice; // 挂单价格
    public int rentMonth; // 租期月数
    public String remark; // 备注
    public String guid; // 房源guid
    public List<Picture> pictureList;
    public String userId; // 发布者id

    public String userName; // 发布者姓名
    public String logoUrl; // 头像
    public String mobile; // 手机

    public String createTime; // 创建时间

    /**
     * Pads the period to three digits: "5" becomes "第005期", "42" becomes "第042期", and "1234" is
     * left as is. A null periodId becomes the text "null", which has 4 characters and so gets no
     * padding.
     */
    public String getPeriodTitle() {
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

    /**
     * Price times months, e.g. 2000 × 3 gives "6000元(3个月)". The int product can overflow.
     */
    public String getHousePrice(){
        int money = (int) Math.floor(quotedPrice * rentMonth);
        return money+"元("+rentMonth+"个月)";
    }

}
