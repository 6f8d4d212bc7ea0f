/*
 * Builds a paged list request for rental finance entries. type, start, rows and cityId are held as
 * strings and copied into the request map by buildContent. The reply is parsed by Gson into an
 * Entity wrapping a Page of RentMoneyListInfo. No field is checked or converted here, so any field
 * left unset goes into the map as a null value.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentMoneyListInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * @desc 租房金融接口
 */
public class RentFinanceApi extends ApiRequestSocketUiCallback<Page<RentMoneyListInfo>> {

    private String type;

    private String start;

    private String rows;

    private String cityId;

    public String getStart() {
        return start;
    }

    public String getType() {
        return type;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public RentFinanceApi(Available available) {
        // Request code 6025 is fixed for every instance; only the four string fields vary between
        // calls.
        super(6025, available);
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<Page<RentMoneyListInfo>> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<Page<RentMoneyListInfo>> parseResponse(final String responseContent) throws Exception {
        final Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type
        // Entity<Page<RentMoneyListInfo>> at runtime. Gson needs it to build the page items as
        // RentMoneyListInfo objects instead of generic maps.
        final Type type = new TypeToken<ApiResponse.Entity<Page<RentMoneyListInfo>>>() {
        }.getType();
        return gson.fromJson(responseContent, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<RentMoneyListInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        final Map<String, Object> map = new HashMap<>();
        map.put("type", getType());
        map.put("start", getStart());
        map.put("rows", getRows());
        map.put("cityId", getCityId());
        return map;
    }


}
