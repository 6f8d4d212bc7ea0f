/*
 * Sends comment text for a union rent over socket command 3139, together with a source type, user
 * id and union rent id, and decodes the reply into a SimpleResult rather than an order-number
 * result. Setters store the four Strings, and buildContent copies them into a map under their own
 * names. parseResponse rebuilds ApiResponse.Entity<SimpleResult> from JSON with Gson.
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
 * 拼租详情评论
 */
public class FightRentPublishCommentApi extends
        ApiRequestSocketUiCallback<SimpleResult> {

    private String sourceType;
    private String userId;
    /**
     * Comment text is stored and sent unchanged; no length or empty check happens in this class.
     */
    private String comment;
    private String unionRentId;

    public FightRentPublishCommentApi(Available available) {
        super(3139, available);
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

    public String getUnionRentId() {
        return unionRentId;
    }

    public void setUnionRentId(String unionRentId) {
        this.unionRentId = unionRentId;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content)
            throws Exception {
        Gson gson = new Gson();
        // The TypeToken carries SimpleResult through erasure so Gson fills the entity's typed
        // payload; a JSON syntax error is thrown to the caller.
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sourceType", getSourceType());
        map.put("comment", getComment());
        map.put("userId", getUserId());
        map.put("unionRentId", getUnionRentId());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }
}
