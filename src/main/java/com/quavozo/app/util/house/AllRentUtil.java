/*
 * Maps integer codes to display labels for whole-rent features, facilities and payment ways. The
 * static helpers convert between comma-separated code strings, SimpleLable lists and label text.
 * Because the tables are TreeMaps, every list or string built from iterating them comes out in
 * ascending key order, not in the order the entries were put in.
 */
package com.quavozo.app.util.house;

import com.quavozo.app.api.impl.entity.SimpleLable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import support.vx.util.EmptyUtil;

public class AllRentUtil {
    //整租特色
    public static final TreeMap<Integer, String> ALL_RENT_FEATURE = new TreeMap<>();
    static {
        ALL_RENT_FEATURE.put(48, "临地铁");
        ALL_RENT_FEATURE.put(55, "学区房");
        ALL_RENT_FEATURE.put(61, "公交线路");
    }

    //整租配套设施
    public static final TreeMap<Integer, String> ALL_RENT_FACILITIES = new TreeMap<>();
    static {
        ALL_RENT_FACILITIES.put(2, "家电齐全");
        ALL_RENT_FACILITIES.put(3, "可上网");
        ALL_RENT_FACILITIES.put(4, "可做饭");
        ALL_RENT_FACILITIES.put(5, "可洗澡");
        ALL_RENT_FACILITIES.put(6, "空调房");
        ALL_RENT_FACILITIES.put(7, "电视");
        ALL_RENT_FACILITIES.put(8, "有暖气");
        ALL_RENT_FACILITIES.put(9, "有车位");
        ALL_RENT_FACILITIES.put(20, "衣柜");
        ALL_RENT_FACILITIES.put(21, "冰箱");
        ALL_RENT_FACILITIES.put(22, "洗衣机");
        ALL_RENT_FACILITIES.put(23, "微波炉");
    }

    //租赁方式
    public static final TreeMap<Integer, String> ALL_RENT_PAY_WAY = new TreeMap<>();

    static {
        // The codes are put in out of order, but the TreeMap sorts them, so iteration yields
        // 押一付三(1), 押二付二(2), 半年付(3), 年付(4), 押一付一(5) and so on.
        ALL_RENT_PAY_WAY.put(1, "押一付三");
        ALL_RENT_PAY_WAY.put(5, "押一付一");
        ALL_RENT_PAY_WAY.put(6, "押一付二");
        ALL_RENT_PAY_WAY.put(7, "押二付一");
        ALL_RENT_PAY_WAY.put(2, "押二付二");
        ALL_RENT_PAY_WAY.put(8, "押二付三");
        ALL_RENT_PAY_WAY.put(9, "押三付一");
        ALL_RENT_PAY_WAY.put(10, "押三付三");

        ALL_RENT_PAY_WAY.put(3, "半年付");
        ALL_RENT_PAY_WAY.put(4, "年付");
        ALL_RENT_PAY_WAY.put(11, "支付方式面议");
    }

    /**
     * 获取整租的租赁方式list
     */
    public static ArrayList<String> getAllRentPayWayList() {
        // The list index is not the code, since index 1 holds the label for key 2, so
        // getAllRentPayWayKey is needed to map a chosen label back.
        return new ArrayList<>(ALL_RENT_PAY_WAY.values());
    }

    /**
     * 获取整租的租赁 key值
     */
    public static int getAllRentPayWayKey(String value) {
        // Returns -1 when no label equals value, which includes a null value.
        int key = -1;
        for (Map.Entry<Integer, String> typeEntry : ALL_RENT_PAY_WAY.entrySet()) {
            if (typeEntry.getValue().equals(value)) {
                key = typeEntry.getKey();
                break;
            }
        }
        return key;
    }

    /**
     * 获取Label List
     */
    public static List<SimpleLable> getLableList(String str, TreeMap<Integer, String> data) {

        List<SimpleLable> resultList = new ArrayList<>();
        // Null or empty input gives an empty list.
        if (!EmptyUtil.isEmpty(str)) {
            String[] split = str.split(",");
            // Parsing stops at the first non-numeric part, and labels already collected are kept,
            // so "48,x,55" yields only 临地铁. Codes absent from data are skipped, and repeated codes
            // yield repeated labels.
            try {

                for (String s : split) {
                    int key = Integer.parseInt(s);
                    if (data.containsKey(key)) {
                        SimpleLable lable = new SimpleLable();
                        // labelId keeps the original substring, so the ids match the input text.
                        lable.labelId = s;
                        lable.labelName = data.get(key);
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
     * Joins the labelIds with commas and drops the trailing one, so ids "2" and "3" give "2,3" and
     * an empty list gives "".
     */
    public static String getTypeValueStr(List<SimpleLable> data) {

        StringBuilder sb = new StringBuilder();
        for (SimpleLable s : data) {
            sb.append(s.labelId).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Joins the values, not the keys, in HashMap iteration order, which is not the order the
     * entries were added.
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
     * Each key becomes a decimal-string labelId, in ascending key order. An input that EmptyUtil
     * reports as empty gives an empty list.
     */
    public static List<SimpleLable> getHash2List(TreeMap<Integer, String> data) {
        List<SimpleLable> resultList = new ArrayList<>();
        if (!EmptyUtil.isEmpty(data)) {
            for (int key : data.keySet()) {
                SimpleLable lable = new SimpleLable();
                lable.labelId = "" + key;
                lable.labelName = data.get(key);
                resultList.add(lable);
            }
        }
        return resultList;
    }

    /**
     * 获取所选key对应的值
     */
    public static String getSelectValueStr(HashMap<Integer, String> data, String selectStr) {
        // Empty input returns null, while input with no matching codes returns "". Non-numeric
        // parts are not caught here and throw NumberFormatException.
        if (EmptyUtil.isEmpty(selectStr)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String[] select = selectStr.split(",");
        for (String keyStr : select) {
            int key = Integer.parseInt(keyStr);
            // With data {2:"家电齐全", 3:"可上网"}, the string "3,99,2" gives "可上网,家电齐全", because unknown
            // 99 is skipped and the output follows the input order.
            if (data.containsKey(key)) {
                sb.append(data.get(key)).append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
