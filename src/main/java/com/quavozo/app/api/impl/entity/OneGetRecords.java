package com.quavozo.app.api.impl.entity;

/**
 * 免租入场券－－参与记录信息表
 */
public class OneGetRecords {

    // - buyName: String 申请人创建者名称
    // - buyTime: Timestamp 参与时间
    // - cityName: String 城市名称
    // - num: Integer 数量
    // - periodId: String 期号
    // - userId: Long 申请人创建者ID

    public String buyName; // 购买人
    /**
     * buyTime is a long here, while the header comment above calls it a Timestamp.
     */
    public long buyTime;
    public String cityName; // 城市
    public int num;
    public String periodId; // 期号
    public String userId; // 参与者ID
    public String logoUrl; // 头像
    public String mobile; // 手机号

    /**
     * Prints all fields, mobile included.
     */
    @Override
    public String toString() {
        return "OneGetRecords [buyName=" + buyName + ", buyTime=" + buyTime
                + ", cityName=" + cityName + ", num=" + num + ", periodId="
                + periodId + ", userId=" + userId + ", logoUrl="
                + logoUrl + ", mobile=" + mobile + "]";
    }



}
