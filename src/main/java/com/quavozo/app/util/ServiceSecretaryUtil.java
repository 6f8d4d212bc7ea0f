/*
 * Produces text for a secretary service entry: the raw creation time, a dash-joined house location
 * title, and a label for the string state. Each method catches all exceptions and falls back to
 * "".
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.LandlordServiceDetailApi;
import com.quavozo.app.api.impl.entity.House;

import support.vx.util.EmptyUtil;

public class ServiceSecretaryUtil {

    /**
     * Returns createTime as stored, with no parsing; a null item gives "", and a null field is
     * returned as null.
     */
    public static String getOpenTimeSecretary(LandlordServiceDetailApi.ServiceDetailSecretary item) {
        String createTime = "";
        try {
            createTime = item.createTime;
        } catch (Exception e) {
        }
        return createTime;
    }

    /**
     * Concatenates the non-empty city, business area, village and address, each behind a "-", then
     * removes the first dash. When every part is empty, substring(1) throws, which the catch turns
     * into "".
     */
    public static String getTitleSecretary(LandlordServiceDetailApi.ServiceDetailSecretary item) {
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
     * Each branch tests an exact string, so the order "0", "2", "1", "3" does not change the
     * result. Any other non-empty state falls through to "".
     */
    public static String getHouseStateSecretary(LandlordServiceDetailApi.ServiceDetailSecretary item) {
        String state = "";
        try {
            if (!EmptyUtil.isEmpty(item.state)) {
                if (item.state.equals("0")) {
                    return "待分配";
                } else if (item.state.equals("2")) {
                    return "交易成功";
                } else if (item.state.equals("1")) {
                    return "已分配(跟进中)";
                } else if (item.state.equals("3")) {
                    return "已关闭";
                }
            }

        } catch (Exception e) {
        }
        return state;
    }

}
