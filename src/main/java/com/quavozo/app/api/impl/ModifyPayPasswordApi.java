/*
 * Sends a payment code change. The old and new codes are stored as given, and their getters return
 * MD5 hashes, so buildContent puts hashed codes in the body next to the plain userId. The reply is
 * decoded by Gson into an ApiResponse.Entity of SimpleResult.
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
import support.vx.util.MD5Util;

public class ModifyPayPasswordApi extends ApiRequestSocketUiCallback<SimpleResult> {
    private String userId;
    /**
     * These fields hold the codes exactly as passed to the setters; hashing happens on each read.
     */
    private String oldPayCode;
    private String newPayCode;

    public ModifyPayPasswordApi(Available available) {
        super(1007, available);
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOldPayCode() {
        // Returns MD5Util.md5 of the stored value, not the value itself, so getOldPayCode does not
        // give back what setOldPayCode received.
        return MD5Util.md5(oldPayCode);
    }

    public void setOldPayCode(String oldPayCode) {
        this.oldPayCode = oldPayCode;
    }

    public String getNewPayCode() {
        return MD5Util.md5(newPayCode);
    }

    public void setNewPayCode(String newPayCode) {
        this.newPayCode = newPayCode;
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String jsonString) throws Exception {
        Gson gson = new Gson();
        Type resultType = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();

        return gson.fromJson(jsonString, resultType);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userId", getUserId());
        // The getters hash at this point, so the body carries digests and the raw codes stay only
        // in the fields.
        body.put("oldPayCode", getOldPayCode());
        body.put("newPayCode", getNewPayCode());
        return body;

    }
}
