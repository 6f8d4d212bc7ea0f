/*
 * Sends a recipient's name, phone, region and street address, together with a list of certificate
 * ids, under command 3096, and reads a SimpleResult back. The eleven fields are write-only from
 * outside; buildContent copies each one directly into the body, and parseResponse decodes the
 * reply with Gson.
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
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Sends the express delivery address for the selected certificates (command 3096).
 */
public class KaiDiInfoApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    private String realName;
    /**
     * Sent as given; this class applies no format check to the phone number.
     */
    private String mobile;
    /**
     * Each region level is sent both as an id and as a name, and nothing here checks that the two
     * match.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String areaId;
    private String areaName;
    /**
     * The free-text part of the address, passed through without change.
     */
    private String detailAddress;
    /**
     * Kept as the caller's list, not a copy, so later changes by the caller before buildContent
     * runs reach the body.
     */
    private List<String> certIds;

    public KaiDiInfoApi(Available available) {
        super(3096, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setCertIds(List<String> certIds) {
        // Assigns the reference only; a null list is stored as null.
        this.certIds = certIds;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // Capturing the generic type lets Gson build a SimpleResult inside the entity.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // A syntax error in the reply is thrown to the caller; null or empty text returns null.
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All eleven keys are put on every build; any field never set appears with a null value.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("realName", realName);
        params.put("mobile", mobile);
        params.put("provinceId", provinceId);
        params.put("provinceName", provinceName);
        params.put("cityId", cityId);
        params.put("cityName", cityName);
        params.put("areaId", areaId);
        params.put("areaName", areaName);
        params.put("detailAddress", detailAddress);
        // The list object itself goes into the map, not a copy of its elements.
        params.put("certIds", certIds);
        return params;
    }
}
