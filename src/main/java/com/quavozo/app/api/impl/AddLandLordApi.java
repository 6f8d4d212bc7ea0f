/*
 * Sends a landlord record, made of account, bank, location and house details of a contact, to the
 * socket API and reads back a SimpleResult. One class serves both create and edit: the constructor
 * flag picks command 3999 for edit and 4005 otherwise. Callers fill fields through the setters;
 * buildContent then copies them into one flat map keyed by the field names, and parseResponse
 * decodes the JSON reply with Gson. Fields left unset go into the map as null values.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class AddLandLordApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * Account block: the owner's user id plus the account's name, id, creation time and type, all
     * kept as strings and passed on without any format check here.
     */
    private String userId;
    private String accountName;
    private String accountId;
    private String createTime;
    private String accountType;
    private String accountTypeName;

    /**
     * Contact block: name, address and mobile of the friend, each sent under a key of the same
     * name.
     */
    private String friendName;
    private String friendAddress;
    private String friendMobile;

    /**
     * Bank location and branch: city and province each as an id and name pair, plus the bank and
     * sub-bank names.
     */
    private String cityId;
    private String cityName;
    private String provinceId;
    private String provinceName;
    private String bankName;
    private String subBankName;

    /**
     * The friend's location as three id and name pairs, for area, city and province.
     */
    private String friendAreaId;
    private String friendAreaName;
    private String friendCityId;
    private String friendCityName;
    private String friendProvinceId;
    private String friendProvinceName;

    /**
     * House details, apartment and rent price; both are strings, so no number parsing or range
     * check happens on this side.
     */
    private String houseApart;
    private String rentPrice;

    /**
     * Record id sent as "id"; nothing in this class ties whether it is set to the isEdit flag, so
     * the caller decides that.
     */
    private String id;

    /**
     * isEdit is read only here: true gives command 3999, false gives 4005, and no other behaviour
     * of the class differs between the two modes.
     */
    public AddLandLordApi(Available available, boolean isEdit) {
        super(isEdit ? 3999 : 4005, available);
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseApart() {
        return houseApart;
    }

    public String getRentPrice() {
        return rentPrice;
    }

    public void setHouseApart(String houseApart) {
        this.houseApart = houseApart;
    }

    public void setRentPrice(String rentPrice) {
        this.rentPrice = rentPrice;
    }

    public String getSubBankName() {
        return subBankName;
    }

    public void setSubBankName(String subBankName) {
        this.subBankName = subBankName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendAddress() {
        return friendAddress;
    }

    public String getFriendMobile() {
        return friendMobile;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFriendProvinceId() {
        return friendProvinceId;
    }

    public String getFriendProvinceName() {
        return friendProvinceName;
    }

    public String getFriendCityId() {
        return friendCityId;
    }

    public String getFriendCityName() {
        return friendCityName;
    }

    public String getFriendAreaId() {
        return friendAreaId;
    }

    public String getFriendAreaName() {
        return friendAreaName;
    }

    public void setFriendProvinceId(String friendProvinceId) {
        this.friendProvinceId = friendProvinceId;
    }

    public void setFriendProvinceName(String friendProvinceName) {
        this.friendProvinceName = friendProvinceName;
    }

    public void setFriendCityId(String friendCityId) {
        this.friendCityId = friendCityId;
    }

    public void setFriendCityName(String friendCityName) {
        this.friendCityName = friendCityName;
    }

    public void setFriendAreaId(String friendAreaId) {
        this.friendAreaId = friendAreaId;
    }

    public void setFriendAreaName(String friendAreaName) {
        this.friendAreaName = friendAreaName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setFriendAddress(String friendAddress) {
        this.friendAddress = friendAddress;
    }

    public void setFriendMobile(String friendMobile) {
        this.friendMobile = friendMobile;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps SimpleResult as the type argument of Entity so Gson builds
        // a typed result instead of a map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> t = gson.fromJson(content, type);
        return t;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A new HashMap on each call; a HashMap keeps no insertion order, so the order of the puts
        // below does not decide the order of keys in the serialized body.
        Map<String, Object> map = new HashMap<String, Object>();
        // Account block: user id, account name, id, creation time and type, each read through its
        // getter at the moment of the call.
        map.put("userId", getUserId());
        map.put("accountName", getAccountName());
        map.put("accountId", getAccountId());
        map.put("createTime", getCreateTime());
        map.put("accountType", getAccountType());

        // Contact block, sent under the same key names as the fields.
        map.put("friendName", getFriendName());
        map.put("friendAddress", getFriendAddress());
        map.put("friendMobile", getFriendMobile());

        // Bank block: the city and province pairs of the bank, then bank and sub-bank names.
        map.put("cityId", getCityId());
        map.put("cityName", getCityName());
        map.put("provinceId", getProvinceId());
        map.put("provinceName", getProvinceName());
        map.put("bankName", getBankName());
        map.put("subBankName", getSubBankName());

        // Friend location block; for each level the name goes in before the id, which has no
        // effect on the result since keys are distinct.
        map.put("friendAreaName", getFriendAreaName());
        map.put("friendAreaId", getFriendAreaId());
        map.put("friendCityName", getFriendCityName());
        map.put("friendCityId", getFriendCityId());
        map.put("friendProvinceName", getFriendProvinceName());
        map.put("friendProvinceId", getFriendProvinceId());

        // House block: apartment and rent price, sent as the strings the caller gave.
        map.put("houseApart", getHouseApart());
        map.put("rentPrice", getRentPrice());

        // The id is added last; a null id is still put into the map as a null value rather than
        // being left out.
        map.put("id", getId());

        return map;
    }
}
