/*
 * Turns numeric service-type and order-status codes into the Chinese labels shown in the UI.
 */
package com.quavozo.app.util;

import android.widget.TextView;

/**
 * 用于 不同状态之间 的转换
 */
public class DifferStatusUtils {

    /**
     * 判断 serviceType 的具体状态
     */

    public static String getServiceType(int serviceType) {
        // Codes 1 to 9 each map to one label; any other value, including 0 and negatives, keeps
        // this default.
        String service = "未知服务";
//serviceType:服务类型1-预定酒店 2-互联网订餐 3-预约房东并协助搓价  4-协助物业交割及签约 5-提供租赁合同  6-网上医院挂号预约  7-预约家政服务 8-天气查询 9:各大城市旅游著名景点及美食查询
        switch (serviceType) {
            case 1:
                service = "预订酒店";
                break;
            case 2:
                service = "互联网订餐";
                break;
            case 3:
                service = "预约房东并协助搓价";
                break;
            case 4:
                service = "协助物业交割及签约";
                break;
            case 5:
                service = "提供租赁合同";
                break;
            case 6:
                service = "网上医院挂号预约";
                break;
            case 7:
                service = "预约家政服务";
                break;
            case 8:
                service = "天气查询";
                break;
            case 9:
                service = "各大城市旅游著名景点及美食查询";
                break;
            // Unknown codes choose no label, so the caller gets the default text rather than an
            // empty string.
            default:
                break;
        }

        return service;
    }

    /**
     * 设置房源 出订单状态  TextView
     * 0:待支付 1:已支付 2:待入住 3:入住中 4:待评价 5:已完成 6:已取消
     */
    public static void setOrderStatus(int orderStatus, TextView pay_status) {

        // pay_status must be non-null, and since it is a TextView this should run on the UI
        // thread. Codes 0 to 6 set the matching label, so for example 3 shows the in-stay label.
        switch (orderStatus) {
            case 0:
                //待支付
                pay_status.setText("待支付");
                break;
            case 1:
                pay_status.setText("已支付");
                break;
            case 2:
                pay_status.setText("待入住");
                break;
            case 3:
                pay_status.setText("入住中");
                break;
            case 4:
                pay_status.setText("待评价");
                break;
            case 5:
                pay_status.setText("已完成");
                break;
            case 6:
                pay_status.setText("已取消");
                break;
            default:
                // Any other code clears the text, so a reused view does not keep showing its
                // previous status.
                pay_status.setText("");
                break;

        }
    }

}
