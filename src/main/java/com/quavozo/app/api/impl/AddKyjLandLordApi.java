/*
 * Sends the shared membership-order fields plus cardType under command 1512. The parent's parsing
 * reads the order number from the reply.
 */
package com.quavozo.app.api.impl;

import java.util.Map;

import support.vx.lang.Available;

/**
 * Orders a landlord membership of a card type (command 1512, Constant.COMMAND_ADD_LORD_VIP).
 */
public class AddKyjLandLordApi extends AddKyjMemberOrderApi {

    private String cardType;

    public AddKyjLandLordApi(Available available) {
        super(1512, available);
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> params = super.buildContent();
        // This key is added after the parent's keys, so it would replace a parent key of the same
        // name.
        params.put("cardType", cardType);
        return params;
    }
}
