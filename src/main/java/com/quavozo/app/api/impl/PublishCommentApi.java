/*
 * Posts a comment over the socket along with its source type and the commenting user's id. The
 * reply is decoded into an ApiResponse entity holding a SimpleResult. The three setter values go
 * into the content map under keys that match the field names, and nulls are kept as null values.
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

public class PublishCommentApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String sourceType;
    private String comment;
    private String userId;

    public PublishCommentApi(Available available) {
        // The fixed code 3094 and the Available handle go to the parent.
        super(3094, available);
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
    public ApiResponse.Entity<SimpleResult> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The TypeToken is built inline instead of being held in a Type local, which is why this
        // file needs no java.lang.reflect.Type import.
        return gson.fromJson(json, new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType());
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // A fresh map is built on each call, so a repeated build picks up any values changed in
        // between.
        final Map<String, Object> map = new HashMap<>();
        map.put("sourceType", getSourceType());
        map.put("comment", getComment());
        map.put("userId", getUserId());
        return map;
    }
}
