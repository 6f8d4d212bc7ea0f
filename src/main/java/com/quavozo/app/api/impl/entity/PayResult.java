package com.quavozo.app.api.impl.entity;

/**
 * Holds separate flags for payment arrival and trade status.
 */
public class PayResult {
    public boolean payStatus;// 是否支付成功
    public float income;// 本次充值的总金额
    public String payStatusDesc;// 到账状态描述
    public boolean tradeStatus;// 交易状态
    public String tradeStatusDesc; // 交易状态描述
    public float rechargePrice; // 实际到账金额
    public float tradePrice;// 本次充值的交易手续费
}
