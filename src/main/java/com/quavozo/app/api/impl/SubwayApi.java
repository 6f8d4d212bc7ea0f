/*
 * Builds socket request 3099 asking for subway data and turns its JSON reply into a Subway-typed
 * entity with Gson. The request body is a map of the version and the file name, read from the
 * fields when buildContent runs, so setVersion and setFileName must be called before that.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.extdata.SubwayData.Subway;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class SubwayApi extends ApiRequestSocketUiCallback<Subway> {

    /**
     * Stays 1 when setVersion is never called.
     */
    private int mVersion = 1;

    private String mFileName;

    public SubwayApi(Available available) {
        super(3099, available);
    }

    @Override
    public ApiResponse<Subway> newApiResponse() {
        return new ApiResponse<Subway>();
    }

    @Override
    public ApiResponse.Entity<Subway> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a Subway
        // inside the entity instead of a generic map.
        Type type = new TypeToken<ApiResponse.Entity<Subway>>() {
        }.getType();
        ApiResponse.Entity<Subway> entity = (ApiResponse.Entity<Subway>) gson.fromJson(content, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<Subway>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Subway>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("v", mVersion);
        // Null when setFileName was not called; HashMap accepts the null value.
        map.put("fileName", mFileName);
        return map;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }


    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

}
