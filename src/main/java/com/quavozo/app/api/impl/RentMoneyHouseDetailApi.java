/*
 * Fetches the rental finance detail of one house. setHouseId stores the id, and buildContent sends
 * it as the single houseId entry under request code 6018. parseResponse reads the reply into an
 * Entity holding a RentMoneyEntry.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.RentMoneyEntry;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * @desc租房金融 获取房源详情 接口6018
 */
public class RentMoneyHouseDetailApi extends ApiRequestSocketUiCallback<RentMoneyEntry> {

    public RentMoneyHouseDetailApi(Available available) {
        super(6018, available);
    }

    private String mHouseId;   //房源id

    public String getHouseId(){
        return mHouseId ;
    }

    public void setHouseId(String houseId){
        mHouseId=houseId ;
    }

    @Override
    protected Map<String, Object> buildContent() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("houseId", getHouseId());
        return map;
    }

    public SocketApiResponse<ApiResponse<RentMoneyEntry>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    public ApiResponse<RentMoneyEntry> newApiResponse() {
        return new ApiResponse<>();
    }

    public ApiResponse.Entity<RentMoneyEntry> parseResponse(final String responseContent) throws Exception {
        final Gson gson = new Gson();
        final Type type = new TypeToken<ApiResponse.Entity<RentMoneyEntry>>() {}.getType();
        return gson.fromJson(responseContent, type);
    }

}
