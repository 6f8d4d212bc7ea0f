/*
 * Requests a page of RichUserRecord entries with code 4000 for one user, filtered by logType. All
 * four inputs are strings with no defaults. buildContent reads each through its getter into a map,
 * and parseResponse decodes a Page<RichUserRecord> inside ApiResponse.Entity with Gson.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RichUserRecord;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class RichUserRecordListApi extends ApiRequestSocketUiCallback<Page<RichUserRecord>> {
    /**
     * 用户编号
     */
    private String userId;
    /**
     * 起始记录，从1开始
     */
    private String start;
    /**
     * 返回记录条数，-1：返回全部记录
     */
    private String rows;
    /**
     * 记录类型
     * 0：所有，
     * 1：充值，
     * 2：提现，
     * 3：转入，
     * 4：转出，
     * 5：即存即取，
     * 6：返现券，
     * 7：体验券，
     * 8：注册，
     * 9：提成，
     * 10：年华宝，
     * 11：秒借秒还，
     * 12：签到赠送
     * 13：跟投
     */
    private String logType;


    /**
     * Unlike RentalTreasureListApi, start and rows have no defaults here. A caller that skips
     * setStart or setRows puts null under those keys.
     */
    public RichUserRecordListApi(Available available) {
        super(4000, available);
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

    /**
     * Any string is forwarded, and this class does not check that it is a number. For example,
     * start "1" with rows "20" asks for the first twenty records.
     */
    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getLogType() {
        return logType;
    }

    /**
     * logType is a string, so the codes from the field comment are sent as text, for example "2"
     * rather than the int 2.
     */
    public void setLogType(String logType) {
        this.logType = logType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", getUserId());
        content.put("start", getStart());
        content.put("rows", getRows());
        content.put("logType", getLogType());
        return content;
    }


    @Override
    public SocketApiResponse<ApiResponse<Page<RichUserRecord>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<RichUserRecord>>>();
    }

    @Override
    public ApiResponse<Page<RichUserRecord>> newApiResponse() {
        return new ApiResponse<Page<RichUserRecord>>();
    }

    @Override
    public ApiResponse.Entity<Page<RichUserRecord>> parseResponse(String json) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass captures the nested type Page<RichUserRecord> so Gson can build
        // typed records inside the page.
        Type type = new TypeToken<ApiResponse.Entity<Page<RichUserRecord>>>() {
        }.getType();
        ApiResponse.Entity<Page<RichUserRecord>> groups = (ApiResponse.Entity<Page<RichUserRecord>>) gson.fromJson(json, type);
        return groups;
    }
}
