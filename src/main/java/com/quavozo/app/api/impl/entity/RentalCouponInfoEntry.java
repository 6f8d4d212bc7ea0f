package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * Record of account and transfer details plus a list of pictures, with toString printing every
 * field for logging. The PictureList entries print through the default Object toString, so the
 * output shows class name and hash rather than their fields.
 */
public class RentalCouponInfoEntry {

    public String bankCard;
    public String bankCityId;
    public String bankCityName;
    public String bankName;
    public String branchName;
    public String createTime;
    public String guid;
    public String houseOwner;
    public String state;
    public String userId;
    public String virement;
    public List<PictureList> pictureList;

    @Override
    public String toString() {
        return "RentalCouponInfoEntry [bankCard=" + bankCard + ", bankCityId="
                + bankCityId + ", bankCityName=" + bankCityName
                + ", bankName=" + bankName + ", branchName=" + branchName
                + ", createTime=" + createTime + ", guid=" + guid
                + ", houseOwner=" + houseOwner + ", state=" + state
                + ", userId=" + userId + ", virement=" + virement
                + ", pictureList=" + pictureList + "]";
    }


    /**
     * Inner class that is not static, so each instance needs an enclosing RentalCouponInfoEntry;
     * it holds a type, an id and a URL string.
     */
    public class PictureList {
        public String pictureType;
        public String id;
        public String url;
    }
}
