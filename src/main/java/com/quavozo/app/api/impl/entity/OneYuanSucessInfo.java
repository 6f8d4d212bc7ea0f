/*
 * Result of a successful purchase: count, price, agent name and winning numbers.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class OneYuanSucessInfo {

    public int num;

    public int price;

    public String agentName;

    // 中奖号码
    public List<String> luckNumStr;
}
