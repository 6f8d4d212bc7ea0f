/*
 * Builds a socket request under the fixed command 3055 that sends user, mobile, demand, house,
 * city, isWuYe and date values, and reads back a SimpleOrderNoResult. The caller fills the fields
 * through the setters, and buildContent then copies each one into the request map under its own
 * key. Gson parses the reply into an ApiResponse.Entity that wraps the result. newApiResponse and
 * newSocketApiResponse only hand the superclass empty holders of the matching types.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SigningServiceApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    private String userName;
    private String mobile;
    private String demandId;
    private String houseId;
    /**
     * Held as cityID but sent under the key "cityId", so the map key, not the field name, decides
     * what goes out.
     */
    private String cityID;
    private String cityName;
    private String isWuYe;
    private String date;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    /**
     * Only the Available comes from the caller, and the command is always 3055 for this class.
     */
    public SigningServiceApi(Available available) {
        super(3055, available);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getIsWuYe() {
        return isWuYe;
    }

    public String getDate() {
        return date;
    }

    public void setIsWuYe(String isWuYe) {
        this.isWuYe = isWuYe;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All nine keys are put even when a value is unset, so a missing value shows up as a null
        // entry rather than an absent key. For example, if only userId and houseId were set, the
        // map still holds nine keys, seven of them null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", getUserName());
        map.put("userId", getUserId());
        map.put("mobile", getMobile());
        map.put("demandId", getDemandId());
        map.put("houseId", getHouseId());
        map.put("cityId", getCityID());
        map.put("cityName", getCityName());
        map.put("isWuYe", getIsWuYe());
        map.put("date", getDate());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String data) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic argument, which Gson needs in order to create a
        // SimpleOrderNoResult for the inner data instead of a map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(data, type);
    }
}
