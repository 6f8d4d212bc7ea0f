/*
 * Serializable coupon record whose fields are all strings, including price and useState, so
 * callers must parse or compare them as text.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

/**
 * 我的优惠券
 */
public class ShanCoupon implements Serializable {
    /**
     * 优惠券ID
     */
    public String couponCode;
    /**
     * 获得时间
     */
    public String createTime;
    /**
     * 使用时间
     */
    public String useTime;
    /**
     * 优惠券名字
     */
    public String couponName;
    /**
     * 有效期截止时间
     */
    public String endTime;
    /**
     * 价格
     */
    public String price;
    /**
     * 使用状态0.永久有效1.未使用2.已使用3.失效
     */
    public String useState;
    /**
     * 活动id
     */
    public String activeId;
    /**
     * 优惠券激活时间
     */
    public String activeTime;

    /**
     * A fixed serialVersionUID keeps saved instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
}
