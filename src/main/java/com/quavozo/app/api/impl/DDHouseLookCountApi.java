/*
 * Requests look-count details for one house and returns a DDHouseDetail. The caller sets the house
 * id, while the user id is taken from the login user held by the MainData singleton each time
 * buildContent runs; when no user is logged in, an empty string is sent instead. Gson decodes the
 * reply.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.DDHouseDetail;
import com.quavozo.app.api.impl.entity.User;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class DDHouseLookCountApi extends ApiRequestSocketUiCallback<DDHouseDetail> {

    private MainData mainData;
    private String mHouseId;

    public DDHouseLookCountApi(Available uiCaller) {
        // Fixed command id 3185 for this request.
        super(3185, uiCaller);
        // The MainData instance is captured once, at construction. The login user is still looked
        // up at build time, so a login that happens after construction is picked up.
        mainData = (MainData) MainData.getInstance();
    }

    public String getHouseId() {
        return mHouseId;
    }

    public void setHouseId(String houseId) {
        mHouseId = houseId;
    }


    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("houseId", getHouseId());
        User user = mainData.getUserData().getLoginUser(false);
        // With no login user the userId key holds "" rather than null, so the key always carries a
        // string.
        params.put("userId", user == null ? "" : user.userId);
        return params;
    }

    @Override
    public SocketApiResponse<ApiResponse<DDHouseDetail>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<DDHouseDetail>>();
    }

    @Override
    public ApiResponse<DDHouseDetail> newApiResponse() {
        return new ApiResponse<DDHouseDetail>();
    }

    @Override
    public ApiResponse.Entity<DDHouseDetail> parseResponse(String jsonResponse) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<DDHouseDetail>>() {
        }.getType();
        return gson.fromJson(jsonResponse, type);
    }
}
