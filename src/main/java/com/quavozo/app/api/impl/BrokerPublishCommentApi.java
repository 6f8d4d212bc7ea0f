/*
 * Sends one rating of a broker service under command 9311 and reads a SimpleResult back. The
 * caller sets the ids, the score and the comment, buildContent packs them into a map body through
 * the getters, and parseResponse turns the reply text into a typed entity with Gson. The fields
 * hold the request's values from the setters until the body is built.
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

/**
 * 评价经纪人：一次经纪人服务（serviceId、agentId）的评分（1-5）和评价内容。
 */
public class BrokerPublishCommentApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String serviceId;
    private String userId;
    private String agentId;
    /**
     * An int, so a score that is never set goes out as 0; the setter stores any int, and no range
     * is checked in this class.
     */
    private int score;
    private String comment;

    public BrokerPublishCommentApi(Available available) {
        super(9311, available);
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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // Capturing Entity<SimpleResult> through TypeToken stops type erasure from turning the
        // nested result into a generic map.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        // fromJson returns null for null or empty text, and that null is returned unchanged as the
        // entity.
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Four string values and one boxed int share one map of Object values.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("serviceId", getServiceId());
        query.put("userId", getUserId());
        query.put("agentId", getAgentId());
        // The int is autoboxed to an Integer here, so the body carries a number while the other
        // four entries are strings.
        query.put("score", getScore());
        query.put("comment", getComment());
        return query;
    }
}
