/*
 * Coupon record whose methods turn raw strings into display text and drawable ids. The state
 * methods share one rule: useState "0" or "7" means active, and such a coupon counts as usable
 * once the current time reaches getActiveTime, which falls back to createTime. The current time
 * comes from dbCurrentTime when it is present, otherwise from the caller's value. Both times are
 * compared as longs parsed from these strings.
 */
package com.quavozo.app.api.impl.entity;

import com.quavozo.app.R;

import support.vx.util.EmptyUtil;

/**
 * 租房券记录详细
 */
public class RentalCouponDetailEntry {

    public String couponCode;
    public String couponName;
    public String createTime; //创建时间
    public String endTime; // 过期时间
    public String price; // 价格
    public String activeId;
    public String useTime;  // 使用时间
    public String useState;
    public String failReason; // 是否通过
    public String currentTime; // 当前时间 最新
    public String dbCurrentTime; // 当前时间（freequan调用）
    public String overTime; // 到期时间
    public String mobile; // 电话号码
    public String userName; // 用户名
    public LandlordEntity useCouponInfo;
    public String activeTime; // 激活时间
    public String houseId;
    public String realPrice;
    public int month;

    public String getCouponNamePrice() {
        return couponName + "(" + price + "元)";
    }

    public String getActivityName() {
        // A null activeId makes these equals calls throw NullPointerException, because the calls
        // are made on the field itself.
        if (activeId.equals("100")) {
            return "现金租房活动";
        } else if (activeId.equals("102")) {
            return "一元租房优惠券";
        } else if (activeId.equals("103")) {
            return "一元夺租房券";
        } else if (activeId.equals("105")) {
            return "快有家会员赠送";
        } else if (activeId.equals("106")) {
            return "新年贺礼活动抢购";
        } else if (activeId.equals("107") || activeId.equals("109")) {
            return "快有家会员赠送";
        } else {
            return "现金租房活动";
        }

    }

    public String getUseStateName(Long currentTime) {
        // For states "0" and "7" both times must be numeric strings, or Long.parseLong throws
        // NumberFormatException; for any other state the && stops early and nothing is parsed.
        if (("0".equals(useState) || "7".equals(useState)) &&
                getDbCurrentTime(currentTime) < Long.parseLong(getActiveTime())) {
            return "未激活";
        } else if (("0".equals(useState) || "7".equals(useState)) &&
                getDbCurrentTime(currentTime) >= Long.parseLong(getActiveTime())) {
            return "未使用";
        } else if ("2".equals(useState)) {
            return "已使用";
        } else if ("5".equals(useState)) {
            // State "5" and every unlisted state both get the invalid label; the two literals
            // differ only in the space between the characters.
            return "无  效";
        } else {
            return "无　效";
        }
    }

    /**
     * A non-empty dbCurrentTime always replaces the argument, so the argument is used only when
     * dbCurrentTime is empty.
     */
    public Long getDbCurrentTime(Long currentTime) {
        if (!EmptyUtil.isEmpty(dbCurrentTime)) {
            currentTime = Long.parseLong(dbCurrentTime);
        }
        return currentTime;
    }

    public int getUseStateDrawable(Long currentTime) {
        if (("0".equals(useState) || "7".equals(useState)) &&
                getDbCurrentTime(currentTime) < Long.parseLong(getActiveTime())) {
            // Uses the same split as getUseStateName: green only for an active, usable coupon, and
            // gray for every other case.
            return R.drawable.circular_btn_gray_shape_nopadding_normal;
        } else if (("0".equals(useState) || "7".equals(useState)) &&
                getDbCurrentTime(currentTime) >= Long.parseLong(getActiveTime())) {
            return R.drawable.circular_btn_green_shape_nopadding_normal;
        } else {
            return R.drawable.circular_btn_gray_shape_nopadding_normal;
        }
    }

    public int getCouponLeftBg(Long currentTime) {
        // This test is the negation of the usable case, so the _h backgrounds cover
        // not-yet-active, used and invalid coupons alike; getCouponRightBg uses the same test.
        if (!("0".equals(useState) || "7".equals(useState)) ||
                getDbCurrentTime(currentTime) < Long.parseLong(getActiveTime())) {
            return R.drawable.bg_coupons_list_left_h;
        } else {
            return R.drawable.bg_coupons_list_left;
        }
    }

    public int getCouponRightBg(Long currentTime) {
        if (!("0".equals(useState) || "7".equals(useState)) ||
                getDbCurrentTime(currentTime) < Long.parseLong(getActiveTime())) {
            return R.drawable.bg_coupons_list_right_h;
        } else {
            return R.drawable.bg_coupons_list_right;
        }
    }

    public String getActiveTime() {
        // Copies createTime into the field on first use, so afterwards activeTime holds
        // createTime, which may itself be null.
        if (EmptyUtil.isEmpty(activeTime)) {
            activeTime = createTime;
        }
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    @Override
    public String toString() {
        // Leaves out dbCurrentTime, activeTime, houseId, realPrice and month.
        return "RentalCouponDetailEntry [couponCode=" + couponCode
                + ", couponName=" + couponName + ", createTime=" + createTime
                + ", endTime=" + endTime + ", price=" + price + ", activeId="
                + activeId + ", useTime=" + useTime + ", useState=" + useState
                + ", failReason=" + failReason + ", currentTime="
                + currentTime + ", overTime=" + overTime + ", mobile="
                + mobile + ", userName=" + userName + ", useCouponInfo="
                + useCouponInfo + "]";
    }

}
