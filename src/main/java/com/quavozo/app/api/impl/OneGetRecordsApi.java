/*
 * Builds a paged request for records and turns the reply into a Page of OneGetRecords. Before the
 * base class asks for content, callers set the page size and page number, and optionally a period
 * id. buildContent turns those values into a parameter map. parseResponse decodes the reply string
 * with Gson against the full nested generic type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneGetRecords;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneGetRecordsApi extends ApiRequestSocketUiCallback<Page<OneGetRecords>> {

    private static final String PAGE_SIZE = "rows";
    private static final String PAGE_NUM = "start";

    /**
     * periodId is public and also has accessors. Zero means no period filter, because buildContent
     * leaves the key out in that case.
     */
    public int periodId;

    public int getPeriodId() {
        return periodId;
    }

    public void setPeriodId(int periodId) {
        this.periodId = periodId;
    }

    private int mPageNum;//获取第几页的数据
    private int mPageSize;//每页展示多少条数据

    /**
     * The default command number 3107 goes to the base class. The second constructor keeps the
     * same parameters and parsing under a caller-chosen command.
     */
    public OneGetRecordsApi(Available avaliable) {
        super(3107, avaliable);

    }

    public OneGetRecordsApi(Available avaliable, int commandId) {
        super(commandId, avaliable);

    }

    @Override
    public ApiResponse<Page<OneGetRecords>> newApiResponse() {
        return new ApiResponse<Page<OneGetRecords>>();
    }

    @Override
    public ApiResponse.Entity<Page<OneGetRecords>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps Entity<Page<OneGetRecords>> at runtime, which a
        // plain class literal would lose to erasure.
        Type type = new TypeToken<ApiResponse.Entity<Page<OneGetRecords>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<OneGetRecords>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<OneGetRecords>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The keys come from the constants, so the wire names are "rows" and "start". Both are
        // always sent, and each is 0 if its setter was never called.
        params.put(PAGE_SIZE, mPageSize);
        params.put(PAGE_NUM, mPageNum);
        // Example: periodId 0 gives a map with only rows and start, while periodId 12 also adds
        // periodId=12.
        if (getPeriodId() != 0) {
            params.put("periodId", getPeriodId());
        }
        return params;
    }

    /**
     * 设置每页展示多少条数据
     **/
    public void setPageSize(int size) {
        this.mPageSize = size;
    }

    /**
     * 获取第几页的数据
     **/
    public void setPageNum(int num) {
        this.mPageNum = num;
    }

}
