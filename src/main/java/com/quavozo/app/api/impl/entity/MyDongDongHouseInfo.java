/*
 * Flat listing summary of one house: location names, layout counts for rooms, halls, kitchens and
 * toilets, floor and total floors, area, and quoted price.
 */
package com.quavozo.app.api.impl.entity;

public class MyDongDongHouseInfo {
    public String pictureUrl;  //img
    public String houseId;
    public int rentType;
    public String villageName;
    public String userId;
    public String useArea; //面积
    public String title;
    public int allFloar;
    public String districtName;  //区县
    public int floar;
    public int room; // 室
    public String cityId;
    public String mobile;
    public String guid;
    public String businessName;  //商圈
    public int toilet; //卫
    public int kitchen;
    public double quotedPrice; //价格
    public int hall;//厅
}
