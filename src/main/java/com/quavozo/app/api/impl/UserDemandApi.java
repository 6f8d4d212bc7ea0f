/*
 * Fetches a user's demand list over the socket API under command 3037 and parses the JSON reply
 * into a List of Demand. The request pages with start and rows and filters by recommendType and
 * propertyType. Each setter only stores a string, and buildContent reads all five values at send
 * time and puts them under fixed keys. Any value that was never set goes out as null.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Demand;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class UserDemandApi extends ApiRequestSocketUiCallback<List<Demand>> {
    private static final String RECOMMEND_TYPE = "recommendType";
    private static final String USER_ID = "userId";
    public static String RENT = "1";
    public static String APPOINT = "2";
    private String mRecommendType;
    private String mUserId;
    private String propertyType;
    private String rows;
    private String start;

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public UserDemandApi(Available available) {
        super(3037, available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getRecommendType() {
        return mRecommendType;
    }

    public void setRecommendType(String recommendType) {
        mRecommendType = recommendType;
    }

    @Override
    public ApiResponse<List<Demand>> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<List<Demand>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The list type is captured through a TypeToken, so Gson builds a Demand object for each
        // element rather than an untyped map.
        Type type = new TypeToken<ApiResponse.Entity<List<Demand>>>() {}.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<List<Demand>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // start and rows are strings passed through as set; no default page or page size is
        // applied here.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("recommendType", getRecommendType());
        map.put("rows", getRows());
        map.put("start", getStart());
        map.put("propertyType", getPropertyType());
        return map;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }
}
