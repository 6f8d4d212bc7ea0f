/*
 * Extends the shared membership order with cardType and vipCategory and sends it as command 1509.
 * Either one left unset goes in as null.
 */
package com.quavozo.app.api.impl;

import java.util.Map;

import support.vx.lang.Available;

/**
 * Orders a VIP membership of a category and card type (command 1509, Constant.COMMAND_ADD_KYJ_VIP).
 */
public class AddKyjVipApi extends AddKyjMemberOrderApi {

    private String cardType;
    private String vipCategory;

    public AddKyjVipApi(Available available) {
        super(1509, available);
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setVipCategory(String vipCategory) {
        this.vipCategory = vipCategory;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Subclass keys go on top of the parent map, so they win if a name clashes.
        Map<String, Object> params = super.buildContent();
        params.put("cardType", cardType);
        params.put("vipCategory", vipCategory);
        return params;
    }
}
