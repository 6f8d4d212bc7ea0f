package com.quavozo.app.api.impl.entity;

/**
 * Where the membership card is posted: the area picked in three levels, the street address and
 * the receiver.
 */
public class VipCardSendInfo {

    /**
     * These are public fields with no checks, so any of them may be null until set.
     */
    public String provinceId;
    public String provinceName;
    public String cityId;
    public String cityName;
    public String areaId;
    public String areaName;
    public String detailAddress;
    public String postedUserName;
    public String mobile;
}
