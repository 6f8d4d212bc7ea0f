/*
 * Builds text for a house model service entry. The title comes from the house location parts, and
 * the open date is reformatted. Day totals come from the model dates, which are parsed once and
 * cached on the item by getModelDates. Model details are number, name, height, measurements and
 * picture URLs. Both day counters go through getModelDates, so the first call fixes the date list
 * for that item. Most getters swallow exceptions and return "".
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.LandlordServiceDetailApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.vx.util.EmptyUtil;

public class ServiceHouseModelUtil {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Dash-joins the non-empty city, business area, village and address, then strips the leading
     * dash. With every part empty, substring(1) throws and the catch returns "".
     */
    public static String getTitle(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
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
     * Reformats createTime from yyyy-MM-dd to yyyy.MM.dd; a parse failure or a null item gives "".
     */
    public static String getOpenTime(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        String openTime = "";
        try {
            openTime = DISPLAY_FORMAT.format(DATE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return openTime;
    }

    /**
     * Counts distinct parsed dates and adds the day suffix. Three strings, two of them equal, give
     * "2天".
     */
    public static String getDayTotalCount(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        String dayTotalCount = "";
        try {
            List<Date> modelDates = getModelDates(item);
            dayTotalCount = "" + modelDates.size() + "天";
        } catch (Exception e) {
        }
        return dayTotalCount;
    }

    // Parses the model dates once, drops duplicates and caches the result on the item
    public static List<Date> getModelDates(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        // The cache check means item.modelDates is read only on the first call; later edits to
        // that list are not seen until _modelDates is cleared.
        if (item._modelDates == null) {

            List<Date> result = new ArrayList<Date>();

            try {
                List<String> modelDates = item.modelDates;
                if (!EmptyUtil.isEmpty(modelDates)) {
                    for (String sDate : modelDates) {
                        // A string that fails to parse ends the loop. The dates parsed before it
                        // are still cached, and later entries are lost.
                        Date date = DATE_FORMAT.parse(sDate);
                        // Date equality is by millisecond, and the pattern has day precision, so
                        // equal strings map to equal dates and are added once.
                        if (!result.contains(date)) {
                            result.add(date);
                        }
                    }
                }
            } catch (Exception e) {

            }
            item._modelDates = result;
        }
        return item._modelDates;
    }

    /**
     * Counts the cached dates strictly before the current instant. Each parsed date is midnight,
     * so today's date counts as used as soon as the day has begun.
     */
    public static String getDayUsedCount(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        String count = "";
        try {
            List<Date> modelDates = getModelDates(item);

            int result = 0;

            Date now = new Date();

            for (Date date : modelDates) {
                if (date.before(now)) {
                    result++;
                }
            }

            count = "" + result + "天";
        } catch (Exception e) {
        }
        return count;
    }

    public static String getStatusText(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        String status = "";
        try {
            status = HouseUtil.getStatus(item.houseInfo);
        } catch (Exception e) {
        }
        return status;
    }

    public static String getHouseModelNumber(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        try {
            // A null modelInfo throws here and the catch returns ""; a non-empty number gets the
            // "号" suffix, e.g. "7" becomes "7号".
            String modelNumber = item.modelInfo.num;
            if (!EmptyUtil.isEmpty(modelNumber)) {
                return modelNumber + "号";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getHouseModelName(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        String modelName = "";
        try {
            // Returns modelName unchanged, so a null name stays null; only a null item or
            // modelInfo yields "".
            modelName = item.modelInfo.modelName;

        } catch (Exception e) {
        }
        return modelName;
    }

    public static String getHouseModelHeight(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        try {
            // A non-empty height gets a "CM" suffix, e.g. "170" becomes "170CM"; otherwise "" is
            // returned.
            String modelHeight = item.modelInfo.modelHeight;

            if (!EmptyUtil.isEmpty(modelHeight)) {
                return modelHeight + "CM";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getHouseModelBwh(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        String modelBwh = "";
        try {
            // Returns bwh unchanged, possibly null; only a thrown exception leaves "".
            modelBwh = item.modelInfo.bwh;

        } catch (Exception e) {
        }
        return modelBwh;
    }
    
    /**
     * Joins the raw date strings with commas, unparsed and with duplicates. An empty list gives
     * "".
     */
    public static String getHouseModelDate(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        String modelDate = "";
        if (item == null) {
            return modelDate;
        }

        if (EmptyUtil.isEmpty(item.modelDates)) {
            return modelDate;
        }
        StringBuilder sb = new StringBuilder();
        for (String string : item.modelDates) {
            sb.append(string+",");
        }
        modelDate = sb.toString();
        // Cuts the trailing comma left by the loop, so ["a","b"] gives "a,b,", which becomes
        // "a,b".
        modelDate = modelDate.substring(0,modelDate.length()-1);
        return modelDate;
    }

    /**
     * Collects the non-empty picture URLs in list order. A null pictureList gives an empty list. A
     * null item or modelInfo makes the catch return null rather than an empty list.
     */
    public static List<String> getHouseModelPictures(LandlordServiceDetailApi.ServiceDetailHouseModel item) {
        List<String> modelBwh = null;
        try {
            modelBwh = new ArrayList<String>();

            List<Picture> pictureList = item.modelInfo.pictureList;
            if (pictureList != null) {

                for (Picture picture : pictureList) {
                    String url = picture.url;
                    if (!EmptyUtil.isEmpty(url)) {
                        modelBwh.add(url);
                    }
                }
            }
        } catch (Exception e) {
            modelBwh = null;
        }
        return modelBwh;
    }
}
