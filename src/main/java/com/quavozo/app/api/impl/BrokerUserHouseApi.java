/*
 * Fetches one page of the user's houses with their brokers under command 9310 and reads the reply
 * as a Page of BrokerHouseEntry. The body is the same four keys as the broker-list request,
 * userId, start, rows and type, built from fields that the caller fills through the setters before
 * the body is made.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.BrokerHouseEntry;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 我的经纪人服务（按房源）：一页用户的房源及其经纪人。type 0 待支付服务、1 服务中、2 服务记录。
 */
public class BrokerUserHouseApi extends ApiRequestSocketUiCallback<Page<BrokerHouseEntry>> {
    /**
     * Stored as mUserId with accessors named getmUserId and setmUserId, but sent under the key
     * "userId".
     */
    private String mUserId;
    private String start;
    private String rows;
    /**
     * Any string is accepted and sent unchanged; no code here checks it.
     */
    private String type;

    public BrokerUserHouseApi(Available available) {
        super(9310, available);
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public ApiResponse<Page<BrokerHouseEntry>> newApiResponse() {
        return new ApiResponse<Page<BrokerHouseEntry>>();
    }

    @Override
    public ApiResponse.Entity<Page<BrokerHouseEntry>> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        // The local name type hides the String field type for the rest of this method; only the
        // reflective Type is used.
        Type type = new TypeToken<ApiResponse.Entity<Page<BrokerHouseEntry>>>() {
        }.getType();
        // Each page element is created as a BrokerHouseEntry; malformed JSON throws out of this
        // method, and null or empty text returns null.
        ApiResponse.Entity<Page<BrokerHouseEntry>> entity = gson.fromJson(responseData, type);
        return entity;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<BrokerHouseEntry>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<BrokerHouseEntry>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("userId", getmUserId());
        query.put("start", getStart());
        query.put("rows", getRows());
        // Here getType() means the request field, a String, not a Gson Type.
        query.put("type", getType());
        return query;
    }
}
