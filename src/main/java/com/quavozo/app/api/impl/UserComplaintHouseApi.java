/*
 * Collects the parts of a house complaint through six setters and sends them as the content of
 * command 3074. buildContent puts every field under a key of the same name, including any that are
 * still null. The reply is read with Gson into an ApiResponse.Entity of SimpleResult, and the two
 * factory methods supply the empty holders the base class fills.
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
 * Command 3074 (Constant.COMMAND_USER_COMPLAINT_HOUSE): a tenant's complaint about a house, sent
 * with the user, the complaint text and its type; the reply is a SimpleResult.
 */
public class UserComplaintHouseApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private String name;
    private String userId;
    private String desc;
    /**
     * The complaint type code. It is a String passed through as given, and nothing in this class
     * checks it against known values.
     */
    private String rtype;
    /**
     * Both ids are sent side by side, so a complaint can point at a demand, at a house, or at
     * both. Whichever id is not set goes as null.
     */
    private String demandId;
    private String houseId;

    public UserComplaintHouseApi(Available available) {
        super(3074, available);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRtype(String rtype) {
        this.rtype = rtype;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The key order here does not matter because a HashMap keeps no order. Only the key names
        // have to match what the command expects.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("name", name);
        query.put("userId", userId);
        query.put("desc", desc);
        query.put("rtype", rtype);
        query.put("demandId", demandId);
        query.put("houseId", houseId);
        return query;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(responseData, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }
}
