/*
 * Queries with a user, period, id, order number and paging values, and reads back a single
 * OneGetEquityInfo rather than a Page. The command number comes either from the caller or from the
 * isRent flag. Setters fill the fields, buildContent copies all six into a new map, and
 * parseResponse decodes the reply with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneGetEquityInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneMoneyNumberApi extends ApiRequestSocketUiCallback<OneGetEquityInfo> {

    private int mPageSize;//每页展示多少条数据
    /**
     * mPage starts at 1, so a request built without setPage sends start=1. The int page size
     * starts at 0 and is sent as rows=0 until setPageSize is called.
     */
    private int mPage = 1;
    private String mPeriodId;
    private String id;
    private String mUserId;
    private String orderNo;

    public String getmPeriodId() {
        return mPeriodId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getId() {
        return id;
    }

    public void setmPeriodId(String mPeriodId) {
        this.mPeriodId = mPeriodId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public OneMoneyNumberApi(Available available, int command) {
        super(command, available);
    }

    /**
     * isRent true picks command 3172 and false picks 3116. Both share the same parameters and
     * response type.
     */
    public OneMoneyNumberApi(Available available, boolean isRent) {
        super(isRent ? 3172 : 3116, available);
    }

    @Override
    public ApiResponse<OneGetEquityInfo> newApiResponse() {
        return new ApiResponse<OneGetEquityInfo>();
    }

    @Override
    public ApiResponse.Entity<OneGetEquityInfo> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken keeps Entity<OneGetEquityInfo> generic so Gson can build the payload type.
        Type type = new TypeToken<ApiResponse.Entity<OneGetEquityInfo>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<OneGetEquityInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<OneGetEquityInfo>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The String fields go in as null when unset, while rows and start are ints and always
        // carry a number.
        params.put("userId", mUserId);
        params.put("periodId", mPeriodId);
        params.put("id", getId());
        params.put("rows", mPageSize);
        // The page number goes out under the key "start"; for example, setPage(3) sends start=3.
        params.put("start", mPage);
        params.put("orderNo", orderNo);
        return params;
    }

    public void setPageSize(int size) {
        this.mPageSize = size;
    }
}
