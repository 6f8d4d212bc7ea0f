/*
 * Carries a VIP user's share counts, certificate link and gift state, and computes the purchase
 * total from unit price and count.
 */
package com.quavozo.app.api.impl.entity;

/**
 * VIP用户详情信息、包含当前用户股份信息、剩余购买股份等
 */

public class UserVipDurationInfo {

    public int monthOfStock;

    public int hasBuyNum;

    public int remainBuyNum;

    public boolean isVip = false;
    /**
     * 当前股份的数量
     */
    public int stockNum;
    /**
     * 股份单价
     */
    public int stockUnitPrice;

    public String stockCertUrl;

    public int canPostNum;

    public String realName;

    public int normalBuyNum;
    public boolean VIPB_isActive;
    /**
     * 用户购买股份赠送情况
     */
    public int currentGift;


    public String diamondStockNum;
    public int houseStockNum;

    @Override
    public String toString() {
        // Prints the fields up to currentGift only; diamondStockNum and houseStockNum are left
        // out.
        return "UserVipDurationInfo [monthOfStock=" + monthOfStock + ", hasBuyNum=" + hasBuyNum + ", remainBuyNum="
                + remainBuyNum + ", isVip=" + isVip + ", stockNum=" + stockNum + ", stockUnitPrice=" + stockUnitPrice
                + ", stockCertUrl=" + stockCertUrl + ", canPostNum=" + canPostNum + ", realName=" + realName
                + ", normalBuyNum=" + normalBuyNum + ", VIPB_isActive=" + VIPB_isActive + ", currentGift=" + currentGift + "]";
    }

    /**
     * 获取购买股份的总价格（股份单价*股数）
     */
    public float getTotalPrice() {
        // The product is taken in int arithmetic and then widened to float, so a unit price of 500
        // with 3 shares returns 1500.0 and no fraction can appear.
        return stockUnitPrice * stockNum;
    }


}
