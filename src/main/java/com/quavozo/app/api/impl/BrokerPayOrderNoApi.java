/*
 * Sends a user id, an agent user id, a house id, a property type and a managed-by-agent flag with
 * request code 5005, and parses the reply into a SimpleOrderNoResult. Each value is kept in a
 * field set by its setter and read through its getter only when the content map is built. The four
 * strings default to null and the property type to 0, and each default is sent as is if its setter
 * is not called.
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
import java.util.Map;

import support.vx.lang.Available;

public class BrokerPayOrderNoApi extends
        ApiRequestSocketUiCallback<SimpleOrderNoResult> {
    private String userId;
    private String agentUserId;
    private String houseId;
    /**
     * A primitive int, so it cannot be absent: an unset value is sent as 0.
     */
    private int propertyType;
    /**
     * Kept as a string and passed through unchanged; no conversion to a boolean is made here.
     */
    private String isManageByAgent;

    public BrokerPayOrderNoApi(Available available) {
        super(5005, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAgentUserId() {
        return agentUserId;
    }

    public void setAgentUserId(String agentUserId) {
        this.agentUserId = agentUserId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public int getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    public String getIsManageByAgent() {
        return isManageByAgent;
    }

    public void setIsManageByAgent(String isManageByAgent) {
        this.isManageByAgent = isManageByAgent;
    }

    @Override
    public ApiResponse<SimpleOrderNoResult> newApiResponse() {
        return new ApiResponse<SimpleOrderNoResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String responseData)
            throws Exception {
        Gson gson = new Gson();
        // The TypeToken lets Gson deserialize into the nested SimpleOrderNoResult; a reply that is
        // not valid JSON throws from this method.
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleOrderNoResult> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All five keys are always present; the int property type is boxed to an Integer.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getUserId());
        query.put("agentUserId", getAgentUserId());
        query.put("houseId", getHouseId());
        query.put("propertyType", getPropertyType());
        query.put("isManageByAgent", getIsManageByAgent());
        return query;
    }
}
