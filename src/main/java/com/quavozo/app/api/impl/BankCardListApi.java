/*
 * Asks for a page of the user's bank cards using userId, start and rows. Gson turns the reply into
 * an ApiResponse.Entity that wraps a Page of BankCard. The factory methods return empty holders
 * typed for Page<BankCard>.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.BankCard;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * One page of the user's bank cards (command 8886); start is the page number from 1.
 */
public class BankCardListApi extends ApiRequestSocketUiCallback<Page<BankCard>> {

    private String userId;
    /**
     * Paging values are Strings and are sent as given. For example, start "2" asks for the second
     * page; nothing here converts or checks the value.
     */
    private String start;
    private String rows;

    public BankCardListApi(Available available) {
        super(8886, available);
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

    @Override
    public ApiResponse<Page<BankCard>> newApiResponse() {
        return new ApiResponse<Page<BankCard>>();
    }

    @Override
    public ApiResponse.Entity<Page<BankCard>> parseResponse(String content) throws Exception {
        // The nested TypeToken keeps both Page and BankCard, so Gson builds BankCard objects
        // inside the Page rather than generic maps.
        Type type = new TypeToken<ApiResponse.Entity<Page<BankCard>>>() {
        }.getType();
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<BankCard>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<BankCard>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Each call makes a new map, and unset paging values are put as null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("start", start);
        params.put("rows", rows);
        return params;
    }
}
