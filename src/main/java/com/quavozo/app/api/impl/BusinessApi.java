/*
 * Requests the business areas for a city and district with request code 2008 and parses the reply
 * into a PageLikeNew of CityBusiness. The city name and the district name are set by the caller
 * and sent under suffixed keys. Both are read only when the content map is built.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.CityBusiness;
import com.quavozo.app.api.impl.entity.PageLikeNew;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 获取所有商圈api
 */
public class BusinessApi extends ApiRequestSocketUiCallback<PageLikeNew<CityBusiness>> {

    private String mCityName;
    /**
     * Sent under the key "dName_s"; stays null until setDname is called.
     */
    private String mDname;

    public BusinessApi(Available available) {
        super(2008, available);
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    @Override
    public ApiResponse<PageLikeNew<CityBusiness>> newApiResponse() {
        return new ApiResponse<PageLikeNew<CityBusiness>>();
    }

    public String getDname() {
        return mDname;
    }


    public void setDname(String mDname) {
        this.mDname = mDname;
    }


    @Override
    public ApiResponse.Entity<PageLikeNew<CityBusiness>> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries the nested PageLikeNew<CityBusiness> type to Gson, so its elements
        // are built as CityBusiness objects.
        Type type = new TypeToken<ApiResponse.Entity<PageLikeNew<CityBusiness>>>() {
        }.getType();
        ApiResponse.Entity<PageLikeNew<CityBusiness>> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<PageLikeNew<CityBusiness>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PageLikeNew<CityBusiness>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> query = new HashMap<String, Object>();
        // These keys carry an "_s" suffix, unlike the plain keys of the other requests; both
        // values are sent even when null.
        query.put("cityName_s", getCityName());
        query.put("dName_s", getDname());
        return query;
    }
}
