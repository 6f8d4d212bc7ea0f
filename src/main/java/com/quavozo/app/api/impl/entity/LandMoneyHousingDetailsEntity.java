/*
 * Plain data holder for one housing listing, covering its ids, title, prices, rooms, floors,
 * areas, location names, picture address and counters. Every field is a public String, numeric
 * ones included, so callers parse or compare values as text.
 */
package com.quavozo.app.api.impl.entity;

public class LandMoneyHousingDetailsEntity {

    public String houseId;
    public String title;
    public String rentMoney;
    public String houseScore;
    public String recommendNum;
    public String villageName;
    public String floar;
    public String officeType;
    public String businessName;
    public String districtName;
    public String cityName;
    public String houseGoods;
    public String houseType;
    public String isRealHouse;
    public String pictureUrl;
    public String propertyType;
    public String useArea;
    public String isRecommend;
    public String address;
    public String buildingArea;
    public String hall;
    public String room;
    public String toilet;
    public String balcony;
    public String kitchen;
    public String rentType;
    public String quotedPrice;
    public String sincerity;
    public String allFloar;
    public String freeGiftMoney;
    public String bondMoney;
    public String connectNum;
    public String viewNum;

}
