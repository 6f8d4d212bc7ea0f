/*
 * Builds a socket request that carries a list of integer ids and an optional user id, and decodes
 * the reply into a SimpleOrderNoResult. Callers set the fields first, because buildContent reads
 * them when the request content is built. The remaining overrides give the superclass fresh
 * response holders and a Gson parser for the reply text.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.EmptyUtil;

public class DeleteLandLordApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

    private List<Integer> idList;
    private String mUserId;

    public void setUserId(String id) {
        this.mUserId = id;
    }

    public DeleteLandLordApi(Available available){
        super(4004,available);
    }

    public List<Integer> getIdList() {
        return idList;
    }

    public void setIdList(List<Integer> idList) {
        this.idList = idList;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("idList",getIdList());
        // userId is added only when EmptyUtil.isEmpty returns false, so an unset id leaves the key
        // out entirely, while idList is always put, even when it is null.
        if(!EmptyUtil.isEmpty(mUserId)){
            map.put("userId", mUserId);
        }
        return map;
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
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>(){}.getType();
        return gson.fromJson(content, type);
    }
}
