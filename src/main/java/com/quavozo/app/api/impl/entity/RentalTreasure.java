/*
 * Four-field summary with toString; amount and periodId are ints, hasIncome is a double, and type
 * takes the codes noted beside it.
 */
package com.quavozo.app.api.impl.entity;

/**
 * 我的租房宝
 */
public class RentalTreasure {

    public int amount;   // 投资金额
    public int periodId;  //投资期数
    public double hasIncome;//已获收益
    public int type; //0为最少，1为安心，2为稳健

    @Override
    public String toString() {
        return "RentalTreasure [amount=" + amount + ", periodId=" + periodId
                + ", hasIncome=" + hasIncome + ", type=" + type + "]";
    }


}
