/*
 * Queries a page of agents with request code 5004, filtered by city, district, business area,
 * station, property type and query id, and parses the reply into a Page of BrokerDetail. Callers
 * fill the filters through setters in any order; every field is read only when the content map is
 * built. Most filters go into the map even when unset, as null, but the exact-match flag is added
 * only after setDetailMatch has been called.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.BrokerDetail;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取所有经纪人列表
 */
public class BrokerListApi extends ApiRequestSocketUiCallback<Page<BrokerDetail>> {

    /**
     * All filter strings start as null and are sent as null unless a setter fills them.
     */
    private String mCityId;

    private String mCityName;

    private String mDistrictId;

    private String mDistrictName;

    private String mBusinessName;

    private String mBusinessId;

    /**
     * Sent under "rows"; stays 0 if setPageSize is never called.
     */
    private int mPageSize;

    /**
     * Sent under "start"; stays 0 if setPage is never called and is passed as is.
     */
    private int mPage;
    // 1现在经纪人只有一种
    private String mQueryId;

    //经纪人类型（1|2|64供租买）
    private String mPropertyType;
    //是否是精确匹配 (1是)
    private Integer mDetailMatch;
    //地铁筛选
    private String mStationId;

    public BrokerListApi(Available available) {
        super(5004, available);
    }

    @Override
    public ApiResponse<Page<BrokerDetail>> newApiResponse() {
        return new ApiResponse<Page<BrokerDetail>>();
    }

    @Override
    public ApiResponse.Entity<Page<BrokerDetail>> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // Captures Page<BrokerDetail> inside the entity type so Gson builds typed list elements.
        Type type = new TypeToken<ApiResponse.Entity<Page<BrokerDetail>>>() {
        }.getType();
        ApiResponse.Entity<Page<BrokerDetail>> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<BrokerDetail>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<BrokerDetail>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The ints are boxed into Integer values, so an unset page and size go out as 0, not null.
        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put("rows", mPageSize);
        query.put("start", mPage);
        query.put("cityId", mCityId);
        query.put("cityName", mCityName);
        query.put("districtId", mDistrictId);
        query.put("districtName", mDistrictName);
        query.put("businessId", mBusinessId);
        query.put("businessName", mBusinessName);
        query.put("stationId", mStationId);
        query.put("propertyType", mPropertyType);
        query.put("queryId", mQueryId);
        //是否精确匹配
        if (mDetailMatch != null) {
            query.put("detailMatch", mDetailMatch);
        }
        return query;
    }

    public void setCityId(String mCityId) {
        this.mCityId = mCityId;
    }

    public void setCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public void setDistrictId(String mDistrictId) {
        this.mDistrictId = mDistrictId;
    }

    public void setDistrictName(String mDistrictName) {
        this.mDistrictName = mDistrictName;
    }

    public void setBusinessId(String mBusinessId) {
        this.mBusinessId = mBusinessId;
    }

    public void setBusinessName(String mBusinessName) {
        this.mBusinessName = mBusinessName;
    }

    public void setQueryId(String mQueryId) {
        this.mQueryId = mQueryId;
    }

    public void setPropertyType(String mPropertyType) {
        this.mPropertyType = mPropertyType;
    }

    public void setStationId(String mStationId) {
        this.mStationId = mStationId;
    }

    /**
     * Boxes the int into the Integer field; once set, nothing here resets it to null.
     */
    public void setDetailMatch(int mDetailMatch) {
        this.mDetailMatch = mDetailMatch;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }
}
