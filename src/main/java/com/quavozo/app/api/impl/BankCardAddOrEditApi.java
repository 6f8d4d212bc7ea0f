/*
 * Builds one request that either adds a bank card or edits an existing one, with the mode chosen
 * once in the constructor. The BankCard given through setmBankCard supplies every card field of
 * the content, while the user id comes from the logged-in user held by the MainData instance.
 * Replies in both modes are parsed from JSON into a SimpleResult.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.BankCard;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 新增或修改银行卡
 */
public class BankCardAddOrEditApi extends
        ApiRequestSocketUiCallback<SimpleResult> {
    /**
     * The instance returned when this object is created is kept for its whole life.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private BankCard mBankCard;

    /**
     * Fixed at construction; it decides both the request code and whether the card id is sent.
     */
    private boolean mIsEdit;

    public BankCardAddOrEditApi(Available available, boolean isEdit) {
        // Example: isEdit true sends code 8885 and includes "id"; false sends 8887 and leaves "id"
        // out.
        super(isEdit ? 8885 : 8887, available);
        mIsEdit = isEdit;
    }

    public BankCard getmBankCard() {
        return mBankCard;
    }

    public void setmBankCard(BankCard mBankCard) {
        this.mBankCard = mBankCard;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // setmBankCard must be called first: with a null card every field read below throws
        // NullPointerException.
        Map<String, Object> query = new HashMap<String, Object>();
        if(mIsEdit){
            query.put("id", mBankCard.id); // 账号ID
        }
        // Read at build time, so the user logged in when the content is built is the one sent.
        query.put("userId", mData.getUserData().getLoginUser(false).userId);// 用户ID
        query.put("cityId", mBankCard.cityId);// 城市id
        query.put("cityName", mBankCard.cityName);// 城市名称
        query.put("provinceId", mBankCard.provinceId);// 所在支行的省id
        query.put("provinceName", mBankCard.provinceName); // 所在支行的省名称
        query.put("realName", mBankCard.realName);// 真实姓名
        query.put("bankName", mBankCard.bankName);// 银行名称
        query.put("branchBankName", mBankCard.branchBankName);// 所在支行
        query.put("cardNumber", mBankCard.cardNumber);// 银行卡号
        return query;
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<SimpleResult>>();
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<SimpleResult>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String responseData) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>(){}.getType();
        ApiResponse.Entity<SimpleResult> entity = gson.fromJson(responseData, type);
        return entity;
    }
}
