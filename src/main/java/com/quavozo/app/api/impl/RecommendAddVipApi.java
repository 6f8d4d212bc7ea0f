package com.quavozo.app.api.impl;

import java.util.Map;

import support.vx.lang.Available;

/**
 * Orders a membership for a recommended friend, with where to post the card (command 6027,
 * Constant.COMMAND_RECOMMEND_ADD_KYJ); answers the order number.
 */
public class RecommendAddVipApi extends AddKyjMemberOrderApi {

    private String cardType;

    public RecommendAddVipApi(Available available) {
        // This uses the parent's request handling but a different command number.
        super(6027, available);
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The parent's fields are kept, and cardType is added to the map it returns, so that map
        // must accept put.
        Map<String, Object> params = super.buildContent();
        params.put("cardType", cardType);
        return params;
    }
}
