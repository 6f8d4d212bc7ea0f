/*
 * Fetches the details of one agent user with request code 5006 and parses the JSON reply into a
 * BrokerDetail. The agent user id set by the caller is the only content and is read when the
 * content map is built. The factory overrides give fresh, empty holders of the matching type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.BrokerDetail;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class BrokerDetailApi extends ApiRequestSocketUiCallback<BrokerDetail> {
    private String agentUserId;

    public BrokerDetailApi(Available available) {
        super(5006, available);
    }

    public String getAgentUserId() {
        return agentUserId;
    }

    public void setAgentUserId(String agentUserId) {
        this.agentUserId = agentUserId;
    }

    @Override
    public ApiResponse<BrokerDetail> newApiResponse() {
        return new ApiResponse<BrokerDetail>();
    }

    @Override
    public ApiResponse.Entity<BrokerDetail> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps BrokerDetail inside ApiResponse.Entity visible to Gson; malformed
        // JSON makes this method throw.
        Type type = new TypeToken<ApiResponse.Entity<BrokerDetail>>() {
        }.getType();
        ApiResponse.Entity<BrokerDetail> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<BrokerDetail>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<BrokerDetail>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // If setAgentUserId was never called, "agentUserId" maps to null.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("agentUserId", getAgentUserId());
        return query;
    }
}
