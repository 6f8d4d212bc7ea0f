package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * One autocomplete suggestion that carries location, area and listing details as strings. toString
 * reports only the first ten fields, from address to villageName, and leaves out the pictures,
 * prices and later fields.
 */
public class SearchAutoCompleteInfo  {

    public String address;
    public String businessId;
    public String businessName;
    public String cityId;
    public String cityName;
    public String distinctId;
    public String distinctName;
    public String location;
    public String villageId;
    public String villageName;

    public String img;// 图片
    public List<Picture> pictureList;// 图片
    /**
     * lat and lng are strings, so they must be parsed before any numeric use.
     */
    public String lat;
    public String lng;
    public String avgPrice; // 均价 元/平米
    public String shopName; // 名字
    /**
     * Per its note this holds "1" or "0" as text, so compare it with equals rather than treating
     * it as a boolean.
     */
    public String managedType; // 是否是管家服务 1：是 0：否
    public String houseAvePrice; // 本市在售房源均价
    public String greenRate; // 绿化率
    public String stall;  //车位 小区才有
    public String shopId; // 企业id
    public boolean isInputText;
    public String officeBuidingId;
    public String officeBuidingName;
    public String num; // 房源套数


    @Override
    public String toString() {
        return "SearchAutoCompleteInfo [address=" + address + ", businessId="
                + businessId + ", businessName=" + businessName + ", cityId="
                + cityId + ", cityName=" + cityName + ", distinctId="
                + distinctId + ", distinctName=" + distinctName + ", location="
                + location + ", villageId=" + villageId + ", villageName="
                + villageName + "]";
    }


}
