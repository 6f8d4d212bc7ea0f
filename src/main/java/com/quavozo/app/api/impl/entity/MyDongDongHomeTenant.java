/*
 * Plain record that pairs a house id and its House details with row, time and flag fields.
 */
package com.quavozo.app.api.impl.entity;

public class MyDongDongHomeTenant {
    public long houseId;
    public int rowNum;
    public long createTime;
    public int isSVip;
    public int houseHasUse;
    public House houseInfo;
    public String id;
    public int extInteger;
}
