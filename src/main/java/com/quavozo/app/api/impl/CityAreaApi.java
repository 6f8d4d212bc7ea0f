/*
 * Looks up city areas as a paged list for a city name and a Dname value, sent under the keys
 * cityName_s and dName_s. Callers set both values through setters. buildContent strips the 市
 * character from the city name before sending, and parseResponse uses Gson to decode a
 * PageList<CityArea> entity.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.CityArea;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class CityAreaApi extends ApiRequestSocketUiCallback<PageList<CityArea>> {

    private String mCityName;
    private String mDname;

    public CityAreaApi(Available uiCaller) {
        // Fixed command id 2008 for this request.
        super(2008, uiCaller);
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    @Override
    public ApiResponse<PageList<CityArea>> newApiResponse() {
        return new ApiResponse<PageList<CityArea>>();
    }

    public String getDname() {
        return mDname;
    }

    public void setDname(String dname) {
        mDname = dname;
    }

    @Override
    public ApiResponse.Entity<PageList<CityArea>> parseResponse(String jsonResponse) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<PageList<CityArea>>>() {
        }.getType();
        ApiResponse.Entity<PageList<CityArea>> entity = gson.fromJson(jsonResponse, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<PageList<CityArea>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PageList<CityArea>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();

        // replace removes every 市 in the name, not only a trailing one: "北京市" is sent as "北京". The
        // city name must be set first, because calling replace on null throws
        // NullPointerException.
        map.put("cityName_s", getCityName().replace("市", ""));
        // Dname is sent unchanged and may be null.
        map.put("dName_s", getDname());

        return map;
    }
}
