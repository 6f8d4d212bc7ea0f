package com.quavozo.app.api.impl;

/**
 * One entry of the "no house yet" rent wish sent by LaunchNoHouseApi (rentHouseListInfo): people,
 * rent, sex asked, user and the union rent info id.
 */
public class RentHouseList {

    private String peoples;
    private String rentMoney;
    /**
     * sex and unionRentInfoId are int, so when unset they hold 0, not null. No getters exist; only
     * the setters write these fields.
     */
    private int sex;
    private String userId;
    private int unionRentInfoId;

    public void setPeoples(String peoples) {
        this.peoples = peoples;
    }

    public void setRentMoney(String rentMoney) {
        this.rentMoney = rentMoney;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUnionRentInfoId(int unionRentInfoId) {
        this.unionRentInfoId = unionRentInfoId;
    }
}
