/*
 * Builds display strings for a signing-service detail item: a dash-joined place title, a
 * reformatted creation date and a status label. Each helper catches any exception and falls back
 * to an empty string.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.ServiceDetailApi;
import com.quavozo.app.api.impl.entity.House;

import java.text.SimpleDateFormat;

import support.vx.util.EmptyUtil;

public class ServiceSignUtil {

    private static final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat SDF_2 = new SimpleDateFormat("yyyy.MM.dd");

    public static String getTitle(ServiceDetailApi.ServiceDetailSign item) {
        try {
            House houseInfo = item.houseInfo;
            if (houseInfo != null) {
                // Same dash-prefix and substring(1) joining as the security helper; with no parts
                // present the substring throws and an empty string is returned.
                StringBuilder builder = new StringBuilder();
                if (!EmptyUtil.isEmpty(houseInfo.cityName)) {
                    builder.append("-").append(houseInfo.cityName);
                }
                if (!EmptyUtil.isEmpty(houseInfo.businessName)) {
                    builder.append("-").append(houseInfo.businessName);
                }
                if (!EmptyUtil.isEmpty(houseInfo.villageName)) {
                    builder.append("-").append(houseInfo.villageName);
                }
                if (!EmptyUtil.isEmpty(houseInfo.address)) {
                    builder.append("-").append(houseInfo.address);
                }
                return builder.substring(1);
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getOpenTime(ServiceDetailApi.ServiceDetailSign item) {
        String openTime = "";
        try {
            // Here createTime is a plain year-month-day date, rewritten with dots.
            openTime = SDF_2.format(SDF_1.parse(item.createTime));
        } catch (Exception e) {
        }
        return openTime;
    }

    public static String getStatusText(ServiceDetailApi.ServiceDetailSign item) {
        String statusText = "";
        try {
            // Codes 11, 13, 23 and 24 have their own labels and any other number gets the
            // in-progress label; a null or non-numeric state is caught and gives an empty string.
            int s = Integer.valueOf(item.recommendState);
            switch (s) {
                case 11:
                    statusText = "待审核";
                    break;
                case 13:
                    statusText = "审核驳回";
                    break;
                case 23:
                    statusText = "交易成功";
                    break;
                case 24:
                    statusText = "交易失败";
                    break;
                default:
                    statusText = "处理中";
                    break;
            }
        } catch (Exception e) {
        }
        return statusText;
    }
}
