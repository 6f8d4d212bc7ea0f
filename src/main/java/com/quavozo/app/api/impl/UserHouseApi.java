/*
 * Lists houses published by a user over the socket API under command 3020 and parses the JSON
 * reply into a single UserPublishHouse entity. Eleven string filters, from paging through start
 * and rows to status and flag fields such as authStatus, isPlat and isSVip, are stored by plain
 * setters. They are read only when buildContent runs, and no value is checked or converted, so the
 * server receives exactly the strings the caller set. Changing a filter means touching its field,
 * its accessor pair and its map key.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.UserPublishHouse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserHouseApi extends ApiRequestSocketUiCallback<UserPublishHouse> {
    /**
     * Every field is a string, even the counts and flags, so values are supplied as text, for
     * example setRows("10") rather than a number.
     */
    private String authStatus;
    private String bidHouseStatus;
    private String isAssist;
    private String isFilterPulicHBonus;
    private String isPlat;
    private String isSVip;
    private String propertyType;
    private String rows;
    private String start;
    private String state;
    private String userId;

    public UserHouseApi(Available available) {
        // The command id is fixed here; no constructor accepts another id.
        super(3020, available);
    }

    public String getState() {
        return state;
    }

    public String getIsSVip() {
        return isSVip;
    }

    public void setIsSVip(String isSVip) {
        this.isSVip = isSVip;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getIsPlat() {
        return isPlat;
    }

    public void setIsPlat(String isPlat) {
        this.isPlat = isPlat;
    }

    public String getIsAssist() {
        return isAssist;
    }

    public void setIsAssist(String isAssist) {
        this.isAssist = isAssist;
    }

    public String getBidHouseStatus() {
        return bidHouseStatus;
    }

    public void setBidHouseStatus(String bidHouseStatus) {
        this.bidHouseStatus = bidHouseStatus;
    }

    public String getIsFilterPulicHBonus() {
        return isFilterPulicHBonus;
    }

    public void setIsFilterPulicHBonus(String isFilterPulicHBonus) {
        this.isFilterPulicHBonus = isFilterPulicHBonus;
    }

    @Override
    public ApiResponse<UserPublishHouse> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<UserPublishHouse> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the full generic type, so the nested UserPublishHouse is built
        // rather than an untyped map.
        return gson.fromJson(content,
                new TypeToken<ApiResponse.Entity<UserPublishHouse>>() {}.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<UserPublishHouse>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    /**
     * All eleven keys are always put, and unset filters are sent as null; each value is passed
     * through exactly as it was set.
     */
    @Override
    protected Map<String, Object> buildContent() {
        // The key strings, including the spelling isFilterPulicHBonus, are what goes on the wire:
        // renaming a Java field leaves them alone, but editing a key changes what is sent.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("rows", getRows());
        map.put("authStatus", getAuthStatus());
        map.put("start", getStart());
        map.put("isPlat", getIsPlat());
        map.put("isAssist", getIsAssist());
        map.put("bidHouseStatus", getBidHouseStatus());
        map.put("isFilterPulicHBonus", getIsFilterPulicHBonus());
        map.put("state", getState());
        map.put("propertyType", getPropertyType());
        map.put("isSVip", getIsSVip());
        return map;
    }
}
