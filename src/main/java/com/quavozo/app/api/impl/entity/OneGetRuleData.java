/*
 * Holds a draw's countdown in milliseconds and its current winning number.
 */
package com.quavozo.app.api.impl.entity;

public class OneGetRuleData {
    public long millisecond;//倒计时毫秒
    public String luckNum;//当前中奖号码
}
