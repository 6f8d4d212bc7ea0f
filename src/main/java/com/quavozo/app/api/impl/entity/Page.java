/*
 * Generic paged result holding the item list, paging values kept as strings, and extra money
 * totals and counts.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class Page<T> {
    public List<T> list;
    public String rows;
    public String sessionId;
    public String start;
    public String sum;
    public String demandNum;
    public String extInteger;
    public String isSVip;
    public String useType;
    public float income;
    public float putMoney;
    public String freeNum;

    /**
     * Leaves freeNum and totalMoney out of the output, so debug text does not show them.
     */
    @Override
    public String toString() {
        return "Page [list=" + list + ", rows=" + rows + ", sessionId="
                + sessionId + ", start=" + start + ", sum=" + sum
                + ", demandNum=" + demandNum + ", extInteger=" + extInteger
                + ", isSVip=" + isSVip + ", useType=" + useType + ", income="
                + income + ", putMoney=" + putMoney + "]";
    }

    public float totalMoney;

}
