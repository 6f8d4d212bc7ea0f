/*
 * Sends a socket request keyed only by a user id and reads the reply into an ApiResponse entity
 * whose payload is PersonalHome. The id set through setUserId goes into the content map under the
 * key userId. parseResponse uses a Gson TypeToken so that the nested PersonalHome type survives
 * erasure.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.PersonalHome;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class PersonalHomeApi extends ApiRequestSocketUiCallback<PersonalHome> {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The fixed code 3131 is passed to the parent together with the Available handle.
     */
    public PersonalHomeApi(Available available) {
        super(3131, available);
    }

    @Override
    public ApiResponse<PersonalHome> newApiResponse() {
        return new ApiResponse<PersonalHome>();
    }

    @Override
    public ApiResponse.Entity<PersonalHome> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<PersonalHome>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<PersonalHome>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PersonalHome>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        final Map<String, Object> map = new HashMap<String, Object>();
        // An unset id goes in as a null value rather than being left out of the map.
        map.put("userId", getUserId());
        return map;
    }
}
