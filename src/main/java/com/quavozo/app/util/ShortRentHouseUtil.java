/*
 * Holds fixed code-to-label tables for short-rent listings and converts between three forms:
 * integer keys, display labels, and comma-separated key strings. Each table is a TreeMap, so the
 * getXList methods return labels in ascending key order, and the matching getXKey methods search
 * back from a picked label to its key. getLableList and getHash2List turn a key string or a whole
 * table into SimpleLable lists, and getTypeValueStr and getTypeValue join such lists back into
 * comma strings. The last three methods build display text for a ShortRentHouse from its rent
 * type, house type and room fields.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.entity.ShortRentHouse;
import com.quavozo.app.api.impl.entity.SimpleLable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import support.vx.util.EmptyUtil;

public class ShortRentHouseUtil {
    //证件类型常量
    // 用TreeMap来保证数据有序性
    public static final TreeMap<Integer, String> SHORT_RENT_CARD_TYPE = new TreeMap<Integer, String>();
    static {
        // Keys run in sequence from 1, so in getCardTypeList the label at index i has key i + 1;
        // for example, index 2 is key 3.
        SHORT_RENT_CARD_TYPE.put(1, "身份证");
        SHORT_RENT_CARD_TYPE.put(2, "军人证");
        SHORT_RENT_CARD_TYPE.put(3, "护照");
    }
    //房源类型
    public static final TreeMap<String, String> SHORT_RENT_HOUSE_TYPE = new TreeMap<String, String>();
    static {
        // Keys here are strings, not integers, so this table is read only through
        // get(house.houseType) in getHouseMore and has no list or key-lookup method.
        SHORT_RENT_HOUSE_TYPE.put("1", "住宅");
        SHORT_RENT_HOUSE_TYPE.put("2", "四合院");
        SHORT_RENT_HOUSE_TYPE.put("3", "民宿");
        SHORT_RENT_HOUSE_TYPE.put("4", "别墅");
        SHORT_RENT_HOUSE_TYPE.put("5", "公寓");
        SHORT_RENT_HOUSE_TYPE.put("6", "酒店式公寓");
        SHORT_RENT_HOUSE_TYPE.put("7", "农家乐");
    }

    //性别常量
    public static final TreeMap<Integer, String> SHORT_RENT_SEX = new TreeMap<Integer, String>();
    static {
        SHORT_RENT_SEX.put(1, "男");
        SHORT_RENT_SEX.put(2, "女");
    }
    //卧室数量
    public static final TreeMap<Integer, String> SHORT_RENT_BED_ROOM = new TreeMap<Integer, String>();
    static {
        // Each label is just its key written out, so getBedRoomKey("7") returns 7 and anything
        // outside "1" to "20" returns -1.
        SHORT_RENT_BED_ROOM.put(1, "1");
        SHORT_RENT_BED_ROOM.put(2, "2");
        SHORT_RENT_BED_ROOM.put(3, "3");
        SHORT_RENT_BED_ROOM.put(4, "4");
        SHORT_RENT_BED_ROOM.put(5, "5");
        SHORT_RENT_BED_ROOM.put(6, "6");
        SHORT_RENT_BED_ROOM.put(7, "7");
        SHORT_RENT_BED_ROOM.put(8, "8");
        SHORT_RENT_BED_ROOM.put(9, "9");
        SHORT_RENT_BED_ROOM.put(10, "10");
        SHORT_RENT_BED_ROOM.put(11, "11");
        SHORT_RENT_BED_ROOM.put(12, "12");
        SHORT_RENT_BED_ROOM.put(13, "13");
        SHORT_RENT_BED_ROOM.put(14, "14");
        SHORT_RENT_BED_ROOM.put(15, "15");
        SHORT_RENT_BED_ROOM.put(16, "16");
        SHORT_RENT_BED_ROOM.put(17, "17");
        SHORT_RENT_BED_ROOM.put(18, "18");
        SHORT_RENT_BED_ROOM.put(19, "19");
        SHORT_RENT_BED_ROOM.put(20, "20");
    }
    //可住人数
    public static final TreeMap<Integer, String> SHORT_RENT_PERSON_NUM = new TreeMap<Integer, String>();
    static {
        SHORT_RENT_PERSON_NUM.put(1, "1");
        SHORT_RENT_PERSON_NUM.put(2, "2");
        SHORT_RENT_PERSON_NUM.put(3, "3");
        SHORT_RENT_PERSON_NUM.put(4, "4");
        SHORT_RENT_PERSON_NUM.put(5, "5");
        SHORT_RENT_PERSON_NUM.put(6, "6");
        SHORT_RENT_PERSON_NUM.put(7, "7");
        SHORT_RENT_PERSON_NUM.put(8, "8");
        SHORT_RENT_PERSON_NUM.put(9, "9");
        SHORT_RENT_PERSON_NUM.put(10, "10");
        SHORT_RENT_PERSON_NUM.put(11, "11");
        SHORT_RENT_PERSON_NUM.put(12, "12");
        SHORT_RENT_PERSON_NUM.put(13, "13");
        SHORT_RENT_PERSON_NUM.put(14, "14");
        SHORT_RENT_PERSON_NUM.put(15, "15");
        // The top label is "16+" rather than "16", so getPersonNumKey("16+") returns 16 while
        // getPersonNumKey("16") returns -1.
        SHORT_RENT_PERSON_NUM.put(16, "16+");
    }
    //房源特色
    public static final TreeMap<Integer, String> SHORT_RENT_FEATURE = new TreeMap<Integer, String>();
    static {
        // Keys are not contiguous, so a label's list position is not its key minus one;
        // getLableList("55,88", this table) yields labels with ids "55" and "88".
        SHORT_RENT_FEATURE.put(48, "城市中心");
        SHORT_RENT_FEATURE.put(55, "名校附近");
        SHORT_RENT_FEATURE.put(61, "景区游玩");
        SHORT_RENT_FEATURE.put(88, "修身养性");
    }

    /**
     * Thirty entries, keys 1 to 30, each labelled with its own number.
     */
    public static final TreeMap<Integer, String> SHORT_RENT_SELECT_DAY1 = new TreeMap<Integer, String>();
    static {
        SHORT_RENT_SELECT_DAY1.put(1, "1");
        SHORT_RENT_SELECT_DAY1.put(2, "2");
        SHORT_RENT_SELECT_DAY1.put(3, "3");
        SHORT_RENT_SELECT_DAY1.put(4, "4");
        SHORT_RENT_SELECT_DAY1.put(5, "5");
        SHORT_RENT_SELECT_DAY1.put(6, "6");
        SHORT_RENT_SELECT_DAY1.put(7, "7");
        SHORT_RENT_SELECT_DAY1.put(8, "8");
        SHORT_RENT_SELECT_DAY1.put(9, "9");
        SHORT_RENT_SELECT_DAY1.put(10, "10");
        SHORT_RENT_SELECT_DAY1.put(11, "11");
        SHORT_RENT_SELECT_DAY1.put(12, "12");
        SHORT_RENT_SELECT_DAY1.put(13, "13");
        SHORT_RENT_SELECT_DAY1.put(14, "14");
        SHORT_RENT_SELECT_DAY1.put(15, "15");
        SHORT_RENT_SELECT_DAY1.put(16, "16");
        SHORT_RENT_SELECT_DAY1.put(17, "17");
        SHORT_RENT_SELECT_DAY1.put(18, "18");
        SHORT_RENT_SELECT_DAY1.put(19, "19");
        SHORT_RENT_SELECT_DAY1.put(20, "20");
        SHORT_RENT_SELECT_DAY1.put(21, "21");
        SHORT_RENT_SELECT_DAY1.put(22, "22");
        SHORT_RENT_SELECT_DAY1.put(23, "23");
        SHORT_RENT_SELECT_DAY1.put(24, "24");
        SHORT_RENT_SELECT_DAY1.put(25, "25");
        SHORT_RENT_SELECT_DAY1.put(26, "26");
        SHORT_RENT_SELECT_DAY1.put(27, "27");
        SHORT_RENT_SELECT_DAY1.put(28, "28");
        SHORT_RENT_SELECT_DAY1.put(29, "29");
        SHORT_RENT_SELECT_DAY1.put(30, "30");
    }
    //选择入住天数
    public static final TreeMap<Integer, String> SHORT_RENT_SELECT_DAY2 = new TreeMap<Integer, String>();
    static {
        SHORT_RENT_SELECT_DAY2.put(1, "1");
        SHORT_RENT_SELECT_DAY2.put(2, "2");
        SHORT_RENT_SELECT_DAY2.put(3, "3");
    }
    //房源配套设施
    public static final TreeMap<Integer, String> SHORT_RENT_SUPPORTING = new TreeMap<Integer, String>();
    static {
        SHORT_RENT_SUPPORTING.put(1, "无线网络");
        SHORT_RENT_SUPPORTING.put(2, "厨房");
        SHORT_RENT_SUPPORTING.put(3, "游泳池");
        SHORT_RENT_SUPPORTING.put(4, "24小时随时入住");
        SHORT_RENT_SUPPORTING.put(5, "电梯");
        SHORT_RENT_SUPPORTING.put(6, "有线电视");
        SHORT_RENT_SUPPORTING.put(7, "允许吸烟");
        SHORT_RENT_SUPPORTING.put(8, "空调");
        SHORT_RENT_SUPPORTING.put(9, "健身房");
        SHORT_RENT_SUPPORTING.put(10, "卧室门装锁");
        SHORT_RENT_SUPPORTING.put(11, "早餐");
        SHORT_RENT_SUPPORTING.put(12, "洗衣机");
        SHORT_RENT_SUPPORTING.put(13, "熨斗");
        SHORT_RENT_SUPPORTING.put(14, "生活必需品");
        SHORT_RENT_SUPPORTING.put(15, "热水浴缸");
        SHORT_RENT_SUPPORTING.put(16, "房东接送");
        SHORT_RENT_SUPPORTING.put(17, "允许携带宠物");
        SHORT_RENT_SUPPORTING.put(18, "内部提供免费停车");
        SHORT_RENT_SUPPORTING.put(19, "欢迎家庭/携带孩子入住");
    }

    /**
     * Returns a new list on each call, so callers can change it without touching the table.
     */
    public static ArrayList<String> getCardTypeList() {
        return new ArrayList<String>(SHORT_RENT_CARD_TYPE.values());
    }

    public static ArrayList<String> getSexList() {
        return new ArrayList<String>(SHORT_RENT_SEX.values());
    }

    /**
     * Scans the entries in key order and compares each label with value using equals; labels are
     * unique, so at most one matches. Null or unknown input returns -1, and getCardTypeKey("护照")
     * returns 3.
     */
    public static int getCardTypeKey(String value) {
        for (Map.Entry<Integer, String> entry : SHORT_RENT_CARD_TYPE.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public static ArrayList<String> getBedRoomList() {
        return new ArrayList<String>(SHORT_RENT_BED_ROOM.values());
    }

    public static int getBedRoomKey(String value) {
        for (Map.Entry<Integer, String> entry : SHORT_RENT_BED_ROOM.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public static ArrayList<String> getPersonNumList() {
        return new ArrayList<String>(SHORT_RENT_PERSON_NUM.values());
    }

    public static int getPersonNumKey(String value) {
        for (Map.Entry<Integer, String> entry : SHORT_RENT_PERSON_NUM.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public static ArrayList<String> getSelectDay1List() {
        return new ArrayList<String>(SHORT_RENT_SELECT_DAY1.values());
    }

    public static int getSelectDay1Key(String value) {
        for (Map.Entry<Integer, String> entry : SHORT_RENT_SELECT_DAY1.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }


    public static ArrayList<String> getSelectDay2List() {
        return new ArrayList<String>(SHORT_RENT_SELECT_DAY2.values());
    }

    public static int getSelectDay2Key(String value) {
        for (Map.Entry<Integer, String> entry : SHORT_RENT_SELECT_DAY2.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }
    public static ArrayList<String> getSupportingList() {
        return new ArrayList<String>(SHORT_RENT_SUPPORTING.values());
    }

    public static int getSupporting2Key(String value) {
        for (Map.Entry<Integer, String> entry : SHORT_RENT_SUPPORTING.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Parses selectStr as comma-separated integer keys and keeps, in input order, only the keys
     * present in data. The label name comes from the table. With SHORT_RENT_SUPPORTING and
     * "2,5,99" the result is (2, 厨房) and (5, 电梯), and 99 is dropped. Empty input gives an empty
     * list.
     */
    public static List<SimpleLable> getLableList(String selectStr, TreeMap<Integer, String> data) {
        List<SimpleLable> resultList = new ArrayList<SimpleLable>();

        if (!EmptyUtil.isEmpty(selectStr)) {
            String[] split = selectStr.split(",");
            // A token that is not an integer throws inside the loop, which ends the loop there:
            // labels built from earlier tokens are returned, later tokens are lost, and the stack
            // trace is printed.
            try {
                for (String key : split) {
                    int keyValue = Integer.parseInt(key);
                    if (data.containsKey(keyValue)) {
                        SimpleLable lable = new SimpleLable();
                        // The raw token is stored, so "05" gives labelId "05" while matching key
                        // 5.
                        lable.labelId = key;
                        lable.labelName = data.get(keyValue);
                        resultList.add(lable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultList;
    }

    /**
     * 将用户选择的类型返回成labelId
     * @param data 选择类型
     */
    public static String getTypeValueStr(List<SimpleLable> data) {
        // Joins labelIds with commas, the inverse of getLableList: ids "2" and "5" give "2,5", and
        // an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (SimpleLable s : data) {
            sb.append(s.labelId).append(",");
        }
        // Removes the one trailing comma added after the last element; the guard skips this for an
        // empty list.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String getTypeValue(List<SimpleLable> data) {
        // Same join as getTypeValueStr, but over labelName, so it yields display text rather than
        // the stored key string.
        StringBuilder sb = new StringBuilder();
        for (SimpleLable s : data) {
            sb.append(s.labelName).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
    /**
     * Joins the map's values, not its keys, in the HashMap's iteration order, which HashMap does
     * not tie to insertion or key order.
     */
    public static String getTypeValueStr(HashMap<Integer, String> mapData) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String> entry : mapData.entrySet()) {
            sb.append(entry.getValue()).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Turns a whole table into SimpleLable entries in ascending key order, with the key as labelId
     * text; SHORT_RENT_SEX gives ids "1" and "2". An empty table gives an empty list.
     */
    public static List<SimpleLable> getHash2List(TreeMap<Integer, String> data) {
        List<SimpleLable> resultList = new ArrayList<SimpleLable>();

        if (!EmptyUtil.isEmpty(data)) {
            for (int key : data.keySet()) {
                SimpleLable lable = new SimpleLable();
                lable.labelId = key + "";
                lable.labelName = data.get(key);
                resultList.add(lable);
            }
        }
        return resultList;
    }

    /**
     * Maps a comma string of keys to a comma string of labels and skips unknown keys. Empty
     * selectStr returns null, but a non-empty string with no known keys returns "", so callers see
     * two different empty results. Parsing is not inside a try, so a non-numeric token throws
     * NumberFormatException to the caller.
     */
    public static String getSelectValueStr(HashMap<Integer, String> data, String selectStr) {
        if (EmptyUtil.isEmpty(selectStr)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String[] split = selectStr.split(",");
        for (String keyStr : split) {
            int key = Integer.parseInt(keyStr);
            if (data.containsKey(key)) {
                sb.append(data.get(key)).append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 短租房源更多信息
     */
    public static String getHouseMore(ShortRentHouse house) {
        // Joins the rent type, an optional house type, the rooms and the capacity with "-". For
        // example, rentType "1", houseType "3", room 2 and peopleNumber 4 give "整套出租-民宿-2居-可住4人".
        StringBuffer buffer = new StringBuffer();
        //类型
        buffer.append(getRentType(house));

        //房源类型
        String houseType = ShortRentHouseUtil.SHORT_RENT_HOUSE_TYPE.get(house.houseType);
        // A house type code not in SHORT_RENT_HOUSE_TYPE is left out along with its dash, while
        // rooms and capacity are appended in every case.
        if (!EmptyUtil.isEmpty(houseType)) {
            buffer.append("-" + houseType);
        }
        buffer.append("-" + house.room + "居");
        buffer.append("-可住" + house.peopleNumber + "人");
        return buffer.toString();
    }

    /**
     * 短租房源房型。整套出租，独立单间，合租房间
     */
    public static String getRentType(ShortRentHouse house) {
        StringBuffer buffer = new StringBuffer();
        // Putting the constant first means a null rentType reaches the last branch, so every value
        // other than "1" or "2" gets the shared-room label.
        if ("1".equals(house.rentType)) {
            buffer.append("整套出租");
        } else if ("2".equals(house.rentType)) {
            buffer.append("独立单间");
        } else {
            buffer.append("合租房间");
        }
        return buffer.toString();
    }

    /**
     * 几室几厅
     */
    public static String getDoorModel(ShortRentHouse house) {
        // Passes the five room counts straight to HouseUtil, which decides the format.
        return HouseUtil.getDoorModel(house.room, house.hall, house.kitchen, house.toilet, house.balcony);
    }

}
