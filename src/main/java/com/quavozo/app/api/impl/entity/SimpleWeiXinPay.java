package com.quavozo.app.api.impl.entity;

/**
 * The WeChat prepay order the server signs for a payment request.
 */
public class SimpleWeiXinPay {

    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String sign;

    /**
     * toString prints every field, sign included, so its output carries the whole signed order.
     */
    @Override
    public String toString() {
        return "SimpleWeiXinPay [partnerid=" + partnerid + ", prepayid=" + prepayid + ", noncestr="
                + noncestr + ", timestamp=" + timestamp + ", sign=" + sign + "]";
    }
}
