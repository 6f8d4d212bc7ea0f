package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * 免租入场券-单次房源记录参与人数信息表
 */
public class OneMoneyRentHouseNumberEntity {
    // * title: String 房源标题 参考houseInfo表
    // * houseId: Long 整租房源ID 参考houseInfo表
    // * pictureUrl: String 房源图片
    // * quotedPrice: Number(10, 2) 挂单价格
    // * rentMonth: Integer 租期月数
    // * joinList: 参与人列表
    // * peroidId: String 用户参与的房租空间期数

    public String title; // 房源标题
    public String houseId; // 房源id
    public String pictureUrl; // 房源图片
    /**
     * quotedPrice is an int, so any fraction in the source price is lost.
     */
    public int quotedPrice; // 挂单价格
    public int rentMonth; // 租期月数
    public String peroidId; // 期数
    public String totalJoin; // 参与总数
    public List<OneGetEquityInfo> joinList; // 参与人列表

    /**
     * Same rule as the other price getters: e.g. 1800 × 6 gives "10800元(6个月)".
     */
    public String getHousePrice(){
        int money = (int) Math.floor(quotedPrice * rentMonth);
        return money+"元("+rentMonth+"个月)";
    }
}
