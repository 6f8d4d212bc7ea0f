/*
 * Wraps one socket API command, identified by a command id, around a caller's parameter map with
 * optional paging and a userId. The response JSON is returned as raw text in the entity's result,
 * without being parsed. buildContent reads the fields set by initParams, so an initParams overload
 * should be called before the request is executed, as SubmitDataLoaderDialog does.
 */
package com.quavozo.app.util.sapi;

import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.util.EmptyUtil;

public class SupportDataApi extends ApiRequestSocketUiCallback {
    /**
     * Starts as an empty map, so buildContent still works when no initParams call supplies a map.
     */
    private Map<String, Object> mParams = new HashMap<String, Object>();
    /**
     * A value of -1 turns paging off. Before any initParams call it is 0, which would add start=0
     * and rows=0.
     */
    private int mPage;
    private String mUserId;
    private int mPageSize;

    public SupportDataApi(Available available, int commandId) {
        super(commandId, available);
    }

    @Override
    public ApiResponse newApiResponse() {
        return new ApiResponse();
    }

    @Override
    public ApiResponse.Entity<String> parseResponse(String jsonText) throws Exception {
        ApiResponse.Entity<String> entity = new ApiResponse.Entity<String>();
        entity.result = jsonText;
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The keys are added to a copy, so the caller's map is left unchanged.
        Map<String, Object> content = new HashMap<String, Object>(mParams);

        // Keys the caller already set win. Both start and rows depend on mPage alone. For example,
        // page 2 and pageSize 20 with neither key set give start=2 and rows=20.
        if (!mParams.containsKey("start")) {
            if (mPage != -1) {
                content.put("start", mPage);
            }
        }
        if (!mParams.containsKey("rows")) {
            if (mPage != -1) {
                content.put("rows", mPageSize);
            }
        }
        // userId is written only when it is non-empty, and it then overwrites any userId from
        // the caller's map.
        if (!EmptyUtil.isEmpty(mUserId)) {
            content.put("userId", mUserId);
        }
        return content;

    }

    public void initParams(Map<String, Object> params, int page, int pageSize, String userId) {
        this.mPage = page;
        this.mPageSize = pageSize;
        // A null map keeps the current one. A non-null map is kept directly; buildContent adds
        // its values to a copy of it.
        if (params != null) {
            this.mParams = params;
        }
        this.mUserId = userId;
    }

    public void initParams(Map<String, Object> params, int page, int pageSize) {
        initParams(params, page, pageSize, null);
    }

    /**
     * Passing null keeps whichever map is already stored.
     */
    public void initParams(int page, int pageSize, String user_id) {
        initParams(null, page, pageSize, user_id);
    }

    /**
     * Page -1 keeps start and rows out of the content unless the map supplies them.
     */
    public void initParams(Map<String, Object> params) {
        initParams(params, -1, -1);
    }

    public void initParams(Map<String, Object> params, String user_id) {
        initParams(params, -1, -1, user_id);
    }
}
