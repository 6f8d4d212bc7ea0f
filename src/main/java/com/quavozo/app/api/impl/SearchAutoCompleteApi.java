/*
 * Sends socket request 3012 (or a caller-chosen request number) carrying a city name, keyword,
 * quick-search flag and a set of paging, sorting and area/business filter values, and reads back a
 * SearchAutoComplete result. Callers fill the fields through the setters before the request is
 * built; buildContent reads every field at that moment and copies it into the payload map under a
 * key equal to the field name. The JSON reply is turned into
 * ApiResponse.Entity<SearchAutoComplete> by parseResponse. Any String field never set goes into
 * the map as null, and both booleans as false.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SearchAutoComplete;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

// 3012 自动补全

public class SearchAutoCompleteApi extends ApiRequestSocketUiCallback<SearchAutoComplete> {
    //城市名称
    private String cityName;
    //关键字
    private String keyword;
    //是否快速搜索
    private boolean miniQuery;
    /**
     * Sent under the "stationId" key; it has no setter-side checks, so whatever string the caller
     * gives is passed through.
     */
    private String stationId;
    //以下为筛选项
    private boolean notFilterHouse;//true 不需要筛选
    private String businessId;  //商圈ID
    private String businessName;//商圈名
    private String areaId;      //区域ID
    private String areaName;    //区域名
    private String orderPrice;//价格排序
    private String orderHouseNum;//业务量排序
    /**
     * Kept as a String and passed as given; nothing here parses or checks it as a number, so its
     * format is up to the caller.
     */
    private String start;     //分页时开始记录
    private String rows;      //分页时记录数

    public String getStart() {
        return start;
    }

    public String getRows() {
        return rows;
    }
    /**
     * Sent under the "orderUseArea" key alongside the other order values; null when never set.
     */
    private String orderUseArea;
    /**
     * Sent under the "propertyType" key; null when never set.
     */
    private String propertyType;

    public String getOrderUseArea() {
        return orderUseArea;
    }

    public void setOrderUseArea(String i) {
        orderUseArea = i;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String i) {
        propertyType = i;
    }
    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getOrderHouseNum() {
        return orderHouseNum;
    }

    public void setOrderPrice(String price) {
        orderPrice = price;
    }

    public void setOrderHouseNum(String num) {
        orderHouseNum = num;
    }

    public void setAreaId(String id) {
        areaId = id;
    }

    public void setAreaName(String name) {
        areaName = name;
    }

    public void setBusinessId(String id) {
        businessId = id;
    }

    public void setBusinessName(String name) {
        businessName = name;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }


    /**
     * Lets the caller pick the request number; content and parsing are the same as the 3012 form,
     * so it only fits commands that accept this payload.
     */
    public SearchAutoCompleteApi(Available available, int ReqNo) {
        super(ReqNo, available);
    }

    /**
     * Default form, fixed to request number 3012.
     */
    public SearchAutoCompleteApi(Available available) {
        super(3012, available);
    }

    /**
     * @return 当前所在城市名称
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * 设置当前所在城市名称
     *
     * @param cityName
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * @return 关键字
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * 设置关键字
     *
     * @param keyword
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * @return 是否快速查询
     */
    public boolean isMiniQuery() {
        return miniQuery;
    }

    /**
     * 设置是否是快速查询
     *
     * @param miniQuery
     */
    public void setMiniQuery(boolean miniQuery) {
        this.miniQuery = miniQuery;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public boolean isNotFilterHouse() {
        return notFilterHouse;
    }

    public void setNotFilterHouse(boolean notFilterHouse) {
        this.notFilterHouse = notFilterHouse;
    }

    @Override
    public ApiResponse<SearchAutoComplete> newApiResponse() {
        // Returns a new empty wrapper on each call, so no response state is shared between calls.
        return new ApiResponse<SearchAutoComplete>();
    }

    @Override
    public ApiResponse.Entity<SearchAutoComplete> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic argument at runtime; with a plain
        // class, Gson could not know the entity is SearchAutoComplete.
        Type type = new TypeToken<ApiResponse.Entity<SearchAutoComplete>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SearchAutoComplete>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SearchAutoComplete>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A HashMap holds null values, so all 15 keys are always present: 13 strings and 2
        // booleans. Example: only setKeyword("abc") called gives keyword "abc", the other 12
        // strings null, miniQuery and notFilterHouse false.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("cityName", getCityName());
        dataMap.put("keyword", getKeyword());
        // The primitive boolean is boxed to Boolean when put into the map.
        dataMap.put("miniQuery", isMiniQuery());

        dataMap.put("start", getStart());
        dataMap.put("rows", getRows());
        dataMap.put("areaId", getAreaId());
        dataMap.put("areaName", getAreaName());
        dataMap.put("businessId", getBusinessId());
        dataMap.put("businessName", getBusinessName());
        dataMap.put("orderPrice", getOrderPrice());
        dataMap.put("orderHouseNum", getOrderHouseNum());
        dataMap.put("orderUseArea", getOrderUseArea());
        dataMap.put("stationId", getStationId());
        dataMap.put("propertyType",getPropertyType());
        dataMap.put("notFilterHouse",isNotFilterHouse());
        return dataMap;
    }

}
