/*
 * Requests one page of rental finance repayment records for a house. houseId, start and rows are
 * stored as strings and sent together by buildContent under request code 6019. The reply is parsed
 * into an Entity wrapping a Page of RentMoneyRecordEntry.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentMoneyRecordEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * @desc 查看房源租房金融回款记录
 */
public class RentMoneyHouseRecordsApi extends ApiRequestSocketUiCallback<Page<RentMoneyRecordEntry>>{

    public RentMoneyHouseRecordsApi(Available available) {
        super( 6019 , available ) ;
    }

    private String houseId;

    private String rows;

    private String start;

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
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
    protected Map<String, Object> buildContent() {
        // start and rows are passed through as strings without parsing. For example, start "20"
        // with rows "10" is forwarded exactly as given, and no range check for a negative start or
        // zero rows is made here.
        Map<String,Object> map=new HashMap<>() ;
        map.put("houseId",getHouseId()) ;
        map.put("rows",getRows()) ;
        map.put("start",getStart()) ;
        return map ;
    }


    public SocketApiResponse<ApiResponse<Page<RentMoneyRecordEntry>>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    public ApiResponse<Page<RentMoneyRecordEntry>> newApiResponse() {
        return new ApiResponse<>();
    }

    public ApiResponse.Entity<Page<RentMoneyRecordEntry>> parseResponse(final String responseContent) throws Exception {
        final Gson gson = new Gson();
        // The TypeToken keeps RentMoneyRecordEntry as the page element type, so Gson builds typed
        // entries rather than generic maps.
        final Type type = new TypeToken<ApiResponse.Entity<Page<RentMoneyRecordEntry>>>() {}.getType();
        return gson.fromJson(responseContent, type);
    }

}
