/*
 * Sends a service id, a user id, an agent id and a free-text content string with request code
 * 6002, and parses the reply into a SimpleResult. The four values are plain string fields filled
 * by setters, and none is checked or trimmed, so empty or null text goes out unchanged. Fields are
 * read only inside buildContent, so a setter called after a map was built does not change that
 * map.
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

@SuppressWarnings("deprecation")
public class BrokerPublishComplaintApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String serviceId;
    private String userId;
    private String agentId;
    /**
     * Passed through as is; its length and characters are not limited here.
     */
    private String content;

    public BrokerPublishComplaintApi(Available available) {
        super(6002, available);
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // Captures ApiResponse.Entity<SimpleResult> so Gson builds the nested result; a null reply
        // gives null.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Keys always appear in the map; a setter never called leaves its value null.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("serviceId", getServiceId());
        query.put("userId", getUserId());
        query.put("agentId", getAgentId());
        query.put("content", getContent());
        return query;
    }
}
