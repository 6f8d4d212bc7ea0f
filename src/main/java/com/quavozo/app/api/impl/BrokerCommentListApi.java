/*
 * Requests one page of comments for an agent user, using code 5007, and parses the reply into a
 * Page of SpecialCommentInfo. The caller sets the agent user id and the paging values start and
 * rows, and all three are read only when the content map is built. The paging values are kept as
 * strings and passed through unchanged, so no range or number check is made here.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.SpecialCommentInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class BrokerCommentListApi extends ApiRequestSocketUiCallback<Page<SpecialCommentInfo>> {
    private String agentUserId;
    /**
     * Both are text, so a value such as "20" is sent as the string "20", not as a number.
     */
    private String start, rows;

    public BrokerCommentListApi(Available available) {
        super(5007, available);
    }

    public String getAgentUserId() {
        return agentUserId;
    }

    public void setAgentUserId(String agentUserId) {
        this.agentUserId = agentUserId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<Page<SpecialCommentInfo>> newApiResponse() {
        return new ApiResponse<Page<SpecialCommentInfo>>();
    }

    @Override
    public ApiResponse.Entity<Page<SpecialCommentInfo>> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The nested Page<SpecialCommentInfo> needs the TypeToken; a plain class literal would
        // lose the element type to erasure and leave the nested items untyped.
        Type type = new TypeToken<ApiResponse.Entity<Page<SpecialCommentInfo>>>() {
        }.getType();
        ApiResponse.Entity<Page<SpecialCommentInfo>> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<SpecialCommentInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<SpecialCommentInfo>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Each key is always present; values never set go in as null.
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("agentUserId", getAgentUserId());
        query.put("start", getStart());
        query.put("rows", getRows());
        return query;
    }
}
