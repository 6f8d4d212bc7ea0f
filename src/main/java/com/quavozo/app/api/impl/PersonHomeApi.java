/*
 * Sends a socket request keyed only by a user id and reads the reply into an ApiResponse entity
 * whose payload is PersonHome. The id set through setUserId goes into the content map under the
 * key userId. parseResponse uses a Gson TypeToken so that the nested PersonHome type survives
 * erasure.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.PersonHome;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class PersonHomeApi extends ApiRequestSocketUiCallback<PersonHome> {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The fixed code 3144, passed with the Available handle, is what sets this request apart from
     * the otherwise matching one built with 3131.
     */
    public PersonHomeApi(Available available) {
        super(3144, available);
    }

    @Override
    public ApiResponse<PersonHome> newApiResponse() {
        return new ApiResponse<PersonHome>();
    }

    @Override
    public ApiResponse.Entity<PersonHome> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<PersonHome>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<PersonHome>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PersonHome>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        final Map<String, Object> map = new HashMap<String, Object>();
        // An unset id goes in as a null value rather than being left out of the map.
        map.put("userId", getUserId());
        return map;
    }
}
