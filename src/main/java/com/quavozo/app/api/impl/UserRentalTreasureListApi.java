package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentalTreasure;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * One page of the user's rental-treasure purchases; start is the page number from 1.
 * Command number not known from the code: 9101, used by no other request.
 */
public class UserRentalTreasureListApi extends ApiRequestSocketUiCallback<Page<RentalTreasure>> {

    private String userId;
    private String start;
    private String rows;

    public UserRentalTreasureListApi(Available available) {
        super(9101, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<Page<RentalTreasure>> newApiResponse() {
        return new ApiResponse<Page<RentalTreasure>>();
    }

    @Override
    public ApiResponse.Entity<Page<RentalTreasure>> parseResponse(String content) throws Exception {
        Type type = new TypeToken<ApiResponse.Entity<Page<RentalTreasure>>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<RentalTreasure>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<RentalTreasure>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("start", start);
        params.put("rows", rows);
        return params;
    }
}
