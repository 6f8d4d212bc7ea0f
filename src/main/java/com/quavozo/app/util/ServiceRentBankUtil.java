/*
 * Formats a rent-bank service entry for display. House fields give a title, open date and listing
 * state; money strings become fixed decimal amounts with a currency suffix; the deposit end date
 * gives a days-remaining message; and depositState gives a tenancy label. Each getter wraps its
 * work in a catch-all, so a missing houseInfo or depositInfo, or an unparsable number, produces
 * the getter's default text.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.LandlordServiceDetailApi;
import com.quavozo.app.api.impl.entity.House;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import support.vx.util.EmptyUtil;

public class ServiceRentBankUtil {

    private static final SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");
    private static final SimpleDateFormat MILLIS_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.S");
    private static final SimpleDateFormat SECOND_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public static String getOpenTime(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        String openTime = "";
        try {
            // Parses createTime with a minute-precision pattern and prints only the dotted date.
            // DateFormat.parse(String) need not consume the whole text, so a trailing seconds part
            // would not stop the parse.
            openTime = DISPLAY_FORMAT.format(MINUTE_FORMAT.parse(item.houseInfo.createTime));
        } catch (Exception e) {
        }
        return openTime;
    }

    public static String getTitle(LandlordServiceDetailApi.ServiceDetailRentBank item) {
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
     * Parses income as a float and prints two decimals with the "元" suffix, e.g. "12.5" becomes
     * "12.50元". An empty or unparsable value keeps the "0.00元" default.
     */
    public static String getInMoney(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        String income = "0.00元";
        try {
            if (!EmptyUtil.isEmpty(item.income)) {
                float fv = Float.valueOf(item.income);
                income = String.format("%.2f元", fv);
            }
        } catch (Exception e) {
        }
        return income;
    }

    /**
     * Prints the quoted price with no decimals. Formatter rounds half up, so "1234.6" becomes
     * "1235元". An empty or unparsable value keeps "0元".
     */
    public static String getMonthRentMoney(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        String price = "0元";
        try {
            if (!EmptyUtil.isEmpty(item.quotedPrice)) {
                float fv = Float.valueOf(item.quotedPrice);
                price = String.format("%.0f元", fv);
            }
        } catch (Exception e) {
        }
        return price;
    }

    public static String getEndTimeInfo(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        int count = 0;
        try {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the date pattern expects 1-12
            int month = cal.get(Calendar.MONTH) + 1;
            int date = cal.get(Calendar.DATE);

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            // The fields are joined without zero padding, so single-digit months or hours come out
            // as one digit. SimpleDateFormat still parses them, and the result is the current time
            // truncated to whole seconds.
            String systemTime = year + "-" + month + "-" + date + " " + hour + ":" + minute + ":"
                    + second;

            if (!EmptyUtil.isEmpty(item.depositInfo.endDate)) {
                // endDate holds epoch milliseconds
                String endTimeLong = item.depositInfo.endDate;
                Date cDate = SECOND_FORMAT.parse(systemTime);

                // Subtracts that time from endDate and divides by 86,400,000 milliseconds per day,
                // with integer division truncating toward zero. A remainder of 2.5 days gives 2,
                // and an end date already passed gives a negative count.
                long betweenDate = (Long.parseLong(endTimeLong) - cDate.getTime()) / (1000 * 60 * 60 * 24);
                System.out.println(betweenDate+"--");
                String s = betweenDate+"";
                // If the day count does not fit in an int, parseInt throws. That case, a null
                // depositInfo, an empty endDate and a non-numeric endDate all leave count at 0 in
                // the returned message.
                count = Integer.parseInt(s);
            }
        } catch (Exception e) {
        }
        return "您要在"+ count + "天之内退还租户押金，才能拿到收益";
    }

    /**
     * Formats depositInfo.deposit with two decimals and "元"; an empty value, a non-numeric value
     * or a null depositInfo returns "".
     */
    public static String getPayInterval(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        String payInterval = "";
        try {
            if (!EmptyUtil.isEmpty(item.depositInfo.deposit)) {
                float fv = Float.valueOf(item.depositInfo.deposit);
                payInterval = String.format("%.2f元", fv);
            }
        } catch (Exception e) {
        }
        return payInterval;
    }

    /**
     * Same two-decimal formatting, applied to depositInfo.recivedMoney; returns "" when that field
     * is empty or cannot be parsed.
     */
    public static String getRentMoney(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        String recivedMoney = "";
        try {
            if (!EmptyUtil.isEmpty(item.depositInfo.recivedMoney)) {
                float fv = Float.valueOf(item.depositInfo.recivedMoney);
                recivedMoney = String.format("%.2f元", fv);
            }
        } catch (Exception e) {
        }
        return recivedMoney;
    }

    /**
     * Same two-decimal formatting, applied to depositInfo.accountMoney; returns "" when that field
     * is empty or cannot be parsed.
     */
    public static String getAccountMoney(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        String accountMoney = "";
        try {
            if (!EmptyUtil.isEmpty(item.depositInfo.accountMoney)) {
                float fv = Float.valueOf(item.depositInfo.accountMoney);
                accountMoney = String.format("%.2f元", fv);
            }
        } catch (Exception e) {
        }
        return accountMoney;
    }

    /**
     * Formats preDayIncome, which is read from the item itself rather than from depositInfo, with
     * two decimals; an empty value gives "".
     */
    public static String getpreMoney(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        String preMoney = "";
        try {
            if (!EmptyUtil.isEmpty(item.preDayIncome)) {
                float fv = Float.valueOf(item.preDayIncome);
                preMoney = String.format("%.2f元", fv);
            }
        } catch (Exception e) {
        }
        return preMoney;
    }

    /**
     * "0" and "1" get their own labels, and every other non-empty state falls into the else branch
     * and gets the third label. An empty state or a null houseInfo returns "".
     */
    public static String getHouseState(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        String HouseState = "";
        try {
            if (!EmptyUtil.isEmpty(item.houseInfo.state)) {
                if (item.houseInfo.state.equals("0")) {
                    return "未上架";
                } else if (item.houseInfo.state.equals("1")) {
                    return "上架";
                } else
                    return "下架";
            }
        } catch (Exception e) {
        }
        return HouseState;
    }

    /**
     * depositState "5" or "7" is shown as expired, and any other non-empty value as rented; an
     * empty or null state returns "".
     */
    public static String getState(LandlordServiceDetailApi.ServiceDetailRentBank item) {
        String state = "";
        try {
            if (!EmptyUtil.isEmpty(item.depositState)) {
                if (item.depositState.equals("5") || item.depositState.equals("7") || item.depositState.equals("7")) {
                    return "租期已到期";
                }
                else {
                    return "已出租";
                }

            }

        } catch (Exception e) {
        }
        return state;
    }
}
