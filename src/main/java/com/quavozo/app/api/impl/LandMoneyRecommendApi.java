/*
 * Builds a paged recommendation request and decodes its reply. The caller sets userId, start,
 * rows, houseId and type, and buildContent copies them into a map under keys of the same names.
 * parseResponse uses Gson to turn the JSON reply into an ApiResponse.Entity wrapping a Page of
 * LandMoneyFY. The interface number is not fixed here; it comes from the constructor's method
 * argument. The setters must run before buildContent, which reads the fields at the moment it is
 * called.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 帅卡手册推荐接口
 */
public class LandMoneyRecommendApi extends ApiRequestSocketUiCallback<Page<LandMoneyFY>> {
    /**
     * Passes method first and available second to the superclass, the reverse of this
     * constructor's own order.
     */
    public LandMoneyRecommendApi(Available available, int method) {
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


    public String houseId;
    public String getHouseId() {
        return houseId;
    }
    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }
    //类型
    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }






    @Override
    public ApiResponse<Page<LandMoneyFY>> newApiResponse() {
        return new ApiResponse<Page<LandMoneyFY>>();
    }

    @Override
    public ApiResponse.Entity<Page<LandMoneyFY>> parseResponse(String content) throws Exception {

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full nested generic type, so Gson builds
        // LandMoneyFY objects inside the Page instead of generic maps.
        java.lang.reflect.Type type = new TypeToken<ApiResponse.Entity<Page<LandMoneyFY>>>() {
        }.getType();
        ApiResponse.Entity<Page<LandMoneyFY>> apiResponse = gson.fromJson(content, type);
        return apiResponse;
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<LandMoneyFY>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<LandMoneyFY>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Unset string fields still get their keys in the map, with null values.
        Map<String, Object> content = new HashMap();

        content.put("start", getStart());
        content.put("rows",  getRows());
        content.put("houseId",getHouseId());

        content.put("userId",getUserId());
        content.put("type", getType());

        return content;
    }
}
