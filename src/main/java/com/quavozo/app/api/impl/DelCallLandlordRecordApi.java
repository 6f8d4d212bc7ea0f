/*
 * Deletes call-landlord records by id for the logged-in user. setIdList supplies the ids,
 * buildContent pairs them with the login user's id from the MainData singleton, and Gson decodes
 * the reply into a SimpleResult entity.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class DelCallLandlordRecordApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * Captured once in the constructor and read on each buildContent call.
     */
    private MainData mainData;
    private ArrayList<String> mIdList;

    public DelCallLandlordRecordApi(Available uiCaller) {
        // Fixed command id 3157 for this request.
        super(3157, uiCaller);
        mainData = (MainData) MainData.getInstance();
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String jsonResponse) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(jsonResponse, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Needs a login user at build time: if getLoginUser(false) returns null, reading userId
        // throws NullPointerException. Unlike the look-count request, there is no empty-string
        // fallback here.
        params.put("userId", mainData.getUserData().getLoginUser(false).userId);
        // The list reference is stored as is, and a list that was never set is put as a null
        // value.
        params.put("idList", mIdList);
        return params;
    }

    public void setIdList(ArrayList<String> idList) {
        mIdList = idList;
    }
}
