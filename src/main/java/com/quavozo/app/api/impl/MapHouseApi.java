/*
 * Builds and decodes a socket request for map results for a city, with optional filters. Setters
 * fill the fields, and buildContent turns them into a body map where cityName is always present
 * and the other keys appear only when set. parseResponse decodes the reply JSON through Gson into
 * an ApiResponse.Entity holding a PageLikeMap. Both the outgoing body and the raw reply text are
 * logged at error level. The two factory overrides give the superclass empty response wrappers
 * typed to PageLikeMap.
 */
package com.quavozo.app.api.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.PageLikeMap;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.EmptyUtil;

public class MapHouseApi extends ApiRequestSocketUiCallback<PageLikeMap> {
    private String id;

    public MapHouseApi(Available available) {
        // Fixed number handed to the superclass along with the Available; every instance of this
        // class uses it.
        super(3102, available);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads the same mCityName field as getmCityName, so either pair of accessors sets the value
     * that buildContent sends.
     */
    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String mCityName) {
        this.mCityName = mCityName;
    }
    private String mCityName;
    private String mQueryPrice;
    /**
     * The three int filters default to 0 when never set; buildContent treats -1 as the value that
     * leaves the key out.
     */
    private int mPropertyType;
    private String queryRoom;
    private int subwayStationId;
    private String mLocation;
    private int mRadius;
    @Override
    public ApiResponse<PageLikeMap> newApiResponse() {
        return new ApiResponse<PageLikeMap>();
    }


    public String getmCityName() {
        return mCityName;
    }

    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getmQueryPrice() {
        return mQueryPrice;
    }

    public void setmQueryPrice(String mQueryPrice) {
        this.mQueryPrice = mQueryPrice;
    }

    public int getmPropertyType() {
        return mPropertyType;
    }

    public void setmPropertyType(int mPropertyType) {
        this.mPropertyType = mPropertyType;
    }

    public String getQueryRoom() {
        return queryRoom;
    }

    public void setQueryRoom(String queryRoom) {
        this.queryRoom = queryRoom;
    }

    public int getSubwayStationId() {
        return subwayStationId;
    }

    public void setSubwayStationId(int subwayStationId) {
        this.subwayStationId = subwayStationId;
    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public int getmRadius() {
        return mRadius;
    }

    public void setmRadius(int mRadius) {
        this.mRadius = mRadius;
    }

    @Override
    public ApiResponse.Entity<PageLikeMap> parseResponse(String jsonString) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, which a plain class
        // literal would lose to erasure, so Gson can build the nested PageLikeMap.
        Type resultType = new TypeToken<ApiResponse.Entity<PageLikeMap>>() {
        }.getType();
        Log.e("地图结果====", jsonString);

        return gson.fromJson(jsonString, resultType);
    }

    @Override
    public SocketApiResponse<ApiResponse<PageLikeMap>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PageLikeMap>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> body = new HashMap<String, Object>();
        // Put with no check, so the key is present even when no city name was set, and it then
        // carries a null value.
        body.put("cityName", getCityName());
        // Each int filter must pass two tests: EmptyUtil must not report it empty, and it must
        // differ from -1. For example, radius 500 yields "radius": 500, while radius -1 leaves the
        // key out.
        if (!EmptyUtil.isEmpty(mRadius)) {
            if (mRadius != -1) {
                body.put("radius", getmRadius());
            }
        }
        // String filters are added only when EmptyUtil does not report them empty; otherwise the
        // key is omitted rather than sent as null.
        if (!EmptyUtil.isEmpty(mLocation)) {
            body.put("location", getmLocation());
        }
        if (!EmptyUtil.isEmpty(mQueryPrice)) {
            body.put("queryPrice", getmQueryPrice());
        }
        if (!EmptyUtil.isEmpty(mPropertyType)) {
            if (mPropertyType != -1) {
                body.put("propertyType", getmPropertyType());
            }
        }
        if (!EmptyUtil.isEmpty(queryRoom)) {
            body.put("queryRoom", getQueryRoom());
        }
        if (!EmptyUtil.isEmpty(subwayStationId)) {
            if (subwayStationId != -1) {
                body.put("subwayStationId", getSubwayStationId());
            }
        }
        if (!EmptyUtil.isEmpty(id)) {
            body.put("id", getId());
        }
        // Logs the finished body through the map's toString, at error level, before returning it.
        Log.e("地图查询请求参数====", body.toString());
        return body;

    }

}
