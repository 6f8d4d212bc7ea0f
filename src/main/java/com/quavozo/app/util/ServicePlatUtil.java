/*
 * Produces display text for a platform service entry: a dotted open date, a dash-joined location
 * title, and a label for the string state. Each method catches its own exceptions and returns ""
 * on failure.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.LandlordServiceDetailApi;
import com.quavozo.app.api.impl.entity.House;

import java.text.SimpleDateFormat;

import support.vx.util.EmptyUtil;

public class ServicePlatUtil {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Parses createTime as yyyy-MM-dd and formats it as yyyy.MM.dd; failures and a null item leave
     * "".
     */
    public static String getOpenTimePlat(LandlordServiceDetailApi.ServiceDetailPlat item) {
        String openTime = "";
        try {
            openTime = DISPLAY_FORMAT.format(DATE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return openTime;
    }

    /**
     * Joins the non-empty city, business area, village and address with "-", removing the leading
     * separator through substring(1). When no part is present, that call throws and "" is
     * returned.
     */
    public static String getTitlePlat(LandlordServiceDetailApi.ServiceDetailPlat item) {
        try {
            House house = item.houseInfo;
            if (house != null) {
                StringBuilder sb = new StringBuilder();

                if (!EmptyUtil.isEmpty(house.cityName)) {
                    sb.append("-").append(house.cityName);
                }
                if (!EmptyUtil.isEmpty(house.businessName)) {
                    sb.append("-").append(house.businessName);
                }
                if (!EmptyUtil.isEmpty(house.villageName)) {
                    sb.append("-").append(house.villageName);
                }
                if (!EmptyUtil.isEmpty(house.address)) {
                    sb.append("-").append(house.address);
                }
                return sb.substring(1);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Only the exact strings "0" to "4" have labels. An unknown, empty or null state returns "",
     * as does a null item through the catch.
     */
    public static String getPlatState(LandlordServiceDetailApi.ServiceDetailPlat item) {
        String state = "";
        try {
            if (!EmptyUtil.isEmpty(item.state)) {
                if (item.state.equals("0")) {
                    return "未生效";
                } else if (item.state.equals("1")) {
                    return "已分配";
                } else if (item.state.equals("2")) {
                    return "已生效";
                } else if (item.state.equals("3")) {
                    return "已成交";
                } else if (item.state.equals("4")) {
                    return "已关闭";
                }

            }

        } catch (Exception e) {
        }
        return state;
    }

}
