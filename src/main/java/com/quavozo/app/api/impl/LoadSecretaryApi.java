/*
 * Requests a page of Secretary entries for a user and decodes the reply. Callers set userId,
 * start, rows and userType, and buildContent copies them into a map under matching keys.
 * parseResponse turns the JSON reply into ApiResponse.Entity of Page of Secretary with Gson. The
 * interface number comes from the constructor's method argument rather than being fixed in this
 * class.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.Secretary;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class LoadSecretaryApi extends ApiRequestSocketUiCallback<Page<Secretary>> {
    public LoadSecretaryApi(Available available, int method) {
        // Hands method to the superclass first and available second.
        super(method, available);
    }

    /*编号*/
    public String userId;

    /*起始行*/
    public String start;

    /*返回行*/
    public String rows;


    public String getUserId() {
        return userId;
    }

    public String getStart() {
        return start;
    }

    public String getRows() {
        return rows;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }


    // 用户类型
    public int userType;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }






    @Override
    public ApiResponse<Page<Secretary>> newApiResponse() {
        return new ApiResponse<Page<Secretary>>();
    }

    @Override
    public ApiResponse.Entity<Page<Secretary>> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        // The TypeToken subclass keeps the nested generic type, so Gson fills the Page with
        // Secretary objects rather than generic maps.
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<Page<Secretary>>>() {
        }.getType();
        ApiResponse.Entity<Page<Secretary>> apiResponse = gson.fromJson(content, type);
        return apiResponse;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<Secretary>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<Secretary>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // start and rows go out as the strings the caller set; this class does no paging
        // arithmetic, and unset values are sent as null.
        Map<String, Object> content = new HashMap();

        content.put("start", getStart());
        content.put("rows",  getRows());

        content.put("userId",getUserId());
        content.put("userType", getUserType());

        return content;
    }
}
