/*
 * Requests the open-city data under command 3099, sending a file name and a version number, and
 * decodes the reply into OpenCityData.OpenCities. Callers set the file name, and optionally the
 * version, before buildContent reads both fields.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.extdata.OpenCityData;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OpenCityApi extends ApiRequestSocketUiCallback<OpenCityData.OpenCities> {

    private String mFileName; // 文件名
    /**
     * Starts at 1, so "v" is sent as 1 unless setVersion changes it.
     */
    private int mVersion = 1; // 版本号

    public OpenCityApi(Available available) {
        super(3099, available);
    }

    @Override
    public ApiResponse<OpenCityData.OpenCities> newApiResponse() {
        return new ApiResponse<OpenCityData.OpenCities>();
    }

    @Override
    public ApiResponse.Entity<OpenCityData.OpenCities> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps the nested OpenCityData.OpenCities type inside Entity at runtime so
        // Gson can build the payload.
        Type type = new TypeToken<ApiResponse.Entity<OpenCityData.OpenCities>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<OpenCityData.OpenCities>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OpenCityData.OpenCities>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        HashMap<String, Object> map = new HashMap<>();
        // The version goes under the short key "v" as a boxed Integer, and the file name is null
        // until setFileName runs.
        map.put("v", mVersion);
        map.put("fileName", mFileName);
        return map;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }
}
