/*
 * Turns the fields of a security-service detail item into display strings and loads its pictures
 * into image views. The strings cover a place title, owner contact, dates, money amounts with the
 * 元 unit, the payment schedule and a countdown to the next rent day. Each text helper works inside
 * a try block and returns an empty string when a field is empty or unparsable or the item is null.
 * Dates arrive as timestamps with milliseconds and are shown as dot-separated year, month and day.
 * Numeric fields are strings, parsed to int or float only where arithmetic or two-decimal output
 * is needed.
 */
package com.quavozo.app.util;

import android.widget.ImageView;

import com.quavozo.app.api.impl.ServiceDetailApi;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.util.BitmapUtil;
import support.vx.util.EmptyUtil;

public class ServiceSecurityUtil {

    /**
     * Shared parse and output patterns for createTime, startDate and endDate.
     */
    private static final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final SimpleDateFormat SDF_2 = new SimpleDateFormat("yyyy.MM.dd");

    public static String getTitle(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            House houseInfo = item.houseInfo;
            if (houseInfo != null) {
                // Each present part gets a dash prefix and the first dash is cut off: city A and
                // address B give -A-B, then A-B. If every part is empty, substring(1) on the empty
                // builder throws and the catch returns an empty string.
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

    public static String getOwnerNameAndPhone(ServiceDetailApi.ServiceDetailSecurity item) {
        String ownerNameAndPhone = "";
        try {
            StringBuilder builder = new StringBuilder();
            if(!EmptyUtil.isEmpty(item.houseInfo)){
                if (!EmptyUtil.isEmpty(item.houseInfo.userName)) {
                    builder.append("-").append(item.houseInfo.userName);
                }

                if (!EmptyUtil.isEmpty(item.houseInfo.mobile)) {
                    builder.append("-").append(item.houseInfo.mobile);
                }
            }
            // Same leading-dash trim as getTitle; with neither name nor phone, substring(1) throws
            // and the result stays empty.
            ownerNameAndPhone = builder.substring(1);
        } catch (Exception e) {
        }
        return ownerNameAndPhone;
    }

    public static String getOpenTime(ServiceDetailApi.ServiceDetailSecurity item) {
        String openTime = "";
        try {
            // Any parse failure, including a null createTime, leaves the empty default.
            openTime = SDF_2.format(SDF_1.parse(item.createTime));
        } catch (Exception e) {
        }
        return openTime;
    }

    public static String getRentPrice(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.rentPrice)) {
                return item.rentPrice + "元";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getDeposit(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.deposit)) {
                return item.deposit + "元";
            }
        } catch (Exception e) {
        }
        return "";
    }
    public static String getHBDeposit(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.hbNum)) {
                return item.hbNum + "元";
            }
        } catch (Exception e) {
        }
        return "";
    }
    public static String getDepositPerResult(ServiceDetailApi.ServiceDetailSecurity item, float depositPer) {
        String ownerNameAndPhone = "";
        try {
            Float deposit = Float.valueOf(item.payMoney);
            // Two decimals are always shown, so a payMoney of 1500 gives 1500.00元.
            ownerNameAndPhone =  String.format("%.2f元", deposit);
        } catch (Exception e) {
        }
        return ownerNameAndPhone;
    }

    public static String getPayInterval(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.pay)) {
                return "每" + item.pay + "月交一次房租";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getRentDateP(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.payDay)) {
                return item.payDay + "号";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getRentPriceP(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.rentPrice)&&!EmptyUtil.isEmpty(item.pay)) {
                // Amount due per payment is monthly rent times the number of months paid at once,
                // so rent 2000 and pay 3 give 6000元; a non-integer in either field is caught and
                // gives an empty string.
                return Integer.parseInt(item.rentPrice)*Integer.parseInt(item.pay) + "元";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getRentPricePNextYear(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.secondYearRent)) {
                return item.secondYearRent + "元";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getTimeTip(ServiceDetailApi.ServiceDetailSecurity item){
        String ownerNameAndPhone = "";
        try {
            // payDay is a day of the month, and the result counts days from today's day of the
            // month to it.
            int nextPayMentDay=Integer.valueOf(item.payDay);
            int mDay;
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int nowDay = c.get(Calendar.DATE);
            //下个月交租计算如下:
            if(nextPayMentDay>=nowDay){
                // Pay day still ahead in this month: plain difference, so payDay 10 on day 3 gives
                // 7.
                mDay=nextPayMentDay-nowDay;
            }else{
                // Pay day already passed: days in the current month plus payDay minus today, so
                // day 25 of a 30-day month with payDay 5 gives 30 + 5 - 25 = 10.
                mDay=countDay(new Date())+nextPayMentDay-nowDay;
            }
            ownerNameAndPhone = "距离下次交租还有"+mDay+"天";
        } catch (Exception e) {
        }
        return ownerNameAndPhone;
    }

    /**
     * Returns how many days the month containing the given date has.
     */
    public static Integer countDay(Date parseString) {
        Date d=parseString;
        Calendar a = Calendar.getInstance();
        a.setTime(d);
        a.set(Calendar.DATE, 1);
        // Setting day 1 and rolling back one day wraps to the last day of the same month without
        // changing the month, so any day of a 31-day month yields 31.
        a.roll(Calendar.DATE, -1);
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }
    public static String getStartDate(ServiceDetailApi.ServiceDetailSecurity item) {
        String openTime = "";
        try {
            openTime = SDF_2.format(SDF_1.parse(item.startDate));
        } catch (Exception e) {
        }
        return openTime;
    }
    public static String getEndDate(ServiceDetailApi.ServiceDetailSecurity item) {
        String openTime = "";
        try {
            openTime = SDF_2.format(SDF_1.parse(item.endDate));
        } catch (Exception e) {
        }
        return openTime;
    }
    public static String getPayType(ServiceDetailApi.ServiceDetailSecurity item) {
        String payType = "";
        try {
            StringBuilder builder = new StringBuilder();
            // The deposit-months and pay-months parts are joined without a separator, so mortgage
            // 1 and pay 3 give 押1付3; an empty field drops its part.
            if (!EmptyUtil.isEmpty(item.mortgage)) {
                builder.append("押"+item.mortgage);
            }
            if (!EmptyUtil.isEmpty(item.pay)) {
                builder.append("付"+item.pay);
            }
            payType = builder.toString();
        } catch (Exception e) {
        }
        return payType;
    }
    //首期费用拟定
    public static String getRentPriceFirst(ServiceDetailApi.ServiceDetailSecurity item) {
        // Deposit 2000, rent 2000 and pay 3 give 2000 + 2000 × 3 = 8000元; any unparsable field
        // leaves the empty default.
        String statusText = "";
        try {
            //首期费用=押金+第一期租金
            statusText =Integer.parseInt(item.deposit)
                    +Integer.parseInt(item.rentPrice)*Integer.parseInt(item.pay)
                    + "元";
        } catch (Exception e) {
        }
        return statusText;
    }

    /**
     * Unlike the text helpers this has no try block, so item must not be null; a null views array
     * does nothing. It collects the first non-empty picture URLs, at most one per view.
     */
    public static void showImages(ServiceDetailApi.ServiceDetailSecurity item, ImageView... views) {
        if (views != null) {
            int viewsSize = views.length;
            List<String> urls = new ArrayList<String>();
            List<Picture> pictureList = item.pictureList;
            if (!EmptyUtil.isEmpty(pictureList)) {
                for (Picture p : pictureList) {
                    if (p != null) {
                        String url = p.url;
                        if (!EmptyUtil.isEmpty(url)) {
                            urls.add(url);
                            if (urls.size() >= viewsSize) {
                                break;
                            }
                        }
                    }
                }
            }

            int urlsSize = urls.size();
            // Pads with null so each view still gets a display call; with three views and one URL,
            // the second and third views receive null.
            if (urlsSize < viewsSize) {
                for (int i = urlsSize, count = viewsSize; i < count; i++) {
                    urls.add(null);
                }
            }

            for (int i = 0, count = viewsSize; i < count; i++) {
                ImageLoader.display(urls.get(i), views[i], BitmapUtil.ScaleType.INSIDE);
            }
        }
    }
}
