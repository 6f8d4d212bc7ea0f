/*
 * Builds a paged request for LandMoneyFY records and reads the reply as a Page of them. Unlike the
 * fixed-command requests, the caller chooses the command number through the constructor. userId,
 * start and rows are strings and type is an int, and buildContent copies all four into the
 * parameter map. parseResponse uses a Gson TypeToken to rebuild the nested Page<LandMoneyFY>, and
 * the two factories return empty holders of that type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.LandMoneyFY;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class LandMoneyDetailApi extends
		ApiRequestSocketUiCallback<Page<LandMoneyFY>> {

	public String userId;
	public String start;
	public String rows;
	
	
	/**
	 * Being a primitive, type defaults to 0 and so is always sent as a number. By contrast, the
	 * unset string fields are sent as null.
	 */
	public int type;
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


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The caller supplies the command number cmd, so one class serves whichever command is passed
	 * here.
	 */
	public LandMoneyDetailApi(Available available, int cmd) {
		super(cmd, available);
	}

	@Override
	public ApiResponse<Page<LandMoneyFY>> newApiResponse() {
		return new ApiResponse<Page<LandMoneyFY>>();
	}

	@Override
	public ApiResponse.Entity<Page<LandMoneyFY>> parseResponse(String s) throws Exception {
		Gson gson = new Gson();
		Type type = new TypeToken<ApiResponse.Entity<Page<LandMoneyFY>>>() {
		}.getType();
		return gson.fromJson(s, type);
	}

	@Override
	public SocketApiResponse<ApiResponse<Page<LandMoneyFY>>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<Page<LandMoneyFY>>>();
	}

	@Override
	protected Map<String, Object> buildContent() {
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("start", getStart());
		content.put("rows", getRows());
		content.put("userId", getUserId());
		// getType returns an int, which is boxed to Integer. For example, start "1", rows "10",
		// userId "u" and type 0 give four entries.
		content.put("type", getType());
		// The map's contents are also written to standard output every time the content is built.
		System.out.println("map=="+content.toString());
		return content;
	}
}
