/*
 * Requests the list of ads of one type over the socket API with command 5051 and turns the JSON
 * reply into a list of Ad entities. The caller sets the ad type; buildContent then copies it into
 * the request map, and parseResponse reads the reply with Gson into an Entity holding a List of
 * Ad.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Ad;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

public class AdApi extends ApiRequestSocketUiCallback<List<Ad>> {
    /**
     * Ad type sent under the key "adType"; it stays null until setAdType is called, and
     * buildContent puts it into the map even then.
     */
    private String mAdType;

    public AdApi(Available available) {
        super(5051, available);
    }

    public String getAdType() {
        return mAdType;
    }

    public void setAdType(String adType) {
        mAdType = adType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("adType", getAdType());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<List<Ad>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<List<Ad>>>();
    }

    @Override
    public ApiResponse<List<Ad>> newApiResponse() {
        return new ApiResponse<List<Ad>>();
    }

    @Override
    public ApiResponse.Entity<List<Ad>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full generic type List<Ad> inside Entity,
        // which erasure would otherwise lose, so Gson builds Ad objects rather than plain maps.
        Type type = new TypeToken<ApiResponse.Entity<List<Ad>>>() {
        }.getType();
        ApiResponse.Entity<List<Ad>> t = gson.fromJson(content, type);
        return t;
    }
}
