/*
 * Socket API request that submits a buy-house demand. Callers set the user id, the city and a
 * SimpleBuyHouse; buildContent copies them into the request map, and the JSON reply is parsed with
 * Gson into an entity carrying a SimpleOrderNoResult. The factory methods create empty wrappers of
 * the matching generic types.
 */
package com.quavozo.app.api.impl.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class BuyHouseApi extends ApiRequestSocketUiCallback<SimpleOrderNoResult> {

	private String userId;
	private String cityName;
	private String cityId;
	private SimpleBuyHouse simpleBuyHouse;

	public BuyHouseApi(Available avaiable) {
		super(3036, avaiable);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	
	public SimpleBuyHouse getSimpleBuyHouse() {
		return simpleBuyHouse;
	}

	public void setSimpleBuyHouse(SimpleBuyHouse simpleBuyHouse) {
		this.simpleBuyHouse = simpleBuyHouse;
	}
	
	@Override
	public ApiResponse<SimpleOrderNoResult> newApiResponse() {
		return new ApiResponse<SimpleOrderNoResult>();
	}

	/**
	 * The anonymous TypeToken subclass keeps the generic type arguments at runtime, so Gson can
	 * build the nested SimpleOrderNoResult instead of a plain map.
	 */
	@Override
	public ApiResponse.Entity<SimpleOrderNoResult> parseResponse(String values) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleOrderNoResult>>(){}.getType();
        ApiResponse.Entity<SimpleOrderNoResult> entity = gson.fromJson(values, type);
		return entity;
	}

	@Override
	public SocketApiResponse<ApiResponse<SimpleOrderNoResult>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<SimpleOrderNoResult>>();
	}

	/**
	 * setSimpleBuyHouse must be called first, because every demand field is read from that object
	 * and a null one throws NullPointerException here. Several keys differ from the field names:
	 * roomId is sent as room, dNameId and dName as districtId and districtName, and gender as sex.
	 */
	@Override
	protected Map<String, Object> buildContent() {
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("userId", getUserId());
		
		content.put("roomerName", simpleBuyHouse.roomerName);
		content.put("roomerPhone", simpleBuyHouse.roomerPhone);
		
		content.put("type", simpleBuyHouse.type);
		content.put("priceMin", simpleBuyHouse.priceMin);
		content.put("priceMax", simpleBuyHouse.priceMax);
		content.put("areaMin", simpleBuyHouse.areaMin);
		content.put("areaMax", simpleBuyHouse.areaMax);
		content.put("room", simpleBuyHouse.roomId);
		content.put("towards", simpleBuyHouse.towards);
		content.put("cityId", getCityId());
		content.put("cityName", getCityName());
		content.put("districtId", simpleBuyHouse.dNameId);
		content.put("districtName", simpleBuyHouse.dName);
		content.put("businessId", simpleBuyHouse.businessId);
		content.put("businessName", simpleBuyHouse.businessName);
		content.put("propertyType", simpleBuyHouse.propertyType);
		content.put("subwayLineId", simpleBuyHouse.subwayLineId);
		content.put("subwayLineName", simpleBuyHouse.subwayLineName);
		content.put("trafficName", simpleBuyHouse.trafficName);
		content.put("trafficId", simpleBuyHouse.trafficId);
		content.put("isAddExtendInfo", 1);
		// sex, member and job are sent only when they are zero or more, so a negative value leaves
		// that key out of the map.
		if (simpleBuyHouse.gender >= 0) {
		    content.put("sex", simpleBuyHouse.gender);
		}
		if (simpleBuyHouse.member >= 0) {
		    content.put("member", simpleBuyHouse.member);
		}
		if (simpleBuyHouse.job >= 0) {
		    content.put("job", simpleBuyHouse.job);
		}

		return content;
	}

}
