/*
 * Requests one page of UserRentalTreasure records with code 3147. Paging is set by start and rows,
 * held as strings with defaults "1" and "50", and periodId and type narrow the query. buildContent
 * reads all four through their getters, and parseResponse decodes a Page<UserRentalTreasure>
 * wrapped in ApiResponse.Entity with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.UserRentalTreasure;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * The four fields are public, so callers may assign them directly or through the setters. Either
 * way buildContent picks up the latest value, because the getters simply return the fields.
 */
public class RentalTreasureListApi extends ApiRequestSocketUiCallback<Page<UserRentalTreasure>> {


    /**
     * 起始记录，从1开始
     */
    public String start = "1";
    /**
     * 返回记录条数
     */
    public String rows = "50";
    /**
     * 新手宝期数(type 一、即存即取存取期数id  二、其他 新手宝期数id)
     */
    public String periodId;
    /**
     * 类型 1：新手宝  2：即存即取
     */
    public int type;

    public RentalTreasureListApi(Available available) {
        super(3147, available);
    }

    public String getPeriodId() {
        return periodId;
    }

    public String getStart() {
        return start;
    }

    public String getRows() {
        return rows;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    /**
     * Start counts from 1, so with rows left at "50" the second page starts at "51" and the third
     * at "101".
     */
    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;

    }

    @Override
    public ApiResponse<Page<UserRentalTreasure>> newApiResponse() {
        return new ApiResponse<Page<UserRentalTreasure>>();
    }

    @Override
    public ApiResponse.Entity<Page<UserRentalTreasure>> parseResponse(String jsonStr) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps the two-level generic type Page<UserRentalTreasure>, which
        // Gson needs to build typed list entries.
        Type type = new TypeToken<ApiResponse.Entity<Page<UserRentalTreasure>>>() {

        }.getType();
        ApiResponse.Entity<Page<UserRentalTreasure>> groups = (ApiResponse.Entity<Page<UserRentalTreasure>>) gson.fromJson(jsonStr, type);
        return groups;
    }


    @Override
    public SocketApiResponse<ApiResponse<Page<UserRentalTreasure>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<UserRentalTreasure>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("start", getStart());
        content.put("rows", getRows());
        // periodId has no default, so the map holds null here unless it was set.
        content.put("periodId", getPeriodId());
        content.put("type", getType());
        return content;
    }
}
