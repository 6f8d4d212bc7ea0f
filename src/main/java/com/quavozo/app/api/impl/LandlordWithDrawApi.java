/*
 * Builds a landlord withdrawal request from four strings and sends it as command 3071 through
 * ApiRequestSocketUiCallback. The caller fills the fields with the setters. buildContent then
 * reads them back through the getters into a map, and parseResponse turns the JSON reply into an
 * ApiResponse.Entity of SimpleResult. newApiResponse and newSocketApiResponse only create empty
 * holders typed to match, for the base class to fill.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * A landlord applies to take out the rent bank income of one house, naming the tenant (command
 * 3071, Constant.COMMAND_LANDLORD_WITHDRAW); the reply is a SimpleResult.
 */
public class LandlordWithDrawApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String userId;
    private String houseId;
    private String name;
    private String phone;

    public LandlordWithDrawApi(Available available) {
        // The command number and the Available are handed straight to the superclass, so the four
        // fields are all the state this class adds.
        super(3071, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
        // SimpleResult inside the Entity rather than a plain map. If the reply is malformed,
        // fromJson throws, and the exception leaves through the throws clause.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(responseData, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> query = new HashMap<String, Object>();
        // A setter that was never called leaves its key mapped to null, because HashMap accepts
        // null values, so all four keys are always sent.
        query.put("userId", getUserId());
        query.put("houseId", getHouseId());
        query.put("name", getName());
        query.put("phone", getPhone());
        return query;
    }
}
