/*
 * Sends the short-rent order query and decodes its reply into a Page of ShortRentMyOrderEntity.
 * Callers fill the filter and paging fields through the setters. buildContent copies those fields
 * through the getters into a map, using the same key names. parseResponse reads the reply JSON
 * with Gson and a TypeToken for the nested generic type. The command number is 6123 unless the
 * two-argument constructor supplies another.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.ShortRentMyOrderEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 短租订单查询：一页订单 (command 6123, Constant.COMMAND_SHORT_QUERY_ORDER). The tenant's own
 * orders are asked by type (going on / done); a landlord's orders of one house by houseId.
 */
public class ShortRentMyOrderApi extends ApiRequestSocketUiCallback<Page<ShortRentMyOrderEntity>> {
    private String userId;
    private String houseId;
    private String start;
    private String rows;
    /**
     * Stays a boxed Integer so that it can be null when no type was set, and buildContent then
     * sends null. The setter takes an int, which is autoboxed on assignment.
     */
    private Integer type;

    public ShortRentMyOrderApi(Available available) {
        super(6123, available);
    }

    /**
     * Lets the same fields and reply parsing go out under a different command number passed in by
     * the caller.
     */
    public ShortRentMyOrderApi(Available available, int command) {
        super(command, available);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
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

    public Integer getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All five keys are put on every call. Any field left unset goes in with a null value, so
        // a tenant query by type and a landlord query by houseId share one map shape.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", getUserId());
        map.put("houseId", getHouseId());
        map.put("start", getStart());
        map.put("rows", getRows());
        map.put("type", getType());
        return map;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<ShortRentMyOrderEntity>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<ShortRentMyOrderEntity>>>();
    }

    @Override
    public ApiResponse<Page<ShortRentMyOrderEntity>> newApiResponse() {
        return new ApiResponse<Page<ShortRentMyOrderEntity>>();
    }

    @Override
    public ApiResponse.Entity<Page<ShortRentMyOrderEntity>> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass captures Page<ShortRentMyOrderEntity> inside the entity, so Gson
        // can build the page's items as real entities. Malformed JSON makes fromJson throw, and
        // the exception leaves through the method's throws clause.
        Type type = new TypeToken<ApiResponse.Entity<Page<ShortRentMyOrderEntity>>>() {
        }.getType();
        return gson.fromJson(content, type);
    }
}
