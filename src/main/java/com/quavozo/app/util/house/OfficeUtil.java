/*
 * Maps integer codes to office payment-way labels, and converts between a chosen label and its
 * code.
 */
package com.quavozo.app.util.house;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class OfficeUtil {

    //租赁方式
    public static final TreeMap<Integer, String> OFFICE_PAY_WAY = new TreeMap<>();

    static {
        OFFICE_PAY_WAY.put(12, "月付");
        OFFICE_PAY_WAY.put(13, "季付");
        OFFICE_PAY_WAY.put(3, "半年付");
        OFFICE_PAY_WAY.put(11, "面议");
        OFFICE_PAY_WAY.put(4, "年付");
    }

    public static ArrayList<String> getOfficePayWayList() {
        // Sorted by key (3, 4, 11, 12, 13), this list reads 半年付, 年付, 面议, 月付, 季付.
        return new ArrayList<>(OFFICE_PAY_WAY.values());
    }

    /**
     * 获取写字楼的租赁 key值
     */
    public static int getOfficePayWayKey(String value) {
        // Returns -1 when no label matches value.
        int key = -1;
        for (Map.Entry<Integer, String> typeEntry : OFFICE_PAY_WAY.entrySet()) {
            if (typeEntry.getValue().equals(value)) {
                key = typeEntry.getKey();
                break;
            }
        }
        return key;
    }


}
