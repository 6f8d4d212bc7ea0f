/*
 * Submits an objection text to interface 3208 and reads back a SimpleResult. Callers set content
 * and concatGuid, and buildContent sends both under keys of the same names. parseResponse decodes
 * the reply with Gson into ApiResponse.Entity of SimpleResult.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 接口ID : 3208
 */
public class LandlordSubmitObjectionApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * The objection text sent under the "content" key; it is separate from the parseResponse
     * parameter of the same name, which holds the raw JSON reply.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConcatGuid() {
        return concatGuid;
    }

    public void setConcatGuid(String concatGuid) {
        this.concatGuid = concatGuid;
    }

    /**
     * Sent unchanged under "concatGuid"; left unset, the key carries null.
     */
    private String concatGuid;

    public LandlordSubmitObjectionApi(Available available) {
        super(3208, available);
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        ApiResponse.Entity<SimpleResult> apiResponse = gson.fromJson(content, type);
        return apiResponse;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The local map is also named content and hides the field, so the field's text is read
        // through getContent().
        Map<String, Object> content = new HashMap();
        content.put("content", getContent());
        content.put("concatGuid", getConcatGuid());
        return content;
    }
}
