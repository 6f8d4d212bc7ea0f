/*
 * Queries subway line and station data for a city under command 2009, and parses the reply into
 * SubWayLineStationQuery. The caller sets the city name and the line. buildContent then sends them
 * under keys that end in "_s".
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SubWayLineStationQuery;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SubWayLineStationQueryApi extends ApiRequestSocketUiCallback<SubWayLineStationQuery> {

    private String cityName;
    private String line;


    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public SubWayLineStationQueryApi(Available available) {
        super(2009, available);
    }

    @Override
    public ApiResponse<SubWayLineStationQuery> newApiResponse() {
        return new ApiResponse<SubWayLineStationQuery>();
    }

    @Override
    public ApiResponse.Entity<SubWayLineStationQuery> parseResponse(String data) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps SubWayLineStationQuery as the entity's type argument, so Gson builds
        // that class rather than a map.
        Type type = new TypeToken<ApiResponse.Entity<SubWayLineStationQuery>>() {
        }.getType();
        return gson.fromJson(data, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SubWayLineStationQuery>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SubWayLineStationQuery>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The request keys are "cityName_s" and "line_s", not the field names. Renaming a field
        // therefore leaves the request unchanged, but editing a key string changes what the server
        // receives.
        map.put("cityName_s", getCityName());
        map.put("line_s", getLine());
        return map;
    }
}
