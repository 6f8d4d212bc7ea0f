/*
 * Builds a request to buy ads for a house and reads back an Order. Callers set the user id, house
 * id and a map of ad lists; buildContent packs them into the request map, and parseResponse turns
 * the JSON reply into an Order entity with Gson. The fields are read only when buildContent runs,
 * so the setters must be called before then. newApiResponse and newSocketApiResponse supply fresh,
 * empty response holders typed to Order.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.HouseAdDetail;
import com.quavozo.app.api.impl.entity.Order;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.BuyAdDetailUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class BuyAdsApi extends ApiRequestSocketUiCallback<Order> {

    private String mUserId;
    private String mHouseId;
    private Map<String, List<HouseAdDetail>> mAds;

    public BuyAdsApi(Available uiCaller) {
        // Passes this request's fixed command id, 3043, to the base class together with the UI
        // caller.
        super(3043, uiCaller);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getHouseId() {
        return mHouseId;
    }

    public void setHouseId(String houseId) {
        mHouseId = houseId;
    }

    public Map<String, List<HouseAdDetail>> getAds() {
        return mAds;
    }

    public void setAds(Map<String, List<HouseAdDetail>> ads) {
        mAds = ads;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", getUserId());
        params.put("houseId", getHouseId());
        // The ad map is not sent as is: the value of adDetails is whatever BuyAdDetailUtil.convert
        // returns for it.
        params.put("adDetails", BuyAdDetailUtil.convert(getAds()));
        return params;
    }

    @Override
    public SocketApiResponse<ApiResponse<Order>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Order>>();
    }

    @Override
    public ApiResponse<Order> newApiResponse() {
        return new ApiResponse<Order>();
    }

    @Override
    public ApiResponse.Entity<Order> parseResponse(String jsonResponse) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type Entity<Order>, so Gson
        // builds an Order inside the entity rather than a raw map. Malformed JSON makes fromJson
        // throw, and the exception leaves this method through its throws clause.
        Type type = new TypeToken<ApiResponse.Entity<Order>>() {
        }.getType();
        ApiResponse.Entity<Order> entity = gson.fromJson(jsonResponse, type);
        return entity;
    }
}
