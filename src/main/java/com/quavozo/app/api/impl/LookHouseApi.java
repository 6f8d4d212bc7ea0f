/*
 * Requests a house viewing through interface 3056 and reads back a SimpleOrderNoResult. Callers
 * fill userId, userName, mobile, demandId and a list of ServiceItems, and buildContent places all
 * five under keys matching the field names. parseResponse decodes the JSON reply with Gson. Set
 * every field before buildContent runs; unset ones are sent as null.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ServiceItems;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 接口ID : 3056
 */
public class LookHouseApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    public LookHouseApi(Available available) {
        super(3056, available);
    }

    /**
     * Plain strings passed through untouched; mobile is neither validated nor formatted here.
     */
    private String userId;
    private String userName;
    private String mobile;
    private String demandId;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public List<ServiceItems> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(List<ServiceItems> serviceItems) {
        this.serviceItems = serviceItems;
    }

    /**
     * The list reference goes into the map as is, so the map and the caller share one list object.
     */
    private List<ServiceItems> serviceItems;

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap();
        content.put("userName", getUserName());
        content.put("userId", getUserId());
        content.put("mobile", getMobile());
        content.put("demandId", getDemandId());
        // The only non-string value in this map; an empty list and a null list both pass through,
        // and nothing here tells them apart.
        content.put("serviceItems", getServiceItems());
        return content;
    }


    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        // The TypeToken subclass keeps the nested generic type, so Gson builds a
        // SimpleOrderNoResult inside the entity instead of a generic map.
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleOrderNoResult> apiResponse = gson.fromJson(content, type);
        return apiResponse;
    }
}
