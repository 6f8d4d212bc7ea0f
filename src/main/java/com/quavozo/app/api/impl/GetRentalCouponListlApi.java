/*
 * Requests one page of the user's rental coupons under command 6026 and reads the reply as a Page
 * of RentalCouponDetailEntry, the same entry type the single-coupon request returns. The five
 * string fields are write-only from outside, set through the setters and read directly by
 * buildContent, which always puts all five keys into the body.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.api.impl.entity.RentalCouponDetailEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * One page of the user's rental coupons (command 6026), optionally of one activity and use state.
 */
public class GetRentalCouponListlApi extends ApiRequestSocketUiCallback<Page<RentalCouponDetailEntry>> {

    private String userId;
    /**
     * The paging values are strings, so the caller formats the numbers;
     * setRows(String.valueOf(20)) sends "20" as text.
     */
    private String start;
    private String rows;
    /**
     * A filter is never dropped from the body; useState or activeId left unset goes in as a null
     * value.
     */
    private String useState;
    private String activeId;

    public GetRentalCouponListlApi(Available available) {
        super(6026, available);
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

    public void setUseState(String useState) {
        this.useState = useState;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    @Override
    public ApiResponse<Page<RentalCouponDetailEntry>> newApiResponse() {
        return new ApiResponse<Page<RentalCouponDetailEntry>>();
    }

    @Override
    public ApiResponse.Entity<Page<RentalCouponDetailEntry>> parseResponse(String content) throws Exception {
        // Both Entity and Page are kept in the captured type, so every list element becomes a
        // RentalCouponDetailEntry.
        Type type = new TypeToken<ApiResponse.Entity<Page<RentalCouponDetailEntry>>>() {
        }.getType();
        // A new Gson is created on each parse; bad JSON throws, and null or empty text returns
        // null.
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<RentalCouponDetailEntry>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<RentalCouponDetailEntry>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // All five keys are always present; unset fields simply map to null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("start", start);
        params.put("rows", rows);
        params.put("useState", useState);
        params.put("activeId", activeId);
        return params;
    }
}
