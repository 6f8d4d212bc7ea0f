/*
 * Holds a payment result as nine string fields, amounts included, and prints all of them in
 * toString for logging; nothing is parsed or checked here.
 */
package com.quavozo.app.api.impl.entity;

public class QMoneyPayResultInfo {

    public String amt;
    public String merchantName;
    public String merchantOrderTime;
    public String orderId;
    public String orderSign;
    public String productName;
    public String querySign;
    public String total;
    public String unitPrice;

    @Override
    public String toString() {
        return "QMoneyPayResultInfo [amt=" + amt + ", merchantName="
                + merchantName + ", merchantOrderTime=" + merchantOrderTime
                + ", orderId=" + orderId + ", orderSign=" + orderSign
                + ", productName=" + productName + ", querySign=" + querySign
                + ", total=" + total + ", unitPrice=" + unitPrice + "]";
    }

}
