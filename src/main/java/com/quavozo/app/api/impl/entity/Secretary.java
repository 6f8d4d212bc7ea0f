package com.quavozo.app.api.impl.entity;

/**
 * Plain record of service details that keeps money and time as strings, and holds both a nested
 * House and a separate houseId.
 */
public class Secretary {
    public String rowNum;// 签约编号
    public String serviceMoney; // 金额
    public String serviceType; // 管家类型
    public String createTime; // 创建时间
    public String serviceDesc; //描述
    public House houseInfo;
    public String houseId;

}
