/*
 * Requests a page of OneRentInfo entries filtered by city, and optionally by room type and rent
 * type, and decodes the reply into a PageList. The constructor flag chooses between two command
 * IDs. The setters then fill the filter state that buildContent reads each time it is called. Page
 * and page size go out as numbers, while the optional filters go out as Strings and only when
 * positive.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.OneRentInfo;
import com.quavozo.app.api.impl.entity.PageList;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class OneRentIngApi extends ApiRequestSocketUiCallback<PageList<OneRentInfo>> {

    private int mPage;// 第几页
    /**
     * Defaults to 10 rows per request unless setPageSize changes it.
     */
    private int mPageSize = 10;// 每页个数
    private String mCityId;// 城市ID
    private int mRoomType;// 房间类型
    private int mRentType;// 是否是整租

    public OneRentIngApi(Available available, boolean isInList) {
        // true selects command 3169, false selects 3159.
        super(isInList ? 3169 : 3159, available);
    }

    @Override
    public ApiResponse<PageList<OneRentInfo>> newApiResponse() {
        return new ApiResponse<PageList<OneRentInfo>>();
    }

    @Override
    public ApiResponse.Entity<PageList<OneRentInfo>> parseResponse(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken subclass keeps PageList<OneRentInfo> inside Entity at runtime so Gson
        // decodes each list item as OneRentInfo.
        Type type = new TypeToken<ApiResponse.Entity<PageList<OneRentInfo>>>() {
        }.getType();
        return gson.fromJson(response, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<PageList<OneRentInfo>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<PageList<OneRentInfo>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> getParams = new HashMap<String, Object>();
        // mPage is sent under "start" as an Integer and is 0 until setPage runs; cityId may go in
        // as null if never set.
        getParams.put("start", mPage);
        getParams.put("rows", mPageSize);
        getParams.put("cityId", mCityId);
        // Zero or negative means no room filter: setRoomType(2) adds "room" = "2", while the
        // default 0 leaves the key out entirely.
        if (mRoomType > 0) {
            getParams.put("room", String.valueOf(mRoomType));
        }
        // Same rule as room: only a positive rent type adds "rentType", as its decimal String, so
        // setRentType(1) sends "1".
        if (mRentType > 0) {
            getParams.put("rentType", String.valueOf(mRentType));
        }
        return getParams;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public void setCityId(String cityId) {
        this.mCityId = cityId;
    }

    public void setRoomType(int roomType) {
        this.mRoomType = roomType;
    }

    public void setRentType(int rentType) {
        this.mRentType = rentType;
    }
}
