/*
 * Builds the request that claims a card of a given type, and decodes the reply into a
 * SimpleOrderNoResult. Besides the user id and card type it carries a full postal address:
 * province, city and area each as an id and a name, then the street detail, the receiver's name
 * and a mobile number. Callers set what they need through the setters. buildContent reads all
 * eleven values back through the getters into one map, so unset address parts go out as null, as
 * they would for a card that is not posted. parseResponse uses Gson with a TypeToken to fill the
 * entity from the reply JSON.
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

/**
 * Draws (claims) a VIP card of a type; a posted card carries the delivery address (command 6031, Constant.COMMAND_USER_DRAW_CARD).
 */
public class UserDrawCardApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private String userId;
    /**
     * The card type as a String. Nothing here checks it or decides from it whether the address
     * fields are needed.
     */
    private String cardType;
    /**
     * The province, city and area each come as an id plus a name. Both halves are sent exactly as
     * set, and no code here checks that an id and its name agree.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String areaId;
    private String areaName;
    /**
     * The street-level part of the address, sent after the region fields.
     */
    private String detailAddress;
    /**
     * Together with mobile, this names who receives a posted card.
     */
    private String postedUserName;
    private String mobile;

    public UserDrawCardApi(Available available) {
        super(6031, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getPostedUserName() {
        return postedUserName;
    }

    public void setPostedUserName(String postedUserName) {
        this.postedUserName = postedUserName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic entity type for Gson. Any JSON that does not
        // parse makes fromJson throw out of this method.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All eleven keys are put on every call, whatever the card type is. A card with no posting
        // simply leaves the address keys null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("cardType", getCardType());
        map.put("provinceId", getProvinceId());
        map.put("provinceName", getProvinceName());
        map.put("cityId", getCityId());
        map.put("cityName", getCityName());
        map.put("areaId", getAreaId());
        map.put("areaName", getAreaName());
        map.put("detailAddress", getDetailAddress());
        map.put("postedUserName", getPostedUserName());
        map.put("mobile", getMobile());
        return map;
    }
}
