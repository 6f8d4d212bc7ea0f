/*
 * Holds fixed code-to-label tables for store listings and converts between the integer codes and
 * their display labels. Each table is a TreeMap, so value lists and joined strings come out in
 * ascending code order rather than in insertion order. The per-table helpers build picker lists
 * and look up a label's code. The generic helpers turn a comma-separated code string into a label
 * map or a label string, and turn a map back into a code string.
 */
package com.quavozo.app.util;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import support.vx.util.EmptyUtil;

public class StoreUtil {

    /**
     * All the tables are filled in the static block below. They are public, mutable maps, so a put
     * from elsewhere changes every later lookup and list.
     */
    public static final TreeMap<Integer, String> STORE_TYPE = new TreeMap<Integer, String>();
    public static final TreeMap<Integer, String> STORE_STATUS;
    public static final TreeMap<Integer, String> STORE_MANAGER_TYPE;
    public static final TreeMap<Integer, String> STORE_PAY_WAY;
    public static final TreeMap<Integer, String> STORE_DECORATION;
    public static final TreeMap<Integer, String> STORE_MATING;
    public static final TreeMap<Integer, String> STORE_FEATURE;
    public static final int[] STORE_VALID_DAY;

    static {
        STORE_TYPE.put(1, "住宅底商");
        STORE_TYPE.put(2, "商业街商铺");
        STORE_TYPE.put(3, "临街门面");
        STORE_TYPE.put(4, "写字楼配套底商");
        STORE_TYPE.put(5, "购物中心-百货");
        STORE_TYPE.put(6, "其他");

        STORE_STATUS = new TreeMap<Integer, String>();
        STORE_STATUS.put(1, "营业中");
        STORE_STATUS.put(2, "闲置中");
        STORE_STATUS.put(3, "新铺");

        STORE_MANAGER_TYPE = new TreeMap<Integer, String>();
        STORE_MANAGER_TYPE.put(1, "餐饮美食");
        STORE_MANAGER_TYPE.put(2, "服饰鞋包");
        STORE_MANAGER_TYPE.put(3, "娱乐休闲");
        STORE_MANAGER_TYPE.put(4, "美容美发");
        STORE_MANAGER_TYPE.put(5, "生活服务");
        STORE_MANAGER_TYPE.put(6, "百货超市");
        STORE_MANAGER_TYPE.put(7, "酒店宾馆");
        STORE_MANAGER_TYPE.put(8, "家居建材");
        STORE_MANAGER_TYPE.put(9, "其他");

        // Codes here are not consecutive. Because the map sorts by key, getStorePayWayList returns
        // the labels for codes 3, 4, 11, 12 and 13 in that order, not in the order of these puts.
        STORE_PAY_WAY = new TreeMap<Integer, String>();
        STORE_PAY_WAY.put(12, "月付");
        STORE_PAY_WAY.put(13, "季付");
        STORE_PAY_WAY.put(3, "半年付");
        STORE_PAY_WAY.put(4, "年付");
        STORE_PAY_WAY.put(11, "面议");

        STORE_DECORATION = new TreeMap<Integer, String>();
        STORE_DECORATION.put(6, "无装修");
        STORE_DECORATION.put(2, "简装修");
        STORE_DECORATION.put(4, "精装修");

        STORE_MATING = new TreeMap<Integer, String>();
        STORE_MATING.put(24, "客梯");
        STORE_MATING.put(25, "货梯");
        STORE_MATING.put(9, "停车位");
        STORE_MATING.put(8, "暖气");
        STORE_MATING.put(6, "空调");
        STORE_MATING.put(3, "网络");

        STORE_FEATURE = new TreeMap<Integer, String>();
        STORE_FEATURE.put(23, "底层沿街");
        STORE_FEATURE.put(24, "近地铁口");
        STORE_FEATURE.put(30, "大开间");
        STORE_FEATURE.put(26, "繁华地段");
        STORE_FEATURE.put(28, "可分隔两层");
        STORE_FEATURE.put(53, "独栋");
        STORE_FEATURE.put(27, "带车位");
        STORE_FEATURE.put(25, "学校周边");


        // These are plain day counts, not a code table; getStoreVaildList turns them into the
        // strings 7, 15, 20, 30 and 60.
        STORE_VALID_DAY = new int[]{7, 15, 20, 30,60};
    }


    public static ArrayList<String> getStoreTypeList() {
        return new ArrayList<String>(STORE_TYPE.values());
    }

    /**
     * Linear scan that returns the first code, in ascending order, whose label equals value. It
     * returns -1 when no label matches, including when value is null.
     */
    public static int getStoreTypeKey(String value) {
        for (Map.Entry<Integer, String> entry : STORE_TYPE.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public static ArrayList<String> getStoreStatusList() {
        return new ArrayList<String>(STORE_STATUS.values());
    }

    public static int getStoreStatusKey(String value) {
        for (Map.Entry<Integer, String> entry : STORE_STATUS.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }


    public static ArrayList<String> getStorePayWayList() {
        return new ArrayList<String>(STORE_PAY_WAY.values());
    }

    public static int getStorePayWayKey(String value) {
        for (Map.Entry<Integer, String> entry : STORE_PAY_WAY.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public static ArrayList<String> getStoreDecorationList() {
        return new ArrayList<String>(STORE_DECORATION.values());
    }

    public static int getStoreDecorationKey(String value) {
        for (Map.Entry<Integer, String> entry : STORE_DECORATION.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public static ArrayList<String> getStoreVaildList() {
        ArrayList<String> result = new ArrayList<String>();
        for (int i : STORE_VALID_DAY) {
            result.add("" + i);
        }
        return result;
    }

    /**
     * Joins the keys with commas and then drops the trailing comma. For example, keys 3 and 9 give
     * 3,9, and an empty map gives an empty string.
     */
    public static String getTypeKeyStr(TreeMap<Integer, String> mapData) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String> entry : mapData.entrySet()) {
            sb.append(entry.getKey()).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Parses a comma-separated code string and keeps only the codes present in treeMap, each
     * paired with its label. With STORE_MATING, 9,3,99 gives codes 3 and 9 in sorted order: 99 is
     * dropped and duplicates collapse. A token that fails to parse, such as one with a space, ends
     * parsing at that point; the exception is caught and the codes read before it are returned.
     */
    public static TreeMap<Integer, String> getTypeMap(String str, TreeMap<Integer, String> treeMap) {
        TreeMap<Integer, String> resultMap = new TreeMap<Integer, String>();
        if (!EmptyUtil.isEmpty(str)) {
            try {
                String[] split = str.split(",");
                for (String key : split) {
                    int keyValue = Integer.parseInt(key);
                    if (treeMap.containsKey(keyValue)) {
                        resultMap.put(keyValue, treeMap.get(keyValue));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultMap;
    }

    /**
     * Same join as getTypeKeyStr but with labels, so a map from getTypeMap becomes a
     * comma-separated label string in code order.
     */
    public static String getTypeValueStr(TreeMap<Integer, String> mapData) {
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
     * Returns null for empty input but an empty string when no code matches. Unlike getTypeMap,
     * labels keep the input order and any repeats, so 9,3 gives the label for 9 first. A
     * non-numeric token throws NumberFormatException to the caller.
     */
    public static String getSelectValueStr(TreeMap<Integer, String> data, String selectStr) {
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
}
