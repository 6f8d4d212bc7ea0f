/*
 * Requests a list of strings using eight string parameters, each held in its own field. Callers
 * set any subset through the setters. buildContent copies all eight into the request map at build
 * time, and parseResponse decodes the reply with Gson into an ApiResponse.Entity of List<String>.
 * Request code 3044 is fixed by the constructor, which appears after the accessors.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class HouseAdDetailApi extends ApiRequestSocketUiCallback<List<String>> {

    /**
     * Each of these eight fields is sent under a key matching its name; none has a default, so
     * unset ones go out as null values.
     */
    private String userId;
    private String position;
    private String cityId;
    private String index;
    private String distinctId;
    private String subwayId;
    private String priceRange;
    private String room;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getSubwayId() {
        return subwayId;
    }

    public void setSubwayId(String subwayId) {
        this.subwayId = subwayId;
    }

    /**
     * Passes request code 3044 and the target to the superclass but sets no parameter, so a
     * request built right after construction sends all eight keys with null values.
     */
    public HouseAdDetailApi(Available target) {
        super(3044, target);
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Every key is put even when its value is null, so the map always holds exactly eight
        // entries.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("position", getPosition());
        map.put("cityId", getCityId());
        map.put("index", getIndex());
        map.put("subwayId", getSubwayId());
        map.put("distinctId", getDistinctId());
        map.put("priceRange", getPriceRange());
        map.put("room", getRoom());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<String>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<String>>>();
    }

    @Override
    public ApiResponse<List<String>> newApiResponse() {
        return new ApiResponse<List<String>>();
    }

    @Override
    public ApiResponse.Entity<List<String>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the List<String> argument at runtime for Gson.
        Type type = new TypeToken<ApiResponse.Entity<List<String>>>() {
        }.getType();
        // Gson returns null for empty content, so this method may return null instead of an
        // entity; malformed JSON throws.
        return (ApiResponse.Entity<List<String>>) gson.fromJson(content, type);
    }
}
