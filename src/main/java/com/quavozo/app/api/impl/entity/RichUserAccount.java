/*
 * Account totals plus a trade list; getRechargePrice works out the remaining recharge room from
 * maxRecharge and amount.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class RichUserAccount {

    public float amount;//账户总余额
    public float income;//累计收益
    public float yesterdayIncome;//昨日收益
    public float usedIncome;//在投本金
    public List<RichUserRecord> tradeList;//交易记录
    public int maxRecharge;//最大充值金额

    /**
     * Subtracts the float balance from the int cap and clamps at 0: maxRecharge 500 with amount
     * 120.5 gives 379.5, while amount 600 gives 0 rather than -100.
     */
    public float getRechargePrice() {
        float price = maxRecharge - amount;
        if (price < 0) {
            price = 0;
        }
        return price;
    }


    @Override
    public String toString() {
        return "UserAccount [amount=" + amount + ", income=" + income + ", usedIncome=" + usedIncome + ", tradeList=" + tradeList + ", yesterdayIncome=" + yesterdayIncome + ", maxRecharge=" + maxRecharge + "]";
    }
}
