/*
 * Turns house-listing and rental-demand records into display text for the app's screens: prices,
 * layouts, floors, areas, locations, feature and facility labels, titles and relative times. Coded
 * fields arrive as strings and are looked up in static maps built once at class load. Paired name
 * and id arrays back selection pickers, where a chosen index is turned into the server id. Many
 * getters wrap their work in try/catch and fall back to an empty string, null or an empty list
 * instead of throwing. Composite titles reuse single-field getters such as getTip4, getTip6 and
 * getTip9, so changing one of those changes every title built from it. getTip20 writes to the
 * House it is given, so call order matters when the same object is rendered again.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.impl.ConstantValues;
import com.quavozo.app.api.impl.entity.Demand;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.OneMoneyRentHouseDetail;
import com.quavozo.app.api.impl.entity.SimpleLable;
import com.quavozo.app.ui.NewHouseListActivity;
import com.quavozo.app.ui.NewHouseOfficeListActivity;
import com.quavozo.app.ui.NewHouseShopListActivity;
import com.quavozo.app.ui.NewHouseVillaListActivity;
import com.quavozo.app.util.house.AllRentUtil;
import com.quavozo.app.util.house.VillaUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import support.vx.util.EmptyUtil;

public class HouseUtil {

    /**
     * Feature id to label table, kept as JSON text and parsed below; every id in FEATURE_IDS_2,
     * FEATURE_IDS_3 and FEATURE_IDS_4 further down appears as a key here with the same label.
     */
    private static final String FEATURES_JSON = "{'55':'学区房', '48':'邻地铁','23':'底层沿街','24':'近地铁口','30':'大开间','26':'繁华地段','28':'可分隔两层','53':'独栋','27':'带车位','25':'学校周边','35':'可注册', '36':'赠免租期','1':'交通便利','37':'中心商务区','38':'地标建筑','39':'知名物业','41':'创业首选','42':'独栋写字楼','40':'繁华商圈','61':'公交线路'}";


    /**
     * Parsed once during class initialisation into a String-keyed map, so lookups must use the id
     * as a string such as "55", not an int; getAllFeatures trims each id before looking it up.
     */
    private static final Map<String, String> FEATURES = new Gson().fromJson(FEATURES_JSON, new TypeToken<Map<String, String>>() {
    }.getType());

    /**
     * Pay-type code to label; getPayType, getTip3 and getHouseDetailValue look codes up here after
     * trimming, and an unknown code yields null.
     */
    private static final Map<String, String> PAY_TYPES = new HashMap<String, String>();

    static {
        PAY_TYPES.put("1", "押一付三");
        PAY_TYPES.put("2", "押二付二");
        PAY_TYPES.put("3", "半年付");
        PAY_TYPES.put("4", "年付");
        PAY_TYPES.put("5", "押一付一");
        PAY_TYPES.put("6", "押一付二");
        PAY_TYPES.put("7", "押二付一");
        PAY_TYPES.put("8", "押二付三");
        PAY_TYPES.put("9", "押三付一");
        PAY_TYPES.put("10", "押三付三");
        PAY_TYPES.put("11", "面议");
    }

    /**
     * Renovation code to label, read by getTip5; codes 6, 2 and 4 are the ones RENOVATION_IDS_2
     * offers in the picker.
     */
    private static final Map<String, String> RENOVATION_TYPES = new HashMap<String, String>();
    /**
     * Rent-type code to label, read by getTip11; keys 1 to 3 line up with RENT_TYPE_IDS_2.
     */
    private static final Map<String, String> RENTTYPE_TYPES = new HashMap<String, String>();

    /**
     * Building-type code to label, read by getTip7.
     */
    private static final Map<String, String> BUILD_TYPES = new HashMap<String, String>();

    static {
        RENOVATION_TYPES.put("1", "毛坯");
        RENOVATION_TYPES.put("2", "简装修");
        RENOVATION_TYPES.put("3", "中等装修");
        RENOVATION_TYPES.put("4", "精装修");
        RENOVATION_TYPES.put("5", "豪华装修");
        RENOVATION_TYPES.put("6", "无装修");

        RENTTYPE_TYPES.put("1", "整租");
        RENTTYPE_TYPES.put("2", "单间");
        RENTTYPE_TYPES.put("3", "床位");

        BUILD_TYPES.put("1", "板楼");
        BUILD_TYPES.put("2", "塔楼");
        BUILD_TYPES.put("3", "平房");
        BUILD_TYPES.put("4", "板塔结合");
        BUILD_TYPES.put("5", "楼房");

    }

    /**
     * Facility code to label, read by getFacilities, which matches codes exactly with no trimming.
     */
    private static final Map<String, String> FACILITIES = new HashMap<String, String>();

    static {
        FACILITIES.put("1", "拎包入住");
        FACILITIES.put("2", "家电齐全");
        FACILITIES.put("3", "可上网");
        FACILITIES.put("4", "可做饭");
        FACILITIES.put("5", "可洗澡");
        FACILITIES.put("6", "空调房");
        FACILITIES.put("7", "电视");
        FACILITIES.put("8", "有暖气");
        FACILITIES.put("9", "有车位");
        FACILITIES.put("10", "车库");
        FACILITIES.put("11", "露台");
        FACILITIES.put("12", "阁楼");
        FACILITIES.put("13", "游泳池");
        FACILITIES.put("14", "阳光房");
        FACILITIES.put("15", "电梯");
        FACILITIES.put("16", "地下室");
        FACILITIES.put("17", "上网 ");
        FACILITIES.put("18", "煤气/天然气");
        FACILITIES.put("19", "花园");
        FACILITIES.put("20", "衣柜");
        FACILITIES.put("21", "冰箱");
        FACILITIES.put("22", "洗衣机");
        FACILITIES.put("23", "微波炉");
        FACILITIES.put("24", "客梯");
        FACILITIES.put("25", "货梯");
    }

    /**
     * A TreeMap keeps codes in ascending order, so with keys 0 to 3 the label at array position i
     * from getMembers has code i.
     */
    private static final Map<Integer, String> MEMBERS = new TreeMap<Integer, String>();

    static {
        MEMBERS.put(0, "单人");
        MEMBERS.put(1, "情侣");
        MEMBERS.put(2, "夫妻带小孩");
        MEMBERS.put(3, "其他");
    }

    /**
     * Returns a fresh array of the labels in code order, so a picker index can be passed straight
     * to getMembersValue.
     */
    public static String[] getMembers() {
        return MEMBERS.values().toArray(new String[]{});
    }

    /**
     * Reverse lookup by exact label match; any label not in MEMBERS, including null, gives -1.
     */
    public static int getMembersCode(String value) {
        if (MEMBERS.containsValue(value)) {
            for (Map.Entry<Integer, String> entry : MEMBERS.entrySet()) {
                if (entry.getValue().equals(value))
                    return entry.getKey();
            }
            return -1;
        }
        return -1;
    }

    /**
     * Returns null for a code outside 0 to 3.
     */
    public static String getMembersValue(int id) {
        return MEMBERS.get(id);
    }

    /**
     * Type "1" is a sale, shown in units of ten thousand with two decimals; any other type is a
     * monthly rent with no decimals. For example quotedPrice "1250000" on a sale gives "125.00万元",
     * and "3500" on a rent gives "3500元/月". An unparseable or null price, or a null item, returns
     * an empty string.
     */
    public static String getPricesTip(House item) {
        String text = "";

        try {
            if ("1".equals(item.type)) {

                // 出售
                float price = Float.valueOf(item.quotedPrice) / 10000;
                text = String.format("%.2f万元", price);
            } else {
                // 出租
                float price = Float.valueOf(item.quotedPrice);
                text = String.format("%.0f元/月", price);
            }
        } catch (Exception e) {
        }
        return text;
    }


    /**
     * Shows the whole rent as unit price times months followed by their product, e.g. quotedPrice
     * "3000" with rentMonth 12 reads "3000元*12个月=" and then the total. quotedPrice must be an
     * integer string; a decimal such as "3000.5" fails Integer.valueOf before anything is appended
     * and returns empty.
     */
    public static String getRentMoneyAll(House item, OneMoneyRentHouseDetail detail) {
        String text = "";

        try {

            // 出租
            int price = Integer.valueOf(item.quotedPrice);
            text = text + price + "元";
            text = text + "*";
            text = text + detail.rentMonth + "个月=";
            text = text + detail.rentMonth * price + "元";

        } catch (Exception e) {
        }
        return text;
    }


    /**
     * Trims the code before lookup, so " 1 " and "1" map to the same label; a null code, unknown
     * code or null item gives null.
     */
    public static String getPayType(House item) {
        try {
            String text = item.payType;

            if (text != null) {
                text = text.trim();
                return PAY_TYPES.get(text);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Each label is prefixed with " | ", so the result starts with that separator: labels a and b
     * give " | a | b". A null item or no labels gives empty.
     */
    public static String getTip1(House item) {
        // 特色标签
        if (item == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        String[] simpleLabels = item.getFeaturesLable();

        if (!EmptyUtil.isEmpty(simpleLabels) && simpleLabels.length > 0) {
            for (String str : simpleLabels) {
                sb.append(" | " + str);
            }
        }

        return sb.toString();
    }


    /**
     * Reads checkInTime as epoch milliseconds in a decimal string, unlike getTip2 which expects
     * yyyy-MM-dd text; a non-numeric value fails Long.valueOf and yields empty.
     */
    public static String getHouseListTip2(House item) {
        if (item == null) {
            return "";
        }
        try {
            String datetime = item.checkInTime;
            if (!EmptyUtil.isEmpty(datetime)) {
                datetime = datetime.trim();
                Date date = new Date(Long.valueOf(datetime));
                // The suffix after the date fields is kept as literal text, since SimpleDateFormat
                // only treats ASCII letters as pattern letters.
                DateFormat format = new SimpleDateFormat("yyyy.MM.dd可入住");
                return format.format(date);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /* 出租相关 */
    private static final String[] RENT_TYPE_2 = {"整租", "单间", "床位",};
    /**
     * Parallel to RENT_TYPE_2: the label at index i has server id RENT_TYPE_IDS_2[i], matching the
     * keys of RENTTYPE_TYPES.
     */
    private static final int[] RENT_TYPE_IDS_2 = {1, 2, 3};

    /**
     * Returns a copy so callers can alter the picker labels without touching the shared array.
     */
    public static final String[] getAllRentType2() {
        String[] values = new String[RENT_TYPE_2.length];
        System.arraycopy(RENT_TYPE_2, 0, values, 0, RENT_TYPE_2.length);
        return values;
    }

    /**
     * Maps picker indexes to server ids, e.g. indexes 0 and 2 give {1, 3}. Null or no arguments
     * give an empty array; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException and a
     * null element throws on unboxing, since nothing here catches.
     */
    public static final int[] getRentTypeIds2(Integer... rentTypeIndex) {
        int[] ids;
        if (rentTypeIndex == null || rentTypeIndex.length < 1) {
            ids = new int[0];
        } else {
            ids = new int[rentTypeIndex.length];
            for (int i = 0, size = rentTypeIndex.length; i < size; i++) {
                ids[i] = RENT_TYPE_IDS_2[rentTypeIndex[i]];
            }
        }
        return ids;
    }

    /* 装修相关 */
    private static final String[] RENOVATION_2 = {"无装修", "简装修", "精装修",};
    /**
     * Parallel to RENOVATION_2; ids 6, 2 and 4 are the RENOVATION_TYPES keys for the same labels.
     */
    private static final int[] RENOVATION_IDS_2 = {6, 2, 4};

    public static final String[] getAllRenovation2() {
        String[] values = new String[RENOVATION_2.length];
        System.arraycopy(RENOVATION_2, 0, values, 0, RENOVATION_2.length);
        return values;
    }

    /**
     * Same index-to-id mapping as getRentTypeIds2 over RENOVATION_IDS_2, e.g. indexes 0 and 2 give
     * {6, 4}; indexes must be within 0 to 2.
     */
    public static final int[] getRenovationIds2(Integer... index) {
        int[] ids;
        if (index == null || index.length < 1) {
            ids = new int[0];
        } else {
            ids = new int[index.length];
            for (int i = 0, size = index.length; i < size; i++) {
                ids[i] = RENOVATION_IDS_2[index[i]];
            }
        }
        return ids;
    }

    /**
     * Both branches parse text in yyyy-MM-dd form and re-render it with the dotted pattern and
     * suffix; text not in that form throws ParseException and yields empty. A blank value in the
     * chosen field also yields empty, with no fallback to the other field.
     */
    public static String getTip2(House item) {
        // 可入住时间
        if (item == null) {
            return "";
        }
        try {
            // When preRentTag is "1", preRentTime is used; otherwise checkInTime is used. A null
            // preRentTag also uses checkInTime.
            if ("1".equals(item.preRentTag)) {
                String datetime = item.preRentTime;
                if (!EmptyUtil.isEmpty(datetime)) {
                    datetime = datetime.trim();
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = format.parse(datetime);
                    format = new SimpleDateFormat("yyyy.MM.dd可入住");
                    return format.format(date);
                }
            } else {
                String datetime = item.checkInTime;
                if (!EmptyUtil.isEmpty(datetime)) {
                    datetime = datetime.trim();
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = format.parse(datetime);
                    format = new SimpleDateFormat("yyyy.MM.dd可入住");
                    return format.format(date);
                }
            }

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Combines the pay-type label and a rent-type label, joined by "-" and wrapped in parentheses:
     * payType "1" with rentType "2" gives "(押一付三-单间)". Only rent types "1" and "2" are labelled
     * here, so "3" contributes nothing; when neither part resolves the result is empty rather than
     * "()".
     */
    public static String getTip3(House item) {
        String text = null;
        try {
            String payType = item.payType;
            String rentType = null;
            if (payType != null) {
                payType = payType.trim();
                payType = PAY_TYPES.get(payType);
            }
            String rt = item.rentType;
            if ("1".equals(rt)) {
                rentType = "整租";
            } else if ("2".equals(rt)) {
                rentType = "单间";
            }

            if (payType != null || rentType != null) {
                if (payType == null) {
                    text = rentType;
                } else if (rentType == null) {
                    text = payType;
                } else {
                    text = payType + "-" + rentType;
                }
            }
        } catch (Exception e) {
        }
        return EmptyUtil.isEmpty(text) ? "" : "(" + text + ")";
    }

    /**
     * Passes all five counts to getDoorModel, so which parts appear depends on which fields parse
     * to positive numbers; getTip20 blanks kitchen and balcony beforehand to drop those parts.
     */
    public static String getTip4(House item) {
        // 几室几厅(哪个字段没有用哪个字段..)
        String text = "";
        try {
            String room = item.room;
            String hall = item.hall;
            String kitchen = item.kitchen;
            String health = item.toilet;
            String yangtai = item.balcony;

            text = getDoorModel(room, hall, kitchen, health, yangtai);
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Chooses layout text by property type: "4" looks houseType up in StoreUtil.STORE_TYPE, "5"
     * joins OfficeUtil's house-type and office-type labels with "-", and every other type falls
     * back to getTip4 after blanking fields on the item. A blank houseType gives a single space,
     * not an empty string, and an officeType that does not parse as an integer sends the office
     * case to the catch and returns empty.
     */
    public static String getTip20(House item) {
        // 几室几厅(哪个字段没有用哪个字段..)
        String text = "";
        try {

            if ("4".equals(item.propertyType)) {//商铺

                if (EmptyUtil.isEmpty(item.houseType)) {
                    text = " ";
                } else {
                    text = StoreUtil.STORE_TYPE.get(Integer.parseInt(item.houseType));
                }

            } else if ("5".equals(item.propertyType)) {//写字楼

                if (EmptyUtil.isEmpty(item.houseType)) {
                    text = " ";
                } else {
                    String houseType = OfficeUtil.OFFICE_HOUSE_TYPE.get(Integer.parseInt(item.houseType));

                    String offiType = OfficeUtil.OFFICE_TYPE.get(Integer.parseInt(item.officeType));
                    if (EmptyUtil.isEmpty(offiType)) {
                        text = houseType;
                    } else {
                        text = houseType + "-" + offiType;
                    }
                }

            } else if ("1".equals(item.rentType) || "3".equals(item.propertyType)) {//整租 或者为别墅
                // Whole rentals and villas (property type "3") drop both kitchen and balcony;
                // other items keep the kitchen. These writes stay on the passed object, so later
                // getTip4 or title calls on it also omit those parts.
                item.kitchen = "";
                item.balcony = "";
                text = getTip4(item);
            } else {
                item.balcony = "";
                text = getTip4(item);
            }

        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Appends each count only when it parses to a value above zero, in the fixed order rooms,
     * halls, kitchens, bathrooms, balconies. For "3","2","1","1","0" the result is "3室 2厅 1厨 1卫 "
     * with a trailing space, since only the balcony part has none. Blank, null or non-numeric
     * inputs become -1 through getAsInt and are skipped.
     */
    public static String getDoorModel(String room, String hall, String kitchen, String health, String yangtai) {

        String text = "";

        try {
            int iRoom = -1, iHall = -1, iKitchen = -1, iHealth = -1, iYangtai = -1;

            StringBuilder sb = new StringBuilder();

            iRoom = getAsInt(room);
            if (iRoom > 0) {
                sb.append(iRoom + "室 ");
            }
            iHall = getAsInt(hall);
            if (iHall > 0) {
                sb.append(iHall + "厅 ");
            }
            iKitchen = getAsInt(kitchen);
            if (iKitchen > 0) {
                sb.append(iKitchen + "厨 ");
            }
            iHealth = getAsInt(health);
            if (iHealth > 0) {
                sb.append(iHealth + "卫 ");
            }
            iYangtai = getAsInt(yangtai);
            if (iYangtai > 0) {
                sb.append(iYangtai + "阳台");
            }

            text = sb.toString();

        } catch (Exception e) {
        }

        return text;
    }

    /**
     * Trims before parsing; null, blank or non-numeric text, and decimals such as "2.5", return
     * -1, which callers treat as missing.
     */
    private static int getAsInt(String str) {
        int value = -1;
        try {
            value = Integer.valueOf(str.trim());
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Unlike getDoorModel, rooms and halls are always shown: a missing, negative or unparseable
     * count prints as 0, so null fields give "0室 0厅 ".
     */
    public static String getTip15(House item) {
        // 几室几厅
        String text = "";
        try {
            String room = item.room;
            String hall = item.hall;

            int iRoom = -1, iHall = -1;

            StringBuilder sb = new StringBuilder();

            iRoom = getAsInt(room);
            if (iRoom >= 0) {
                sb.append(iRoom + "室 ");
            } else {
                sb.append("0室 ");
            }
            iHall = getAsInt(hall);
            if (iHall >= 0) {
                sb.append(iHall + "厅 ");
            } else {
                sb.append("0厅 ");
            }

            text = sb.toString();

        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Trimmed renovation code looked up in RENOVATION_TYPES; an unknown code, null field or null
     * item leaves the result empty.
     */
    public static String getTip5(House item) {
        // 装修
        String text = "";
        try {
            String renovation = item.renovation;
            if (renovation != null) {
                renovation = renovation.trim();
                String str = RENOVATION_TYPES.get(renovation);
                if (str != null) {
                    text = str;
                }
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Same lookup pattern as getTip5 but on rentType against RENTTYPE_TYPES, so "3" is labelled
     * here although getTip3 ignores it.
     */
    public static String getTip11(House item) {
        // 出租类型
        String text = "";
        try {

            String renovation = item.rentType;
            if (renovation != null) {
                renovation = renovation.trim();
                String str = RENTTYPE_TYPES.get(renovation);
                if (str != null) {
                    text = str;
                }
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Uses buildingArea unless it is blank or exactly "0", then falls back to useArea with the
     * same test, e.g. buildingArea "" and useArea "45" give "45平米". A value such as "0.0" counts
     * as present and is shown. If buildingArea is missing and useArea is null, the call lands in
     * the catch and returns empty.
     */
    public static String getTip6(House item) {
        String text = "";
        try {
            String size = item.buildingArea;
            if (size != null) {
                size = size.trim();
            }
            if (EmptyUtil.isEmpty(size) || "0".equals(size)) {
                size = item.useArea;
                if (size != null) {
                    size = size.trim();
                }
                if (!size.isEmpty() && !("0".equals(size))) {
                    text = size + "平米";
                }
            } else {
                text = size + "平米";
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * 获得房源标题<br/>
     * 售价+出售/出租+区域+朝向+户型+面积+房源类型
     */
    public static String getHouseTitle(House item) {
        if (item == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            if (!EmptyUtil.isEmpty(item.quotedPrice)) {
                sb.append(item.quotedPrice + "元");
            }
            if (!EmptyUtil.isEmpty(item.type)) {
                // Only type "0" reads as a rental; every other non-blank type, including "1", is
                // labelled as a sale.
                if (item.type.equals("0")) {
                    sb.append("出租");
                } else {
                    sb.append("出售");
                }
            }
            // Location, layout and area segments are appended with "-" even when empty, so missing
            // data leaves consecutive dashes rather than skipping the segment.
            sb.append(getTip9(item) + "-");
            if (!EmptyUtil.isEmpty(item.orientation) && !item.orientation.equals("0")) {
                sb.append(ConstantValues.getOrientation(item.orientation));
                sb.append("-");
            }
            sb.append(getTip4(item) + "-");
            sb.append(getTip6(item) + "-");
            if (!EmptyUtil.isEmpty(item.houseType)) {
                // houseType is parsed as an integer here; a non-numeric value throws and the whole
                // title becomes empty through the catch.
                String houseType = ConstantValues.getpropertyTypeStr(Integer.parseInt(item.houseType));
                if (!houseType.equals("")) {
                    sb.append(houseType + "1套");
                } else {
                    sb.append("房屋1套");
                }
            }

            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Building type is skipped for villas (propertyType "3"); otherwise the trimmed code is looked
     * up and a miss becomes empty. item must be non-null, because the first check sits outside the
     * try.
     */
    public static String getTip7(House item) {
        // 板楼 塔楼 平房
        String text = "";
        if (!"3".equals(item.propertyType)) {
            try {
                String buildType = item.buildingType;
                if (buildType != null) {
                    buildType = buildType.trim();
                }
                text = BUILD_TYPES.get(buildType);
            } catch (Exception e) {
            }
            if (text == null) {
                text = "";
            }
        }
        return text;
    }

    /**
     * Only villas get a label, taken from VillaUtil.VILLA_FEATURE by integer houseType;
     * non-villas, unparseable codes and misses all give empty. As in getTip7, a null item throws
     * before the try.
     */
    public static String getHouseType(House item) {
        // 别墅类型
        String text = "";
        if ("3".equals(item.propertyType)) {
            try {
                String buildType = item.houseType;
                if (buildType != null) {
                    buildType = buildType.trim();
                }
                text = VillaUtil.VILLA_FEATURE.get(Integer.parseInt(buildType));
            } catch (Exception e) {
            }
            if (text == null) {
                text = "";
            }
        }
        return text;
    }

    /**
     * For a positive total the text is floor over total, e.g. floor "5" of "18" gives "5/18层".
     * Villas then replace that with the total alone ("共18层") or empty when there is no total. A
     * null propertyType throws after the first step, and the catch keeps whatever floor text was
     * already built.
     */
    public static String getTip8(House item) {
        // 第几层 共几层
        String text = "";
        try {

            String index = item.floar;
            Log.i("TAG------->", String.valueOf(index));
            String max = item.allFloar;
            int iIndex = -1;
            int iMax = -1;

            iIndex = getAsInt(index);
            iMax = getAsInt(max);
            if (iMax > 0) {
                if (iMax <= 0) {
                    text = "第" + iIndex + "层";
                } else {
                    text = iIndex + "/" + iMax + "层";
                }
            }
            if (item.propertyType.equals("3")) {
                if (iMax <= 0) {
                    text = "";
                } else {
                    text = "共" + iMax + "层";
                }
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Trims both names and joins them with "-"; if only one is present it is used alone, and if
     * neither is, the result is empty.
     */
    public static String getTip9(House item) {
        // 区县-板块名称
        String text = "";
        try {
            String districtName = item.districtName;
            if (districtName != null) {
                districtName = districtName.trim();
            }
            String businessName = item.businessName;
            if (businessName != null) {
                businessName = businessName.trim();
            }
            if (!EmptyUtil.isEmpty(districtName) || !EmptyUtil.isEmpty(businessName)) {
                if (EmptyUtil.isEmpty(districtName)) {
                    text = businessName;
                } else if (EmptyUtil.isEmpty(businessName)) {
                    text = districtName;
                } else {
                    text = districtName + "-" + businessName;
                }
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Same district and business join as getTip9, then the community name is appended after "-"
     * when present.
     */
    public static String getTip13(House item) {
        // 区县-板块名称
        String text = "";
        try {
            String districtName = item.districtName;
            if (districtName != null) {
                districtName = districtName.trim();
            }
            String businessName = item.businessName;
            if (businessName != null) {
                businessName = businessName.trim();
            }
            if (!EmptyUtil.isEmpty(districtName) || !EmptyUtil.isEmpty(businessName)) {
                if (EmptyUtil.isEmpty(districtName)) {
                    text = businessName;
                } else if (EmptyUtil.isEmpty(businessName)) {
                    text = districtName;
                } else {
                    text = districtName + "-" + businessName;
                }
            }
            //小区名称
            if (!EmptyUtil.isEmpty(item.villageName)) {
                text = text + "-" + item.villageName;
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Same as getTip9 but separated by " | "; getMyDemandSquare(House) prefixes this text.
     */
    public static String getTip12(House item) {
        // 区县 | 板块名称
        String text = "";
        try {
            String districtName = item.districtName;
            if (districtName != null) {
                districtName = districtName.trim();
            }
            String businessName = item.businessName;
            if (businessName != null) {
                businessName = businessName.trim();
            }
            if (!EmptyUtil.isEmpty(districtName) || !EmptyUtil.isEmpty(businessName)) {
                if (EmptyUtil.isEmpty(districtName)) {
                    text = businessName;
                } else if (EmptyUtil.isEmpty(businessName)) {
                    text = districtName;
                } else {
                    text = districtName + " | " + businessName;
                }
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Orientation code "0" is treated like a missing value; any other code goes to
     * ConstantValues.getOrientation.
     */
    public static String getTip10(House item) {
        // 朝向
        if (item == null) {
            return "";
        }
        if (!EmptyUtil.isEmpty(item.orientation) && !item.orientation.equals("0")) {
            return ConstantValues.getOrientation(item.orientation);
        }
        return "";
    }

    /**
     * Splits supportingFacilities on commas and keeps only codes found in FACILITIES, in input
     * order; pieces are not trimmed, so "1, 2" matches "1" but not " 2". A null field or null item
     * yields an empty list through the catch.
     */
    public static List<String> getFacilities(House item) {
        List<String> list = new ArrayList<String>();
        try {
            String str = item.supportingFacilities;

            String[] s = str.split(",");
            for (String f : s) {
                String t = FACILITIES.get(f);
                if (!EmptyUtil.isEmpty(t)) {
                    list.add(t);
                }
            }

        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 获取gps值 {lat, lng}
     */
    public static double[] getGps(House item) {
        // Stays null unless both lat and lng parse, so callers must check for null before using
        // the pair.
        double[] result = null;

        try {

            double lat = Double.valueOf(item.lat);
            double lng = Double.valueOf(item.lng);

            result = new double[]{lat, lng};

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Names of the house's features (its comma-separated feature ids looked up in FEATURES); a new
     * list that callers may add to.
     */
    public static List<String> getAllFeatures(House item) {
        List<String> list = new ArrayList<String>();
        if (item != null && !EmptyUtil.isEmpty(item.features)) {
            for (String id : item.features.split(",")) {
                // Trimming lets "55, 48" match both ids; unknown ids are dropped without notice.
                String name = FEATURES.get(id.trim());
                if (name != null) {
                    list.add(name);
                }
            }
        }
        return list;
    }

    /* 更多相关 start */

    private static final String[] FEATURE_NAMES_2 = {"学区房", "邻地铁", "公交线路"};
    /**
     * Ids for the labels in FEATURE_NAMES_2 by position; each appears as a key of FEATURES with
     * the same label.
     */
    private static final int[] FEATURE_IDS_2 = {55, 48, 61};

    public static final String[] getAllFeatures2() {
        String[] values = new String[FEATURE_NAMES_2.length];
        System.arraycopy(FEATURE_NAMES_2, 0, values, 0, FEATURE_NAMES_2.length);
        return values;
    }

    /**
     * Index i from the picker becomes FEATURE_IDS_2[featureIndex[i]], e.g. indexes 0 and 2 give
     * {55, 61}; null or empty input gives an empty array and an index past 2 throws.
     */
    public static final int[] getFeatureIds2(Integer... featureIndex) {
        int[] featureIds;
        if (featureIndex == null || featureIndex.length < 1) {
            featureIds = new int[0];
        } else {
            featureIds = new int[featureIndex.length];
            for (int i = 0, size = featureIds.length; i < size; i++) {
                featureIds[i] = FEATURE_IDS_2[featureIndex[i]];
            }
        }
        return featureIds;
    }

    private static final String[] FEATURE_NAMES_3 = {"底层沿街", "近地铁口", "大开间", "繁华地段", "可分隔两层", "独栋", "带车位", "学校周边",};
    /**
     * Positions line up with FEATURE_NAMES_3, e.g. index 5 is id 53; the ids are not in ascending
     * order, so always go by position.
     */
    private static final int[] FEATURE_IDS_3 = {23, 24, 30, 26, 28, 53, 27, 25};

    public static final String[] getAllFeatures3() {
        String[] values = new String[FEATURE_NAMES_3.length];
        System.arraycopy(FEATURE_NAMES_3, 0, values, 0, FEATURE_NAMES_3.length);
        return values;
    }

    /**
     * Same mapping as getFeatureIds2 over FEATURE_IDS_3, so valid indexes are 0 to 7.
     */
    public static final int[] getFeatureIds3(Integer... featureIndex) {
        int[] featureIds;
        if (featureIndex == null || featureIndex.length < 1) {
            featureIds = new int[0];
        } else {
            featureIds = new int[featureIndex.length];
            for (int i = 0, size = featureIds.length; i < size; i++) {
                featureIds[i] = FEATURE_IDS_3[featureIndex[i]];
            }
        }
        return featureIds;
    }

    private static final String[] FEATURE_NAMES_4 = {"可注册", "赠免租期", "交通便利", "中心商务区", "地标建筑", "知名物业", "繁华商圈", "创业首选", "独栋写字楼"};
    /**
     * Positions line up with FEATURE_NAMES_4; index 2 is id 1 and index 6 is id 40, so again only
     * position links a label to its id.
     */
    private static final int[] FEATURE_IDS_4 = {35, 36, 1, 37, 38, 39, 40, 41, 42};

    public static final String[] getAllFeatures4() {
        String[] values = new String[FEATURE_NAMES_4.length];
        System.arraycopy(FEATURE_NAMES_4, 0, values, 0, FEATURE_NAMES_4.length);
        return values;
    }

    /**
     * Same mapping over FEATURE_IDS_4, with valid indexes 0 to 8.
     */
    public static final int[] getFeatureIds4(Integer... featureIndex) {
        int[] featureIds;
        if (featureIndex == null || featureIndex.length < 1) {
            featureIds = new int[0];
        } else {
            featureIds = new int[featureIndex.length];
            for (int i = 0, size = featureIds.length; i < size; i++) {
                featureIds[i] = FEATURE_IDS_4[featureIndex[i]];
            }
        }
        return featureIds;
    }

    /* 更多相关 end */

    /**
     * 获得房源状态<br/>
     */
    public static String getStatus(House item) {
        // Only state "1" counts as listed; any other value, including null, reads as delisted,
        // while a null item returns null.
        String status = null;
        try {
            status = "1".equals(item.state) ? "已上架" : "已下架";
        } catch (Exception e) {
        }

        return status;
    }

    /**
     * 获得房源标题<br/>
     */
    public static String getMainHouseTitle(House item) {
        if (item == null) {
            return "";
        }
        // Rent type, community name, layout and area are added only when non-empty, each followed
        // by "-". The floor part is always appended: apartments (propertyType "2") show only the
        // total, others show floor over total.
        StringBuilder sb = new StringBuilder();
        try {
            if (!EmptyUtil.isEmpty(getTip11(item))) {
                sb.append(getTip11(item) + "-");
            }
            if (!EmptyUtil.isEmpty(item.villageName)) {
                sb.append(item.villageName + "-");
            }
            if (!EmptyUtil.isEmpty(getTip4(item))) {
                sb.append(getTip4(item) + "-");
            }
            if (!EmptyUtil.isEmpty(getTip6(item))) {
                sb.append(getTip6(item) + "-");
            }
            if ((!EmptyUtil.isEmpty(item.propertyType)) && (item.propertyType.equals("2"))) {
                sb.append("共" + item.allFloar + "层");
            } else {
                sb.append(item.floar + "/" + item.allFloar + "层");

            }

            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * 是否可以买断<br/>
     */
    public static boolean canBuyMainAds(House item) {
        // True only for property type "1" together with rent type "1"; a null item or null
        // propertyType ends in the catch and gives false.
        try {
            if (item.propertyType.equals("1") && item.rentType.equals("1")) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Same buildingArea-then-useArea choice as getTip6, but with an "m²" suffix instead of "平米".
     */
    public static String getArea(House item) {
        String text = "";
        try {
            String size = item.buildingArea;
            if (size != null) {
                size = size.trim();
            }
            if (EmptyUtil.isEmpty(size) || "0".equals(size)) {
                size = item.useArea;
                if (size != null) {
                    size = size.trim();
                }
                if (!size.isEmpty() && !("0".equals(size))) {
                    text = size + "m²";
                }
            } else {
                text = size + "m²";
            }
        } catch (Exception e) {
        }
        return text;
    }


    /**
     * 获得求租标题<br/>
     * 价格+求租类型+区县+板块+居室+房源类型+房源数
     */
    public static String getDemandTitle(Demand item) {

        // Price range: min "0" means no lower bound and max "0" no upper bound, so "0"/"3000"
        // gives "3000元以下", "2000"/"0" gives "2000元以上", and both "0" add nothing. Both fields must
        // be non-blank for any price text. Nothing here is caught, so a null item or non-numeric
        // propertyType throws to the caller.
        StringBuilder sb = new StringBuilder();

        if ((!EmptyUtil.isEmpty(item.priceMin)) && (!EmptyUtil.isEmpty(item.priceMax))) {

            if (!(item.priceMin.equals("0") && item.priceMax.equals("0"))) {

                if (item.priceMin.equals("0")) {
                    sb.append(item.priceMax + "元以下");
                } else if (item.priceMax.equals("0")) {
                    sb.append(item.priceMin + "元以上");
                } else {
                    sb.append(item.priceMin + "-" + item.priceMax + "元/月");
                }
            }

        }

        if (!EmptyUtil.isEmpty(item.type)) {
            sb.append(ConstantValues.getdemandTypeStr(item.type));
        }

        if (!EmptyUtil.isEmpty(item.districtName)) {
            sb.append(item.districtName + "-");
        }
        if (!EmptyUtil.isEmpty(item.businessName)) {
            sb.append(item.businessName + "-");
        }

        if (!EmptyUtil.isEmpty(item.room)) {

            if (!item.room.equals("0")) {
                sb.append(item.room + "居-");
            }

        }

        if (!EmptyUtil.isEmpty(item.propertyType)) {

            sb.append(ConstantValues.getpropertyTypeStr(Integer.parseInt(item.propertyType)));
        }

        sb.append("1套");


        return sb.toString();
    }

    /**
     * 获得预约房源标题<br/>
     */
    public static String getSubscribeHouseTitle(House item) {
        if (item == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            // Like getHouseTitle without the price, sale or rent and property segments; the area
            // ends the title with no trailing dash.
            sb.append(getTip9(item) + "-");
            if (!EmptyUtil.isEmpty(item.orientation) && !item.orientation.equals("0")) {
                sb.append(ConstantValues.getOrientation(item.orientation));
                sb.append("-");
            }
            sb.append(getTip4(item) + "-");
            sb.append(getTip6(item));

            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMyDemandSquare(House item) {
        // Prefixes the getTip12 district and business text with a label; with no location it is
        // the label alone.
        String square = "区域：" + getTip12(item);
        return square;
    }

    public static String getMyDemandHouseInfo(Demand demand) {
        String result = "";

        // Branch order matters: office, shop and villa are decided by propertyType before rentType
        // is consulted, so a whole-rent office still gets the office format. The residential
        // branches also parse propertyType, so it must be numeric there; a demand matching no
        // branch returns empty.
        if ("5".equals(demand.propertyType)) {// 写字楼
            result = "<b>" + ConstantValues.getpropertyTypeStr(Integer.parseInt(demand.propertyType)) + "</b>/" + demand.getAreaStr()
                    + "/" + demand.getHuXingStr() + "/" + ("0".equals(demand.useForOffice) ? "不可注册公司" : "可注册公司");
        } else if ("4".equals(demand.propertyType)) {// 商铺
            result = "<b>" + ConstantValues.getpropertyTypeStr(Integer.parseInt(demand.propertyType)) + "</b>/" + demand.getAreaStr()
                    + "/" + demand.getHuXingStr();
        } else if ("3".equals(demand.propertyType)) { // 别墅
            result = "<b>" + ConstantValues.getpropertyTypeStr(Integer.parseInt(demand.propertyType)) + "</b>/" + demand.getHuXingStr()
                    + "/" + demand.getFloorStr() + "/" + ConstantValues.getHouseType(demand.houseType);
        } else if ("1".equals(demand.rentType)) {// 整租 住宅、公寓
            result = "<b>整租</b>/" + ConstantValues.getpropertyTypeStr(Integer.parseInt(demand.propertyType)) + "/" + demand.getHuXingStr();
        } else if ("2".equals(demand.rentType)) { // 单间 住宅、公寓
            result = "<b>合租</b>/" + ConstantValues.getpropertyTypeStr(Integer.parseInt(demand.propertyType)) + "/"
                    + ConstantValues.getHouseType(demand.houseType) + "/" + demand.getHuXingStr();
        }
        // Removes every "/不限" segment, so a part whose helper returns that value disappears
        // together with its separator.
        return result.replace("/不限", "");
    }

    /**
     * 获得我的求租标题<br/>
     */
    public static String getMyDemandTitle(Demand details) {
        // Any failure, such as a null or non-numeric propertyType, prints the stack trace and
        // returns empty.
        try {

            StringBuffer sb = new StringBuffer();


            sb.append("求租" + ConstantValues.getpropertyTypeStr(Integer.parseInt(details.propertyType)) + "一套");

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获得区县和板块
     */
    public static String getMyDemandSquare(Demand item) {
        // 区县 | 板块名称
        String text = "";
        // Same trimming and " | " join as getTip12, applied to a Demand's district and business
        // names.
        try {
            String districtName = item.districtName;
            if (districtName != null) {
                districtName = districtName.trim();
            }
            String businessName = item.businessName;
            if (businessName != null) {
                businessName = businessName.trim();
            }
            if (!EmptyUtil.isEmpty(districtName) || !EmptyUtil.isEmpty(businessName)) {
                if (EmptyUtil.isEmpty(districtName)) {
                    text = businessName;
                } else if (EmptyUtil.isEmpty(businessName)) {
                    text = districtName;
                } else {
                    text = districtName + " | " + businessName;
                }
            }
        } catch (Exception e) {
        }
        return text;
    }

    public static String getSubwayInfo(Demand demand) {
        String result = "";
        // Returns empty when there is no line name; otherwise the line name and trafficName are
        // joined by " - ".
        if (!EmptyUtil.isEmpty(demand.subwayLineName)) {
            result = demand.subwayLineName + " - " + demand.trafficName;
        }
        return result;
    }

    /**
     * Opens the list screen for a property-type code: "1" and "2" share one activity, with is_rent
     * true only for "2"; "3", "4" and "5" have their own, and any other number falls to the office
     * list. The code must parse as an integer, since a NumberFormatException is not caught.
     */
    public static void toHouseList(Context context, String houseTypt) {
        Intent intent;
        switch (Integer.parseInt(houseTypt)) {
            case 1:
            case 2:
                intent = new Intent(context, NewHouseListActivity.class);
                intent.putExtra("is_rent", Integer.parseInt(houseTypt) == 2);
                break;
            case 3:
                intent = new Intent(context, NewHouseVillaListActivity.class);
                break;
            case 4:
                intent = new Intent(context, NewHouseShopListActivity.class);
                break;
            case 5:
                intent = new Intent(context, NewHouseOfficeListActivity.class);
                break;
            default:
                intent = new Intent(context, NewHouseOfficeListActivity.class);
                break;
        }
        context.startActivity(intent);

    }


    /**
     * Converts a numeric property type to the uppercase code for that category; 1 and any unlisted
     * value give an empty string.
     */
    public static String getHouseType(int houseType) {
        String result = "";
        switch (houseType) {
            case 2:// 住宅
                result = "HOUSE";
                break;
            case 3:// 别墅
                result = "VILLADOM";
                break;
            case 4:// 商铺
                result = "SHOP";
                break;
            case 5:// 写字楼
                result = "OFFICEBUILDING";
                break;
        }
        return result;
    }

    /**
     * 房源详情 附加字段信息
     */
    public static String getHouseDetailValue(House house) {

        // Collects renovation, pay type, floor, total floors, feature labels and viewing time as a
        // comma list, skipping blank fields and code "0". For renovation "4", payType "1", floor
        // "3" and allFloar "6" the text begins "精装修,押一付三,第3层,共6层". house must be non-null, as
        // nothing is caught.
        String strm = "";

        //装修信息
        if (!EmptyUtil.isEmpty(house.renovation)) {
            if (!"0".equals(house.renovation)) {
                strm = strm + getTip5(house) + ",";
            }
        }

        //付款方式
        String payType = getPayType(house);

        if (!EmptyUtil.isEmpty(house.payType)) {
            if (!"0".equals(house.payType)) {
                strm = strm + payType + ",";
            }
        }

        //第几层
        if (!EmptyUtil.isEmpty(house.floar)) {

            if (!"0".equals(house.floar)) {
                strm = strm + "第" + house.floar + "层,";
            }

        }

        //共几层
        if (!EmptyUtil.isEmpty(house.allFloar)) {

            if (!"0".equals(house.allFloar)) {
                strm = strm + "共" + house.allFloar + "层,";
            }

        }
        //房屋特色标签
        if (!EmptyUtil.isEmpty(house.features)) {
            // Feature labels come from AllRentUtil's list for these ids, in the order it returns
            // them.
            List<SimpleLable> s = AllRentUtil.getLableList(house.features, AllRentUtil.ALL_RENT_FEATURE);
            if (s.size() > 0) {
                for (int i = 0; i < s.size(); i++) {
                    strm = strm + s.get(i).labelName + ",";
                }
            }
        }

        //看房时间

        if (!EmptyUtil.isEmpty(house.lookHouseDate)) {
            strm = strm + house.lookHouseDate + ",";
        }

        // Every part ends with a comma, so only the last one needs removing; an empty result stays
        // empty.
        if (strm.endsWith(",")) {
            strm = strm.substring(0, strm.length() - 1);
        }

        return strm;
    }

    /**
     * 获取租房详情房屋的propertyType
     */
    public static String getRentType(House house) {

        // Blank and unknown codes both default to the residence label; a non-numeric code is not
        // caught and throws NumberFormatException.
        String renttype = house.propertyType;


        if (EmptyUtil.isEmpty(renttype)) {
            renttype = "住宅";
        } else {

            switch (Integer.parseInt(renttype)) {

                case 1:
                    renttype = "住宅";
                    break;

                case 2:
                    renttype = "公寓";
                    break;

                case 3:
                    renttype = "别墅";
                    break;

                case 4:
                    renttype = "商铺";
                    break;

                case 5:
                    renttype = "写字楼";
                    break;
                default:

                    renttype = "住宅";
                    break;
            }

        }

        return renttype;
    }

    /**
     * 比较时间差，按 createTime - updateTime 计算，返回“x前”的描述
     */
    public static String getDateDiff(long createTime, long updateTime) {

        // A month is taken as 30 days and the largest unit with a count of at least one wins. A
        // diff of 10 days (864,000,000 ms) gives 0 months but 1 week, so "1周前"; 40 days gives
        // "1个月前". Counts are truncated, so 13 days still reads as 1 week. A negative diff, or
        // anything under a minute, gives "刚刚".
        String result = "";
        long diff = 0; // 时间差
        long milliSec = 1000; // 毫秒
        long minute = milliSec * 60; // 分钟 60000毫秒
        long hour = minute * 60; // 小时 3600 000毫秒
        long day = hour * 24; // 天 86 400 000毫秒
        long month = day * 30; // 月 2 592 000 000毫秒

        diff = createTime - updateTime;
        if (diff < 0) { // 时间差为负
            result = "刚刚";
        } else {
            long monthC = diff / month;
            long weekC = diff / (7 * day);
            long dayC = diff / day;
            long hourC = diff / hour;
            long minC = diff / minute;
            if (monthC >= 1) { // 相差至少1个月
                result = monthC + "个月前";
            } else if (weekC >= 1) {
                result = weekC + "周前";
            } else if (dayC >= 1) {
                result = dayC + "天前";
            } else if (hourC >= 1) {
                result = hourC + "个小时前";
            } else if (minC >= 1) {
                result = minC + "分钟前";
            } else {
                result = "刚刚";
            }
        }
        return result;
    }


}
