/*
 * Adds cardType to the shared membership-order fields and sends them all under command 1515. If
 * cardType is never set, it is put as a null value.
 */
package com.quavozo.app.api.impl;

import java.util.Map;

import support.vx.lang.Available;

/**
 * Orders a diamond VIP membership of a card type (command 1515, Constant.COMMAND_ADD_DIAMONDS_VIP).
 */
public class AddKyjDiamondsVipApi extends AddKyjMemberOrderApi {

    private String cardType;

    public AddKyjDiamondsVipApi(Available available) {
        super(1515, available);
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Starting from the parent's fresh map keeps the buyer and postal fields in the payload.
        Map<String, Object> params = super.buildContent();
        params.put("cardType", cardType);
        return params;
    }
}
