/*
 * Publishes a listing built from a FightRentWrapModel over the socket and reads the reply as an
 * ApiResponse entity holding a SimpleResult. Instead of its own setters, buildContent reads the
 * model's public fields directly. The user id comes from the logged-in user held by the shared
 * MainData instance.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.FightRentWrapModel;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class PublishFightRentApi extends ApiRequestSocketUiCallback<SimpleResult> {

    private FightRentWrapModel model;
    private MainData mainData;

    public PublishFightRentApi(Available available) {
        super(3127, available);
        // The MainData singleton is fetched once here and cast to MainData. The login user itself
        // is looked up later, each time the content is built.
        mainData = (MainData) MainData.getInstance();
    }

    public void setModel(FightRentWrapModel model) {
        this.model = model;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params;
        params = new HashMap<>();
        // unionUserType is always sent as 1, whatever the model holds.
        params.put("unionUserType", 1);
        // model is dereferenced without a null check, so building content before setModel throws
        // NullPointerException.
        params.put("unionType", model.unionType);
        params.put("cityId", model.cityId);
        params.put("cityName", model.cityName);
        params.put("remark", model.remark);
        params.put("title", model.title);
        // The user id is read from MainData's current login user when the content is built, not
        // from the model.
        params.put("userId", mainData.getUserData().getLoginUser(false).userId);
        params.put("villageId", model.villageId);// 租房小区id
        params.put("village", model.village);// 租房小区名
        // Both list entries are put as the model's own objects and are not turned into strings
        // here.
        params.put("rentHouseListInfo", model.rentHouseListInfo);// 租房列表
        params.put("rentRoommateListInfo", model.rentRoommateListInfo);// 招室友列表
        return params;
    }
}
