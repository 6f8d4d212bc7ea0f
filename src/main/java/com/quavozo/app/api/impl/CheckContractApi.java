/*
 * Requests the contract info for a user's house under command 3207 and parses the reply into a
 * ContractInfo. The class offers setters only, so its two ids cannot be read back from outside,
 * and buildContent reads the fields directly.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.ContractInfo;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Gets the rent contract submitted for a house (command 3207).
 */
public class CheckContractApi extends ApiRequestSocketUiCallback<ContractInfo> {
    /**
     * Written by the setters and read only by buildContent; an unset id goes out as a null value.
     */
    private String userId;
    private String houseId;

    public CheckContractApi(Available available) {
        super(3207, available);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    @Override
    public ApiResponse<ContractInfo> newApiResponse() {
        return new ApiResponse<ContractInfo>();
    }

    @Override
    public ApiResponse.Entity<ContractInfo> parseResponse(String content) throws Exception {
        // The captured generic type lets Gson build a ContractInfo inside the entity.
        Type type = new TypeToken<ApiResponse.Entity<ContractInfo>>() {
        }.getType();
        // A new Gson instance is made on each parse; a syntax error is thrown to the caller, and
        // empty text yields null.
        return new Gson().fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<ContractInfo>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<ContractInfo>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The body is just the two ids, taken straight from the fields without getters.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("houseId", houseId);
        return params;
    }
}
