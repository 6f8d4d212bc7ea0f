/*
 * Builds text for an advertising service entry. From the item it takes a dash-joined location
 * title, a dotted open date, the house status from HouseUtil, and the ad rank for a given tab.
 * Every getter except getAdPosition catches all exceptions and returns "" instead.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.LandlordServiceDetailApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.HouseAdDetail;

import java.text.SimpleDateFormat;
import java.util.List;

import support.vx.util.EmptyUtil;

public class ServiceAdsUtil {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Appends each non-empty part (city, business area, village, address) with a leading "-", then
     * drops the first character. For example, a city of "A" and an address of "B" give "-A-B" and
     * then "A-B". If all four parts are empty, substring(1) throws on the empty builder; that
     * exception and a null item both end in "".
     */
    public static String getTitle(LandlordServiceDetailApi.ServiceDetailAds item) {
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
     * Reads createTime as yyyy-MM-dd and rewrites it as yyyy.MM.dd; a null item or a parse failure
     * leaves "".
     */
    public static String getOpenTime(LandlordServiceDetailApi.ServiceDetailAds item) {
        String openTime = "";
        try {
            openTime = DISPLAY_FORMAT.format(DATE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return openTime;
    }

    /**
     * Delegates to HouseUtil.getStatus on houseInfo; any exception it throws is reduced to "".
     */
    public static String getStatusText(LandlordServiceDetailApi.ServiceDetailAds item) {
        String status = "";
        try {
            status = HouseUtil.getStatus(item.houseInfo);
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * The datas map is keyed by the tab number as a string: "0", "1" or "2". Only the first
     * entry's index is shown, so an index of 3 yields "第3位". A null map yields "". A missing or
     * empty list, or a tabId outside 0 to 2, yields the "未开通" label. There is no try here, so a
     * null item throws.
     */
    public static String getAdPosition(int tabId, LandlordServiceDetailApi.ServiceDetailAds item) {
        String adPosition = "";
        if (item.datas == null) {
            return adPosition;
        }
        List<HouseAdDetail> datas0 = item.datas.get("0");
        List<HouseAdDetail> datas1 = item.datas.get("1");
        List<HouseAdDetail> datas2 = item.datas.get("2");

        switch (tabId) {
            case 0: {
                if (datas0 != null && datas0.size() > 0) {
                    adPosition = "第" + datas0.get(0).index + "位";
                } else {
                    adPosition = "未开通";
                }
            }
            break;
            case 1: {
                if (datas1 != null && datas1.size() > 0) {
                    adPosition = "第" + datas1.get(0).index + "位";
                } else {
                    adPosition = "未开通";
                }
            }
            break;

            case 2: {
                if (datas2 != null && datas2.size() > 0) {
                    adPosition = "第" + datas2.get(0).index + "位";
                } else {
                    adPosition = "未开通";
                }
            }
            break;
            default:
                adPosition = "未开通";
                break;
        }
        return adPosition;
    }
}
