/*
 * Sends the shared membership-order fields with vipType and recommendMobile under command 1518. An
 * unset recommendMobile is put as a null value.
 */
package com.quavozo.app.api.impl;

import java.util.Map;

import support.vx.lang.Available;

/**
 * Orders a yearly VIP membership, optionally naming who recommended it (command 1518,
 * Constant.COMMAND_ADD_VIP_KYJ).
 */
public class AddKyjVipYearApi extends AddKyjMemberOrderApi {

    private String vipType;
    private String recommendMobile;

    public AddKyjVipYearApi(Available available) {
        super(1518, available);
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public void setRecommendMobile(String recommendMobile) {
        this.recommendMobile = recommendMobile;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Building on the parent's map means the postal and amount keys travel with the
        // yearly-membership keys.
        Map<String, Object> params = super.buildContent();
        params.put("vipType", vipType);
        params.put("recommendMobile", recommendMobile);
        return params;
    }
}
