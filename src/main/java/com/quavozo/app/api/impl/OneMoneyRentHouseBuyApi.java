/*
 * Fetches a Page of OneGetEquityInfo for a user, with String paging values, under command number
 * 3110 unless the caller passes another. Setters fill userId, rows, start and the int
 * mIsRecentOpen. buildContent reads them into a new map and adds mIsRecentOpen only when it is
 * positive. parseResponse decodes the reply with Gson using the full generic type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneMoneyRentHouseBuyApi extends ApiRequestSocketUiCallback<Page<OneGetEquityInfo>> {

    private String userId;
    private String rows;
    private String start;
    /**
     * Defaults to 0, which keeps the recentOpen key out of the request. It has a setter but no
     * getter.
     */
    private int mIsRecentOpen;

    public OneMoneyRentHouseBuyApi(Available avaliable) {
        super(3110, avaliable);

    }

    /**
     * Reuses the same parameters and page parsing under a caller-chosen command.
     */
    public OneMoneyRentHouseBuyApi(Available avaliable, int commandId) {
        super(commandId, avaliable);

    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public ApiResponse<Page<OneGetEquityInfo>> newApiResponse() {
        return new ApiResponse<Page<OneGetEquityInfo>>();
    }

    @Override
    public ApiResponse.Entity<Page<OneGetEquityInfo>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps Entity<Page<OneGetEquityInfo>> at runtime so the page items are
        // built with their own type.
        Type type = new TypeToken<ApiResponse.Entity<Page<OneGetEquityInfo>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<OneGetEquityInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<OneGetEquityInfo>>>();
    }


    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<String, Object>();
        // rows, start and userId are always present, and each is null when unset.
        map.put("rows", getRows());
        map.put("start", getStart());
        map.put("userId", getUserId());
        // Example: setIsRecentOpen(1) adds recentOpen=1, while 0 or any negative value leaves the
        // key out entirely rather than sending it.
        if (mIsRecentOpen > 0) {
            map.put("recentOpen" , mIsRecentOpen);
        }
        return map;
    }

    public void setIsRecentOpen(int isRecentOpen) {
        this.mIsRecentOpen = isRecentOpen;
    }
}
