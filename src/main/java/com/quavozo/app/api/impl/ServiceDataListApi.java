/*
 * Builds a paged socket request for BrokerServiceRecordInfo records, sending serviceId, start and
 * rows, and decodes the reply into a Page of BrokerServiceRecordInfo inside ApiResponse.Entity.
 * All three values are strings passed through unchanged, so any numeric range checking is up to
 * whoever sets them. buildContent reads them through the getters and must run after they are set.
 * The response factories return empty holders typed to match the page that parseResponse decodes.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.BrokerServiceRecordInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class ServiceDataListApi extends ApiRequestSocketUiCallback<Page<BrokerServiceRecordInfo>> {

    /**
     * These values are kept as strings rather than numbers, so they go into the request exactly as
     * the caller wrote them.
     */
    private String serviceId;
    private String start;
    private String rows;

    public ServiceDataListApi(Available available) {
        super(6007, available);
    }


    /**
     * 经纪服务商id
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * 经纪服务商id
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }


    /**
     * 起始
     */
    public String getStart() {
        return start;
    }

    /**
     * 起始
     */
    public void setStart(String start) {
        this.start = start;
    }

    /**
     * 每页行数
     */
    public String getRows() {
        return rows;
    }

    /**
     * 每页行数
     */
    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Every key is put even when its value is null, because HashMap allows null values.
        params.put("serviceId", getServiceId());
        params.put("start", getStart());
        params.put("rows", getRows());
        return params;
    }

    @Override
    public ApiResponse<Page<BrokerServiceRecordInfo>> newApiResponse() {
        return new ApiResponse<Page<BrokerServiceRecordInfo>>();
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<BrokerServiceRecordInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<BrokerServiceRecordInfo>>>();
    }

    @Override
    public ApiResponse.Entity<Page<BrokerServiceRecordInfo>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps both generic layers, so Gson resolves BrokerServiceRecordInfo
        // wherever Page uses its type parameter instead of producing generic maps.
        Type type = new TypeToken<ApiResponse.Entity<Page<BrokerServiceRecordInfo>>>() {
        }.getType();
        // Malformed JSON makes Gson throw and the exception passes through the throws clause; null
        // content gives a null entity.
        return gson.fromJson(content, type);
    }
}
