/*
 * Paged socket request that sends a user id, start and rows and reads back a Page of
 * UserVipVouchers. The caller fills the three fields by setter, and buildContent copies them into
 * a new map. parseResponse decodes the JSON reply with Gson into an ApiResponse.Entity, and the
 * two factories create empty holders typed with the same Page.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.UserVipVouchers;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * One page of the user's VIP vouchers; start is the page number from 1 (command 3100, Constant.COMMAND_SELECT_USER_VIP_VOUCHERS).
 */
public class UserVipVouchersApi extends ApiRequestSocketUiCallback<Page<UserVipVouchers>> {

    private String userId;
    private String start;
    /**
     * Page size as a string, sent unchanged; for example, rows "20" with start "1" asks for the
     * first twenty vouchers.
     */
    private String rows;

    public UserVipVouchersApi(Available available) {
        super(3100, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    @Override
    public ApiResponse<Page<UserVipVouchers>> newApiResponse() {
        return new ApiResponse<Page<UserVipVouchers>>();
    }

    @Override
    public ApiResponse.Entity<Page<UserVipVouchers>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps Page<UserVipVouchers> past erasure, so the vouchers are
        // decoded as typed objects rather than as maps.
        Type type = new TypeToken<ApiResponse.Entity<Page<UserVipVouchers>>>() {
        }.getType();
        // Malformed JSON makes Gson throw, and the exception leaves through the throws clause.
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<UserVipVouchers>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<UserVipVouchers>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // All three keys are put on each call, with null values for any field never set.
        map.put("userId", getUserId());
        map.put("start", getStart());
        map.put("rows", getRows());
        return map;
    }
}
