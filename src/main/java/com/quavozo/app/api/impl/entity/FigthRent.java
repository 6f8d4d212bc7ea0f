/*
 * Summary of a shared-rent posting whose fields overlap FightRentDetail, but roomers come as
 * FightPartners entries and memberUser as plain strings.
 */
package com.quavozo.app.api.impl.entity;

import java.util.ArrayList;
import java.util.List;

public class FigthRent {

    public String userId;
    public String userName;
    public String sex;
    public String age;
    public String profession;
    public String headUrl;
    public String addressId1;
    public String addressName1;
    public String addressId2;
    public String addressName2;
    public String cityId;
    public String cityName;
    public String title;
    public int clickCount;
    public int commentCount;
    public String updateTime;
    public String expirationTime;
    public String unionType;
    public String unionTypeName;
    public String id;
    public String unionUserType;
    public int applyNum;
    /**
     * joinNum is a String while applyNum above is an int, so the two can't be compared directly.
     */
    public String joinNum;
    public String remark;
    public ArrayList<String>		userPhotos;						// 用户相册

    /**
     * Each entry carries only iconId, userId and headPhoto.
     */
    public List<FightPartners> roomerPhotos;
    public boolean isFull;

    public List<String> memberUser;

    public List<String> showLabs;


}
